/*
 * Shows boards as a grid, packing three BoardData items into each list row. getCount turns the
 * board count into a row count. getView maps row r to boards 3r, 3r+1 and 3r+2, and fills each of
 * the row's three slots only when that board exists. A filled slot loads the board image with
 * Picasso and shows the body text, the time text from mCF.diffTime and the comment count; tapping
 * its image opens Act_Board for that board. Both methods read the caller's list directly rather
 * than a copy.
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

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import lib.comm.CommonFunction;
import lib.comm.JSON;
import lib.data.BoardData;

import my.good.app.placetalk.Act_Board;
import my.good.app.placetalk.R;

public class HomeAdapter extends BaseAdapter {
	String TAG = "HomeAdapter";

	Activity act;
	ArrayList<BoardData> boardList;
	CommonFunction mCF;

	LayoutInflater mInflater;
	
	public HomeAdapter(Activity act, ArrayList<BoardData> boardList) {
		this.act = act;
		this.boardList = boardList;
		
		mCF = new CommonFunction(act);
		mInflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	// Each row shows up to three boards
	@Override
	public int getCount() {
		// Rounds the division up so a partial last row still gets a row: 6 boards give 6/3 = 2
		// rows, while 7 boards give 7/3 + 1 = 3 rows, the last holding one board. An empty list
		// gives 0 rows.
		if (boardList.size()%3 == 0)
			return boardList.size()/3;
		else
			return boardList.size()/3 + 1;
	}

	/**
	 * Returns the row position itself, not a BoardData; the boards for row position sit in
	 * boardList at position*3 through position*3 + 2.
	 */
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
		// A new row is inflated on every call and convertView is ignored, so the unfilled slots of
		// a short last row keep the layout's defaults rather than another row's content.
		View v = mInflater.inflate(R.layout.list_item_home, null);

		final ViewHolder holder = new ViewHolder();

		holder.board_image0 = v.findViewById(R.id.iv_board_image0);
		holder.board_image1 = v.findViewById(R.id.iv_board_image1);
		holder.board_image2 = v.findViewById(R.id.iv_board_image2);

		holder.msg_body0 = v.findViewById(R.id.tv_msg_body0);
		holder.msg_body1 = v.findViewById(R.id.tv_msg_body1);
		holder.msg_body2 = v.findViewById(R.id.tv_msg_body2);
		holder.msg_time0 = v.findViewById(R.id.tv_msg_time0);
		holder.msg_time1 = v.findViewById(R.id.tv_msg_time1);
		holder.msg_time2 = v.findViewById(R.id.tv_msg_time2);
		holder.msg_comment0 = v.findViewById(R.id.tv_msg_comment0);
		holder.msg_comment1 = v.findViewById(R.id.tv_msg_comment1);
		holder.msg_comment2 = v.findViewById(R.id.tv_msg_comment2);

		v.setTag(holder);

		// Slot 0 holds board index*3. The size check skips slots past the end: with 7 boards, row
		// 2 fills slot 0 with board 6 and leaves slots 1 and 2 empty.
		if (boardList.size() > index*3) {
			// Picasso loads asynchronously. Once the image arrives the body text is hidden so the
			// picture shows alone; if loading fails, the text stays visible in its place.
			Picasso.with(act.getApplicationContext()).load(boardList.get(index * 3).getBoardImageUrl()).into(holder.board_image0, new Callback() {
				@Override
				public void onSuccess() {
					holder.msg_body0.setVisibility(View.INVISIBLE);
				}

				@Override
				public void onError() {
					holder.msg_body0.setVisibility(View.VISIBLE);
				}
			});

			// index is final so the listener can capture it; the tap passes this slot's BoardData
			// to Act_Board under the JSON.BOARD key.
			holder.board_image0.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent(act, Act_Board.class);
					it.putExtra(JSON.BOARD, boardList.get(index * 3));
					act.startActivity(it);
				}
			});

			holder.msg_body0.setText(boardList.get(index * 3).getMsgBody());
			holder.msg_time0.setText(mCF.diffTime(boardList.get(index * 3).getMsgTime()));
			// The comment count is wrapped in parentheses, so a count of 5 shows as "(5)".
			holder.msg_comment0.setText("(" + Integer.toString(boardList.get(index * 3).getComment()) + ")");
		}

		// Slot 1 repeats the slot 0 steps for board index*3 + 1, which exists only when the list
		// holds at least index*3 + 2 boards.
		if (boardList.size() > index*3 + 1) {
			Picasso.with(act.getApplicationContext()).load(boardList.get(index * 3 + 1).getBoardImageUrl()).into(holder.board_image1, new Callback() {
				@Override
				public void onSuccess() {
					holder.msg_body1.setVisibility(View.INVISIBLE);
				}

				@Override
				public void onError() {
					holder.msg_body1.setVisibility(View.VISIBLE);
				}
			});

			holder.board_image1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent(act, Act_Board.class);
					it.putExtra(JSON.BOARD, boardList.get(index*3 + 1));
					act.startActivity(it);
				}
			});

			holder.msg_body1.setText(boardList.get(index * 3 + 1).getMsgBody());
			holder.msg_time1.setText(mCF.diffTime(boardList.get(index*3 + 1).getMsgTime()));
			holder.msg_comment1.setText("(" + Integer.toString(boardList.get(index*3 + 1).getComment()) + ")");
		}

		// Slot 2 is the last of the row and holds board index*3 + 2, filled only when the list
		// holds at least index*3 + 3 boards.
		if (boardList.size() > index*3 + 2) {
			Picasso.with(act.getApplicationContext()).load(boardList.get(index * 3 + 2).getBoardImageUrl()).into(holder.board_image2, new Callback() {
				@Override
				public void onSuccess() {
					holder.msg_body2.setVisibility(View.INVISIBLE);
				}

				@Override
				public void onError() {
					holder.msg_body2.setVisibility(View.VISIBLE);
				}
			});

			holder.board_image2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent(act, Act_Board.class);
					it.putExtra(JSON.BOARD, boardList.get(index*3 + 2));
					act.startActivity(it);
				}
			});

			holder.msg_body2.setText(boardList.get(index * 3 + 2).getMsgBody());
			holder.msg_time2.setText(mCF.diffTime(boardList.get(index*3 + 2).getMsgTime()));
			holder.msg_comment2.setText("(" + Integer.toString(boardList.get(index*3 + 2).getComment()) + ")");
		}

		return v;
	}

	/**
	 * Returns true for any position and leaves boardList unchanged.
	 */
	public boolean deleteSelected(int position) {
		return true;
	}
	/**
	 * Caches the twelve views of one row, numbered by slot 0, 1 and 2; getView stores it as the
	 * row's tag but never reads it back.
	 */
	public class ViewHolder {
		ImageView board_image0;
		ImageView board_image1;
		ImageView board_image2;

		TextView msg_body0;
		TextView msg_body1;
		TextView msg_body2;

		TextView msg_time0;
		TextView msg_time1;
		TextView msg_time2;

		TextView msg_comment0;
		TextView msg_comment1;
		TextView msg_comment2;
	}

}
