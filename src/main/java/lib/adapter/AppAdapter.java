/*
 * Adapts a list of AppData to rows that show each app's icon and name. Picasso loads the icon from
 * the item's image URL. The name is chosen by the device language, Korean or English.
 */
package lib.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

import lib.data.AppData;

import my.good.app.placetalk.R;

public class AppAdapter extends BaseAdapter {
    private Activity act;
    String TAG = "AppAdapter";
    LayoutInflater mInflater;
    ArrayList<AppData> appList;
    int playIndex;

    public AppAdapter(Activity act, ArrayList<AppData>appList){
        this.act = act;
        this.appList = appList;
		mInflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount(){ return appList.size(); }

    @Override
    public Object getItem(final int position){ return appList.get(position); }

    /**
     * The item's hashCode is used as the row id, so items with equal hashes share an id.
     */
    @Override
    public long getItemId(final int position){ return appList.get(position).hashCode(); }

    public void setPlayIndex(int playIndex){
        this.playIndex = playIndex;
    }

    @SuppressLint("ViewHolder")
	@Override
    public View getView(final int position, View view, ViewGroup parent) {

        // A new row is inflated on every call instead of reusing the passed view; the SuppressLint
        // above silences the lint warning about that.
        view = act.getLayoutInflater().inflate(R.layout.list_item_app, parent, false);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.profile = view.findViewById(R.id.iv_profile);
        viewHolder.name = view.findViewById(R.id.tv_name);

        view.setTag( viewHolder );
        Picasso.with( act.getApplicationContext() )
                .load(appList.get(position).getImageIcon())
                .into(viewHolder.profile);

        viewHolder.name.setText(appList.get(position).getNameKor());
        // A Korean device language shows getNameKor. Any other language shows getNameEng, so a
        // device set to French shows the English name.
        if( Locale.getDefault().getLanguage().toString().equals(Locale.KOREAN.toString()) ){
            viewHolder.name.setText(appList.get(position).getNameKor());
        }
        else{
            viewHolder.name.setText(appList.get(position).getNameEng());
        }

        return view;
    }

	class ViewHolder {
		ImageView profile;
        TextView name;
	}
}
