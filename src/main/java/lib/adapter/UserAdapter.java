/*
 * Lists users, one UserData per row. Each row shows a flag, gender icon, circular profile photo,
 * age, distance, name, last login time, about text and a more icon. getView recycles rows through
 * convertView and a ViewHolder in the view's tag, so each call resets every view it touches.
 * setUserType decides whether the login time appears, and setOnUgcListener supplies the listener
 * that the more icon's menu receives through UgcManager.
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
import lib.data.UserData;
import lib.manager.UgcManager;
import lib.utils.FlagKit;

import my.good.app.placetalk.R;

public class UserAdapter extends BaseAdapter {
	String TAG = "UserAdapter";
	Activity act;
	ArrayList<UserData> userList;
	CommonFunction mCF;

	LayoutInflater mInflater;
	UgcManager ugcManager;
	FlagKit fk;
	
	UgcManager.OnUgcListener onUgcListener;
	
	int userType;
	
	public UserAdapter(Activity act, ArrayList<UserData> userList) {
		this.act = act;
		this.userList = userList;
		mCF = new CommonFunction(act);

		mInflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ugcManager = new UgcManager(act);
		fk = new FlagKit();
	}
	
	@Override
	public int getCount() {
		return userList.size();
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
	public View getView(int index, View convertView, ViewGroup parent) {
		View v = convertView;
		final ViewHolder holder;
		// index is copied into a final local so the click listener below can capture it.
		final int idx = index;

		// A row is inflated and its views looked up only when there is no row to recycle.
		if (v == null) {
			v = mInflater.inflate(R.layout.list_item_user, null);
			holder = new ViewHolder();
			
			holder.profile = v.findViewById(R.id.iv_profile);
			holder.country = v.findViewById(R.id.iv_country);
			holder.gender = v.findViewById(R.id.iv_gender);
			holder.age = v.findViewById(R.id.tv_age);
			holder.location = v.findViewById(R.id.tv_location);
			holder.name = v.findViewById(R.id.tv_name);
			holder.time = v.findViewById(R.id.tv_time);
			holder.about = v.findViewById(R.id.tv_about);
			holder.ivMore = v.findViewById(R.id.iv_more);

			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		// The flag is chosen from the user's country code in lower case, so getCountry must not
		// return null.
		holder.country.setImageDrawable(FlagKit.drawableWithFlag(act, userList.get(idx).getCountry().toLowerCase()));

		// gender 1 is male
		if (userList.get(idx).getGender() == CODE.GENDER_MAN) {
			holder.gender.setImageResource(R.drawable.icon_male);
			
			// Glide loads the photo through the application context, skips the disk cache, crops
			// to a circle and shows a placeholder that matches the gender.
			Glide.with(act.getApplicationContext())
					.load(userList.get(idx).getUrl())
					.diskCacheStrategy(DiskCacheStrategy.NONE)
					.circleCrop()
					.placeholder(R.drawable.man)
					.into(holder.profile);
		} else {
			holder.gender.setImageResource(R.drawable.icon_female);
			
			Glide.with(act.getApplicationContext())
					.load(userList.get(idx).getUrl())
					.diskCacheStrategy(DiskCacheStrategy.NONE)
					.circleCrop()
					.placeholder(R.drawable.woman)
					.into(holder.profile);
		}
		
		holder.age.setText(mCF.printAge(userList.get(idx).getAge()));
		holder.location.setText(mCF.distanceTo(userList.get(idx).getLatitude(),
				userList.get(idx).getLongitude()));
		holder.name.setText(userList.get(idx).getName());
		
		// user type 4 hides the login time
		if (userType == 4) {
			// Visibility is set in both branches because rows are recycled and userType can change
			// through setUserType between calls.
			holder.time.setVisibility(View.INVISIBLE);
		} else {
			holder.time.setVisibility(View.VISIBLE);
			holder.time.setText(mCF.diffTime(userList.get(idx).getLoginTime()));
		}
		
		holder.about.setText(userList.get(idx).getAbout());
		
		// Each bind replaces the previous listener, so a recycled row reports the user it now
		// shows. The tap opens UgcManager's menu with CODE.REPORT_PROFILE and that user's key.
		holder.ivMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ugcManager.showMenu(v, CODE.REPORT_PROFILE, userList.get(idx).getUserKey());
				// onUgcListener is read at tap time, so the value most recently passed to
				// setOnUgcListener is the one handed to UgcManager.
				ugcManager.setOnUgcListener(onUgcListener);
			}
		});
		
		return v;
	}

	/**
	 * getView reads userType on every bind, so a change applies to rows as they are redrawn.
	 */
	public void setUserType(int userType) {
		this.userType = userType;
	}
	
	public void setOnUgcListener(UgcManager.OnUgcListener onUgc) {
		onUgcListener = onUgc;
	}

	/**
	 * Returns true for any position and leaves userList unchanged.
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
		TextView time;
		TextView about;
		ImageView ivMore;
	}
}
