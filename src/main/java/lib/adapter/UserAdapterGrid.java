/*
 * Shows a user list as a grid of rows in an AdapterView, three users per row. getCount turns the
 * list size into a row count, and getView maps row position p to list entries 3p, 3p+1 and 3p+2,
 * filling each cell only when that entry exists. A filled cell shows a flag for the user's
 * lowercased country code, the name, age and distance text from CommonFunction, a gender icon, and
 * a circle-cropped photo loaded by Glide. Tapping the photo opens Act_Home with that user's key.
 * The list is kept as passed, not copied, and is read again on every getCount, getView and tap.
 */
package lib.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

import lib.comm.CODE;
import lib.comm.CommonFunction;
import lib.comm.JSON;
import lib.data.UserData;
import lib.utils.FlagKit;

import my.good.app.placetalk.Act_Home;
import my.good.app.placetalk.R;

public class UserAdapterGrid extends BaseAdapter {

    String TAG = "UserAdapter";
    Activity act;
    LayoutInflater mInflater;
    ArrayList<UserData> userList;
    CommonFunction mCF;
    FlagKit fk;

    /**
     * The activity is the context for CommonFunction, the inflater service and flag lookups, and
     * it starts Act_Home when a photo is tapped.
     */
    public UserAdapterGrid(Activity _act, ArrayList<UserData> _userList) {
        act = _act;
        userList = _userList;
        mCF = new CommonFunction(_act);
        mInflater = (LayoutInflater) _act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        fk = new FlagKit();
    }

    @Override
    public int getCount() {
        // each row shows three users
        int mode = 3;
        int result = userList.size() / mode;
        if ( userList.size() % mode != 0 ) {
            result = result + 1;
        }

        return result;
    }

