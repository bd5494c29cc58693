/*
 * Binds one MessageData per list row for a conversation list. Each row shows the peer's flag,
 * gender icon, profile photo, age, distance and name, plus the message time, the message body and
 * an unread-count badge. getView recycles rows through convertView and a ViewHolder kept in the
 * view's tag. Because rows are reused, each call sets every view, in both directions where there
 * is a choice, to overwrite what the previous message left. The age, distance and time text come
 * from the CommonFunction helper.
 */
package lib.adapter;

import android.app.Activity;
import android.content.Context;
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
import lib.data.MessageData;
import lib.utils.FlagKit;

import my.good.app.placetalk.R;

public class TalkAdapter extends BaseAdapter {
	private String TAG = "TalkAdapter";

	private Activity act;
	ArrayList<MessageData> msgList;
	CommonFunction mCF;
	FlagKit fk;
	private LayoutInflater mInflater;
	
	public TalkAdapter(Activity act, ArrayList<MessageData> msgList) {
		this.act = act;
		this.msgList = msgList;
		
		mCF = new CommonFunction(act);
		fk = new FlagKit();

		mInflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// One row per message; an empty list shows no rows.
		return msgList.size();
	}

	@Override
	public Object getItem(int position) {
        return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		final ViewHolder holder;

		// Only a fresh row needs inflating and its views looked up; a recycled row already carries
		// its holder in the tag.
		if (v == null) {
			v = mInflater.inflate(R.layout.list_item_talk, null);
			holder = new ViewHolder();
			
			holder.profile = v.findViewById(R.id.iv_profile);
			holder.country = v.findViewById(R.id.iv_country);
			holder.gender = v.findViewById(R.id.iv_gender);
			holder.age = v.findViewById(R.id.tv_age);
			holder.location = v.findViewById(R.id.tv_location);
			holder.name = v.findViewById(R.id.tv_name);
			holder.msgTime = v.findViewById(R.id.tv_time);
			holder.msgBody = v.findViewById(R.id.tv_msg_body);
			holder.badge = v.findViewById(R.id.tv_badge);

			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		// The flag is chosen from the peer's country code in lower case, so getPeerCountry must
		// not return null.
		holder.country.setImageDrawable(FlagKit.drawableWithFlag(act, msgList.get(position).getPeerCountry().toLowerCase()));

		// gender 1 is male
		if (msgList.get(position).getPeerGender() == CODE.GENDER_MAN) {
			holder.gender.setImageResource(R.drawable.icon_male);

			// Glide skips the disk cache for profile photos, crops them to a circle and shows a
			// placeholder that matches the gender until the photo loads.
			Glide.with(act)
					.load(msgList.get(position).getPeerURL())
					.diskCacheStrategy(DiskCacheStrategy.NONE)
					.circleCrop()
					.placeholder(R.drawable.man)
					.into(holder.profile);
		} else {
			holder.gender.setImageResource(R.drawable.icon_female);

			Glide.with(act)
					.load(msgList.get(position).getPeerURL())
					.diskCacheStrategy(DiskCacheStrategy.NONE)
					.circleCrop()
					.placeholder(R.drawable.woman)
					.into(holder.profile);
		}
		
		holder.age.setText(mCF.printAge(msgList.get(position).getPeerAge()));
		holder.location.setText(mCF.distanceTo(msgList.get(position).getPeerLatitude(),
				msgList.get(position).getPeerLongitude()));
		holder.name.setText(msgList.get(position).getPeerName());
		
		holder.msgTime.setText(mCF.diffTime(msgList.get(position).getMsgTime()));

		// A body equal to JSON.PHOTO marks a photo message, so the row shows the localized photo
		// label instead of the raw marker.
		if (msgList.get(position).getMsgBody().equals(JSON.PHOTO)) {
			holder.msgBody.setText(act.getResources().getString(R.string.photo));
		} else {
			holder.msgBody.setText(msgList.get(position).getMsgBody());
		}

		// INVISIBLE hides the badge but keeps its space, so rows line up whether or not they have
		// unread messages. A count of 3 shows as "3".
		if (msgList.get(position).getMsgCount() == 0) {
			holder.badge.setVisibility(View.INVISIBLE);
		} else {
			holder.badge.setVisibility(View.VISIBLE);
			holder.badge.setText(Integer.toString(msgList.get(position).getMsgCount()));
		}

		return v;
	}

	/**
	 * Returns true for any position and leaves msgList unchanged.
	 */
	public boolean deleteSelected(int position) {

		return true;
	}
	/**
	 * Holds a row's views so recycled rows skip findViewById.
	 */
	public class ViewHolder {
		ImageView profile;
		ImageView country;
		ImageView gender;
		TextView age;
		TextView location;
		TextView name;
		TextView msgTime;
		TextView msgBody;
		TextView badge;
	}

}
