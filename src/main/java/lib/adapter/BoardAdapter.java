/*
 * Binds BoardData posts to list_item_board rows: poster photo, country flag, gender icon, post
 * image, age, distance, name, elapsed time, body and comment count. Rows are recycled through a
 * ViewHolder stored as the view tag. Click listeners are replaced on every bind, so a reused row
 * always acts on its current index. Tapping the photo opens Act_Home for the poster's user key.
 * The more icon opens the UgcManager report menu with the listener passed to setOnUgcListener.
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
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import lib.comm.CODE;
import lib.comm.CommonFunction;
import lib.comm.JSON;
import lib.data.BoardData;
import lib.manager.UgcManager;
import lib.utils.FlagKit;

import my.good.app.placetalk.Act_Home;
import my.good.app.placetalk.R;

public class BoardAdapter extends BaseAdapter {
	String TAG = "BoardAdapter";
	Activity act;
	LayoutInflater mInflater;

	ArrayList<BoardData>boardList;
	CommonFunction mCF;

	/**
	 * One UgcManager serves every row, and each tap on a more icon sets its listener again.
	 */
	UgcManager ugcManager;
	UgcManager.OnUgcListener onUgcListener;
	FlagKit fk;

	public BoardAdapter(Activity act, ArrayList<BoardData> boardList){
		this.act = act;
		this.boardList = boardList;
		mCF = new CommonFunction(act);
		mInflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ugcManager = new UgcManager(act);
 		fk = new FlagKit();
	}

	@Override
	public int getCount(){ return boardList.size(); }

	/**
	 * Returns the position itself rather than the BoardData, so callers have to index boardList
	 * themselves.
	 */
	@Override
	public Object getItem(final int position){ return position; }

	@Override
	public long getItemId(final int position){ return position; }

	@Override
	public View getView(final int index, View view, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (view == null) {
			viewHolder = new ViewHolder();
			// Inflated with a null parent, so the layout params on the row's root are not applied
			// inside the list.
			view = mInflater.inflate(R.layout.list_item_board, null);
			viewHolder.profile = view.findViewById(R.id.iv_profile);
			viewHolder.country = view.findViewById(R.id.iv_country);
			viewHolder.gender = view.findViewById(R.id.iv_gender);
			viewHolder.board = view.findViewById(R.id.iv_board);
			viewHolder.age = view.findViewById(R.id.tv_age);
  			viewHolder.location = view.findViewById(R.id.tv_location);
  			viewHolder.name = view.findViewById(R.id.tv_name);
			viewHolder.msgTime = view.findViewById(R.id.tv_time);
			viewHolder.msgBody = view.findViewById(R.id.tv_msg_body);
			viewHolder.comment = view.findViewById(R.id.tv_comment);
			viewHolder.ivMore = view.findViewById(R.id.iv_more);

			view.setTag(viewHolder );
		}
		else {
			viewHolder = (ViewHolder) view.getTag();
		}
		// Set on every bind, not only when the row is inflated, because the index captured here
		// must match the row's current position after recycling.
		viewHolder.profile.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				Intent intent = new Intent(act, Act_Home.class);
				intent.putExtra(JSON.USER_KEY, boardList.get(index).getUserKey());
			 	act.startActivity(intent);
			}});

		// Picasso loads the post image into the recycled view; a new load into the same ImageView
		// replaces any request still pending for it.
		Picasso.with( act.getApplicationContext() )
                .load(boardList.get(index).getBoardImageUrl())
                .into(viewHolder.board);

		// The country code is lowercased before the flag lookup, so "KR" becomes "kr".
		viewHolder.country.setImageDrawable( FlagKit.drawableWithFlag(act, boardList.get(index).getCountry().toLowerCase()) );

		// GENDER_MAN gets the male icon and man placeholder, and any other value takes the female
		// branch. The disk cache is off, so Glide fetches the photo again unless its memory cache
		// still holds it.
		if(boardList.get(index).getGender() == CODE.GENDER_MAN) {
			viewHolder.gender.setImageResource(R.drawable.icon_male);
        	Glide.with( act.getApplicationContext() )
        		.load(boardList.get(index).getProfileImageUrl())
        		.diskCacheStrategy(DiskCacheStrategy.NONE)
				.circleCrop()
        		.placeholder(R.drawable.man)
        		.into(viewHolder.profile);
		}
		else{
			viewHolder.gender.setImageResource(R.drawable.icon_female);
        	Glide.with( act.getApplicationContext() )
        		.load(boardList.get(index).getProfileImageUrl())
        		.diskCacheStrategy(DiskCacheStrategy.NONE)
				.circleCrop()
        		.placeholder(R.drawable.woman)
        		.into(viewHolder.profile);
		}

		viewHolder.age.setText(mCF.printAge(boardList.get(index).getAge()));
		viewHolder.location.setText(mCF.distanceTo(
				boardList.get(index).getLatitude(),
				boardList.get(index).getLongitude()) );
		viewHolder.name.setText(boardList.get(index).getName());
		viewHolder.msgTime.setText(mCF.diffTime(boardList.get(index).getMsgTime()));
		viewHolder.msgBody.setText(boardList.get(index).getMsgBody());

		// Shows the comment count in parentheses, so 3 becomes "(3)".
		viewHolder.comment.setText("("+Integer.toString(boardList.get(index).getComment())+")");

		viewHolder.ivMore.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// The listener is handed over on each tap, so a listener set after the adapter was
				// built still takes effect.
				ugcManager.showMenu(v, CODE.REPORT_BOARD, boardList.get(index).getUserKey());
				ugcManager.setOnUgcListener(onUgcListener);

			}});



		return view;
	}

	public class ViewHolder {
		ImageView profile;
		ImageView country;
		ImageView gender;
		ImageView board;
		ImageView ivMore;
		TextView age;
		TextView location;
		TextView name;
		TextView msgTime;
		TextView msgBody;
		TextView comment;
	}

	public void setOnUgcListener(UgcManager.OnUgcListener onUgcListener){
		this.onUgcListener = onUgcListener;
	}

	public boolean deleteSelected(int index){
		return true;
	}
}
