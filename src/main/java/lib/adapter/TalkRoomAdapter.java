/*
 * Draws the messages of one conversation, one MessageData per row, as either the user's own bubble
 * or the peer's bubble. getView compares mCF.getUserKey() with each message's sender key and hides
 * the other side's layout. It then fills the chosen side with the time and body; a photo message
 * also gets a Picasso-loaded picture that opens Act_Photo when tapped. Peer rows also show the
 * sender's name, coloured by gender, and a circular profile photo from Glide. Every call inflates
 * a new row, so no view state carries over between messages.
 */
package lib.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import lib.comm.CODE;
import lib.comm.CommonFunction;
import lib.comm.JSON;
import lib.data.MessageData;

import my.good.app.placetalk.Act_Photo;
import my.good.app.placetalk.R;

public class TalkRoomAdapter extends BaseAdapter {
	private String TAG = "TalkAdapter";

	private Activity act;
	ArrayList<MessageData> msgList;
	CommonFunction mCF;

	private LayoutInflater mInflater;

	int userKey;
	
	public TalkRoomAdapter(Activity act, ArrayList<MessageData> msgList) {
		this.act = act;
		this.msgList = msgList;
		
		mCF = new CommonFunction(act);

		mInflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setUserKey(int key) {
		userKey = key;
	}

	@Override
	public int getCount() {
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
	public View getView(final int index, View convertView, ViewGroup parent) {
		// Because a fresh row is inflated on each call, the GONE set below never has to be undone
		// when a later message comes from the other side.
		View v = mInflater.inflate(R.layout.list_item_talk_room, null);
		final ViewHolder holder = new ViewHolder();

		holder.my_layout = v.findViewById(R.id.layout_my);
		holder.my_msg_body = v.findViewById(R.id.my_msg_body);
		holder.my_msg_time = v.findViewById(R.id.my_msg_time);
		holder.my_msg_photo = v.findViewById(R.id.my_msg_photo);

		holder.peer_layout= v.findViewById(R.id.layout_peer);
		holder.peer_profile = v.findViewById(R.id.peer_profile);
		holder.peer_name = v.findViewById(R.id.peer_name);
		holder.peer_msg_body = v.findViewById(R.id.peer_msg_body);
		holder.peer_msg_time = v.findViewById(R.id.peer_msg_time);
		holder.peer_msg_photo = v.findViewById(R.id.peer_msg_photo);

		v.setTag(holder);

		// A message whose sender key equals the current user's key goes on the user's side; every
		// other message is drawn as from the peer.
		if (mCF.getUserKey() == msgList.get(index).getFromKey()) {
			holder.peer_layout.setVisibility(View.GONE);
			holder.my_msg_time.setText(mCF.diffTime(msgList.get(index).getMsgTime()));
			// message type 1 is a photo message
			if (msgList.get(index).getMsgType() == CODE.MSG_TYPE_PHOTO || msgList.get(index).getMsgBody().equals(JSON.PHOTO)) {
				// A message counts as a photo when its type is MSG_TYPE_PHOTO or its body is the
				// JSON.PHOTO marker; in both cases the body shows the localized photo label.
				holder.my_msg_body.setText(act.getResources().getString(R.string.photo));
				// index is final so the listener can capture it; the tap hands the photo URL to
				// Act_Photo under the JSON.URL key.
				holder.my_msg_photo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent it = new Intent(act, Act_Photo.class);
						it.putExtra(JSON.URL, msgList.get(index).getMsgPhotoUrl());
						act.startActivity(it);
					}
				});

				// Both Picasso callbacks are empty, so a failed load leaves the image view as the
				// layout defines it and the label unchanged.
				Picasso.with(act)
						.load(msgList.get(index).getMsgPhotoUrl())
						.into(holder.my_msg_photo, new Callback() {
							@Override
							public void onSuccess() {
							}

							@Override
							public void onError() {

							}
						});
			} else {
				// A text message sets only the body; its photo view is neither loaded nor given a
				// click listener.
				holder.my_msg_body.setText(msgList.get(index).getMsgBody());
			}
		} else {
			// Peer messages hide the user's half and fill the peer half, which adds a name and
			// profile photo.
			holder.my_layout.setVisibility(View.GONE);

			// gender 1 is male
			if (msgList.get(index).getPeerGender() == CODE.GENDER_MAN) {
				// The name is blue for CODE.GENDER_MAN and red for any other value. The profile
				// photo skips the disk cache and uses a placeholder that matches the gender.
				holder.peer_name.setTextColor(Color.BLUE);

				Glide.with(act)
						.load(msgList.get(index).getPeerURL())
						.diskCacheStrategy(DiskCacheStrategy.NONE)
						.circleCrop()
						.placeholder(R.drawable.man)
						.into(holder.peer_profile);
			} else {
				holder.peer_name.setTextColor(Color.RED);

				Glide.with(act)
						.load(msgList.get(index).getPeerURL())
						.diskCacheStrategy(DiskCacheStrategy.NONE)
						.circleCrop()
						.placeholder(R.drawable.woman)
						.into(holder.peer_profile);
			}

			holder.peer_name.setText(msgList.get(index).getPeerName());
			holder.peer_msg_time.setText(mCF.diffTime(msgList.get(index).getMsgTime()));
			// Applies the same photo test as for the user's own messages.
			if (msgList.get(index).getMsgType() == CODE.MSG_TYPE_PHOTO || msgList.get(index).getMsgBody().equals(JSON.PHOTO)) {
				holder.peer_msg_body.setText(act.getResources().getString(R.string.photo));
				holder.peer_msg_photo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent it = new Intent(act, Act_Photo.class);
						it.putExtra(JSON.URL, msgList.get(index).getMsgPhotoUrl());
						act.startActivity(it);
					}
				});

				Picasso.with(act)
							.load(msgList.get(index).getMsgPhotoUrl())
							.into(holder.peer_msg_photo, new Callback() {
								@Override
								public void onSuccess() {
								}

								@Override
								public void onError() {

								}
							});
			} else {
				holder.peer_msg_body.setText(msgList.get(index).getMsgBody());
			}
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
	 * Holds both halves of a row; getView shows only one half per message.
	 */
	public class ViewHolder {
		RelativeLayout my_layout;
		TextView my_msg_body;
		TextView my_msg_time;
		ImageView my_msg_photo;

		RelativeLayout peer_layout;
		ImageView peer_profile;
		TextView peer_name;
		TextView peer_msg_body;
		TextView peer_msg_time;
		ImageView peer_msg_photo;
	}

}
