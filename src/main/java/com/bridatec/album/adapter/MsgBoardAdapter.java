/*
 * Fills a message row with the message text and its post time. When the message has a reply, the
 * reply is shown too, in a color the message itself supplies.
 */
package com.bridatec.album.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridatec.album.R;
import com.bridatec.album.adapter.base.BaseListAdapter;
import com.bridatec.album.adapter.base.ViewHolder;
import com.bridatec.album.hdata.MsgBoardhInfo;
import com.bridatec.album.hutil.AppUtils;

import java.util.List;

public class MsgBoardAdapter extends BaseListAdapter<MsgBoardhInfo> {

	public MsgBoardAdapter(Context context, List<MsgBoardhInfo> items) {
		super(context, items);
	}

	@Override
	public View createItemView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.lay_item_msg_list, null);
		}

		TextView txt_content = ViewHolder.findView(convertView,
				R.id.txt_content);
		TextView txt_reply_content = ViewHolder.findView(convertView,
				R.id.txt_reply_content);
		TextView txt_post_time = ViewHolder.findView(convertView,
				R.id.txt_post_time);
		TextView txt_spare_info = ViewHolder.findView(convertView,
				R.id.txt_spare_info);

		MsgBoardhInfo msgBoardhInfo = getItems().get(position);
		txt_content.setText(msgBoardhInfo.getContent());
		txt_post_time.setText(msgBoardhInfo.getPostTime());
		// The reply color is applied only when the message supplies one, after AppUtils.parseColor
		// turns the string into a color.
		if (!TextUtils.isEmpty(msgBoardhInfo.getReplyColor())) {
			txt_reply_content.setTextColor(AppUtils.parseColor(msgBoardhInfo
					.getReplyColor()));
		}
		// With no reply, the view is cleared and hidden, so a recycled row doesn't show another
		// message's reply.
		if (!TextUtils.isEmpty(msgBoardhInfo.getReplyContent())) {
			txt_reply_content.setText(msgBoardhInfo.getReplyContent());
			txt_reply_content.setVisibility(View.VISIBLE);
		} else {
			txt_reply_content.setText("");
			txt_reply_content.setVisibility(View.GONE);
		}
		return convertView;

	}
}