    /**
     * Returns the row position itself, boxed, not a UserData; a caller needing a user must compute
     * 3 * position plus the column.
     */
    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int index, View view, ViewGroup viewGroup) {
        // The view argument is not used, so each call inflates a fresh row. Cells past the end of
        // the list therefore keep the layout's defaults and get no click listener.
        final View convertView = mInflater.inflate(R.layout.list_item_usergrid, null);
        final UserAdapterGrid.ViewHolder holder = new UserAdapterGrid.ViewHolder();
        holder.profile0 = convertView.findViewById(R.id.iv_profile0);
        holder.profile1 = convertView.findViewById(R.id.iv_profile1);
        holder.profile2 = convertView.findViewById(R.id.iv_profile2);
        holder.country0 = convertView.findViewById(R.id.iv_country0);
        holder.country1 = convertView.findViewById(R.id.iv_country1);
        holder.country2 = convertView.findViewById(R.id.iv_country2);
        holder.age0_location0 = convertView.findViewById(R.id.tv_age0_location0);
        holder.age1_location1 = convertView.findViewById(R.id.tv_age1_location1);
        holder.age2_location2 = convertView.findViewById(R.id.tv_age2_location2);
        holder.name0 = convertView.findViewById(R.id.tv_name0);
        holder.name1 = convertView.findViewById(R.id.tv_name1);
        holder.name2 = convertView.findViewById(R.id.tv_name2);
        holder.gender0 = convertView.findViewById(R.id.iv_gender0);
        holder.gender1 = convertView.findViewById(R.id.iv_gender1);
        holder.gender2 = convertView.findViewById(R.id.iv_gender2);
        convertView.setTag(holder);

        // First list index shown in this row: row 2 covers entries 6, 7 and 8.
        int itemIndex = index * 3;

        // Each cell is guarded by the list size. With 7 users, row 2 starts at itemIndex 6, so
        // only cell 0 is filled: 7 > 6 holds, but 7 > 7 and 7 > 8 do not.
        if ( userList.size() > itemIndex ) {
            holder.profile0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(act, Act_Home.class);
                    // The index is recomputed from the final row position and the list is read at
                    // tap time, not when the row was built.
                    i.putExtra(JSON.USER_KEY, userList.get(index * 3).getUserKey());
                    act.startActivity(i);
                }
            });

            // The country code is lowercased before being passed to FlagKit.
            holder.country0.setImageDrawable(fk.drawableWithFlag(act, userList.get(itemIndex).getCountry().toLowerCase()));
            holder.name0.setText(userList.get(itemIndex).getName());
            // The text joins printAge and distanceTo with a single space; the distance is computed
            // from the user's latitude and longitude.
            holder.age0_location0.setText(mCF.printAge(userList.get(itemIndex).getAge()) + " " + mCF.distanceTo(userList.get(itemIndex).getLatitude(), userList.get(itemIndex).getLongitude()));
            // Only GENDER_MAN picks the male icon and placeholder. Any other value, including
            // GENDER_WOMAN and GENDER_ALL, takes the female branch.
            if ( userList.get(itemIndex).getGender() == CODE.GENDER_MAN ) {
                holder.gender0.setImageResource(R.drawable.icon_male);
                // Glide is given the application context, so the load follows the app's lifecycle
                // rather than the activity's. DiskCacheStrategy.NONE stores nothing on disk, so a
                // rebuilt row that misses the memory cache fetches the URL again. The placeholder
                // shows until the load completes.
                Glide.with(act.getApplicationContext()).load(userList.get(itemIndex).getUrl()).diskCacheStrategy(DiskCacheStrategy.NONE).circleCrop().placeholder(R.drawable.man).into(holder.profile0);
            } else {
                holder.gender0.setImageResource(R.drawable.icon_female);
                Glide.with(act.getApplicationContext()).load(userList.get(itemIndex).getUrl()).diskCacheStrategy(DiskCacheStrategy.NONE).circleCrop().placeholder(R.drawable.woman).into(holder.profile0);
            }
        }

        // Second cell, entry itemIndex+1, filled by the same steps as the first.
        if ( userList.size() > (itemIndex+1) ) {
            holder.profile1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(act, Act_Home.class);
                    i.putExtra(JSON.USER_KEY, userList.get((index * 3) + 1).getUserKey());
                    act.startActivity(i);
                }
            });

            holder.country1.setImageDrawable(fk.drawableWithFlag(act, userList.get(itemIndex+1).getCountry().toLowerCase()));
            holder.name1.setText(userList.get(itemIndex+1).getName());
            holder.age1_location1.setText(mCF.printAge(userList.get(itemIndex+1).getAge()) + " " + mCF.distanceTo(userList.get(itemIndex+1).getLatitude(), userList.get(itemIndex+1).getLongitude()));
            if ( userList.get(itemIndex+1).getGender() == CODE.GENDER_MAN ) {
                holder.gender1.setImageResource(R.drawable.icon_male);
                Glide.with(act.getApplicationContext()).load(userList.get(itemIndex+1).getUrl()).diskCacheStrategy(DiskCacheStrategy.NONE).circleCrop().placeholder(R.drawable.man).into(holder.profile1);
            } else {
                holder.gender1.setImageResource(R.drawable.icon_female);
                Glide.with(act.getApplicationContext()).load(userList.get(itemIndex+1).getUrl()).diskCacheStrategy(DiskCacheStrategy.NONE).circleCrop().placeholder(R.drawable.woman).into(holder.profile1);
            }
        }

        // Third cell, entry itemIndex+2; it is filled only when the row is complete, for example
        // when the list size is 9 or more for row 2.
        if ( userList.size() > (itemIndex+2) ) {
            holder.profile2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(act, Act_Home.class);
                    i.putExtra(JSON.USER_KEY, userList.get((index * 3) + 2).getUserKey());
                    act.startActivity(i);
                }
            });

            holder.country2.setImageDrawable(fk.drawableWithFlag(act, userList.get(itemIndex+2).getCountry().toLowerCase()));
            holder.name2.setText(userList.get(itemIndex+2).getName());
            holder.age2_location2.setText(mCF.printAge(userList.get(itemIndex+2).getAge()) + " " + mCF.distanceTo(userList.get(itemIndex+2).getLatitude(), userList.get(itemIndex+2).getLongitude()));
            if ( userList.get(itemIndex+2).getGender() == CODE.GENDER_MAN ) {
                holder.gender2.setImageResource(R.drawable.icon_male);
                Glide.with(act.getApplicationContext()).load(userList.get(itemIndex+2).getUrl()).diskCacheStrategy(DiskCacheStrategy.NONE).circleCrop().placeholder(R.drawable.man).into(holder.profile2);
            } else {
                holder.gender2.setImageResource(R.drawable.icon_female);
                Glide.with(act.getApplicationContext()).load(userList.get(itemIndex+2).getUrl()).diskCacheStrategy(DiskCacheStrategy.NONE).circleCrop().placeholder(R.drawable.woman).into(holder.profile2);
            }
        }

        return convertView;
    }

    public boolean deleteSelected(int index) {
        return true;
    }

    /**
     * Holds the views found in one inflated row; the digit or suffix 0, 1, 2 is the cell's column
     * and matches the offset added to itemIndex.
     */
    public class ViewHolder {
        ImageView      profile0;
        ImageView      profile1;
        ImageView      profile2;
        ImageView      country0;
        ImageView      country1;
        ImageView      country2;
        TextView       name0;
        TextView       name1;
        TextView       name2;
        TextView       age0_location0;
        TextView       age1_location1;
        TextView       age2_location2;
        ImageView      gender0;
        ImageView      gender1;
        ImageView      gender2;
    }
}
