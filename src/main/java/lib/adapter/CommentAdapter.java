/*
 * Binds BoardData comments to list_item_comment rows showing the author's photo, gender icon,
 * name, age, distance, elapsed time and body. Rows are recycled through a ViewHolder kept as the
 * view tag. The profile click listener is rebuilt on each bind, so it opens Act_Home for the
 * comment at the row's current index. Age, distance and time strings are formatted by
 * CommonFunction.
 */
package lib.adapter;

import android.annotation.SuppressLint;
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
import lib.data.BoardData;

import my.good.app.placetalk.Act_Home;
import my.good.app.placetalk.R;

public class CommentAdapter extends BaseAdapter {
	String TAG = "CommentAdapter";
	Activity act;
	LayoutInflater mInflater;

	ArrayList<BoardData> commentList;
	CommonFunction mCF;

	public CommentAdapter(Activity act, ArrayList<BoardData> commentList){
		this.act = act;
		this.commentList = commentList;
		mCF = new CommonFunction(act);
		mInflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	int memberId = 0;
	String key = "";

	@Override
	public int getCount() {
		return commentList.size();
	}
	@Override
	public Object getItem(final int position) { return position; }

	@Override
	public long getItemId(final int position) { return position; }

	@SuppressLint("SetTextI18n")
	@Override
	public View getView(final int index, View view, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (view == null) {
			viewHolder = new ViewHolder();
			// Inflated with a null parent, so the root layout params of list_item_comment are not
			// applied inside the list.
			view = mInflater.inflate(R.layout.list_item_comment, null);
			viewHolder.profile = view.findViewById(R.id.iv_profile);
			viewHolder.gender = view.findViewById(R.id.iv_gender);
			viewHolder.name = view.findViewById(R.id.tv_name);
			viewHolder.age = view.findViewById(R.id.tv_age);
 			viewHolder.location = view.findViewById(R.id.tv_location);
 			viewHolder.msgTime = view.findViewById(R.id.tv_time);
			viewHolder.msgBody = view.findViewById(R.id.tv_msg_body);
			view.setTag(viewHolder );
		}
		else { viewHolder = (ViewHolder) view.getTag(); }

		// Rebuilt on every bind, because a recycled row would otherwise keep the index, and user
		// key, of the comment it first showed.
		viewHolder.profile.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				Intent intent = new Intent(act, Act_Home.class);
				intent.putExtra(JSON.USER_KEY, commentList.get(index).getUserKey());
				act.startActivity(intent);

        }});

		// GENDER_MAN gets the male icon and man placeholder, and any other gender value falls to
		// the female branch. The disk cache is off, so the photo is fetched again unless Glide's
		// memory cache holds it.
		if(commentList.get(index).getGender() == CODE.GENDER_MAN) {
			viewHolder.gender.setImageResource(R.drawable.icon_male);
			Glide.with( act.getApplicationContext() )
					.load(commentList.get(index).getProfileImageUrl())
					.diskCacheStrategy(DiskCacheStrategy.NONE)
					.circleCrop()
					.placeholder(R.drawable.man)
					.into(viewHolder.profile);
		}
		else{
			viewHolder.gender.setImageResource(R.drawable.icon_female);
			Glide.with( act.getApplicationContext() )
					.load(commentList.get(index).getProfileImageUrl())
					.diskCacheStrategy(DiskCacheStrategy.NONE)
					.circleCrop()
					.placeholder(R.drawable.woman)
					.into(viewHolder.profile);
		}

		// Age and distance text come from CommonFunction, with distance worked out from the
		// comment's latitude and longitude.
		viewHolder.age.setText(mCF.printAge(commentList.get(index).getAge()));
		viewHolder.location.setText(mCF.distanceTo(
				commentList.get(index).getLatitude(),
				commentList.get(index).getLongitude()) );
		viewHolder.name.setText(commentList.get(index).getName());
		// Shows the time elapsed since the comment's message time, as formatted by diffTime.
		viewHolder.msgTime.setText(mCF.diffTime(commentList.get(index).getMsgTime()));
		viewHolder.msgBody.setText(commentList.get(index).getMsgBody());

		return view;
	}

	public class ViewHolder {
		ImageView profile;
		ImageView gender;
		TextView age;
		TextView location;
		TextView name;
		TextView msgTime;
		TextView msgBody;
	}

	public boolean deleteSelected(int index){
 		return true;
	}

}
