/*
 * Shows purchase options as rows and highlights the one whose position equals selectedIndex.
 * setSelectedIndex stores the index and redraws every row, so the old highlight goes away and the
 * new one appears in the same pass. The optional vision and summary texts appear only when the
 * option has them.
 */
package com.bridatec.album.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridatec.album.R;
import com.bridatec.album.adapter.base.BaseListAdapter;
import com.bridatec.album.adapter.base.ViewHolder;
import com.bridatec.album.hdata.VipBuyInfo;

import java.util.List;

public class VipAdapter extends BaseListAdapter<VipBuyInfo> {

	/**
	 * -1 matches no row, since positions start at 0, so nothing is highlighted until
	 * setSelectedIndex is called.
	 */
	private int selectedIndex = -1;

	public VipAdapter(Context context, List<VipBuyInfo> items) {
		super(context, items);
	}

	@Override
	public View createItemView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.lay_item_vip_list, null);
		}

		LinearLayout ll_info = ViewHolder.findView(convertView, R.id.ll_info);

		TextView txt_vision = ViewHolder.findView(convertView, R.id.txt_vision);
		TextView txt_summary = ViewHolder.findView(convertView,
				R.id.txt_summary);
		TextView txt_vip_title = ViewHolder.findView(convertView,
				R.id.txt_vip_title);
		TextView txt_vip_sale = ViewHolder.findView(convertView,
				R.id.txt_vip_sale);
		TextView txt_vip_price = ViewHolder.findView(convertView,
				R.id.txt_vip_price);

		VipBuyInfo vipBuyInfo = getItems().get(position);

		// The selected row gets fixed white text; other rows get color state lists, whose color
		// follows the view's pressed or selected state.
		if (selectedIndex == position) {
			ll_info.setBackgroundResource(R.drawable.selector_bg_item_vip);
			txt_vision.setTextColor(context.getResources().getColor(
					R.color.white));
			txt_vip_title.setTextColor(context.getResources().getColor(
					R.color.white));
			txt_vip_price.setTextColor(context.getResources().getColor(
					R.color.white));
		} else {
			ll_info.setBackgroundResource(R.drawable.border_white_bg_item_vip);
			txt_vision.setTextColor(context.getResources().getColorStateList(
					R.color.selector_price));
			txt_vip_title.setTextColor(context.getResources()
					.getColorStateList(R.color.selector_title));
			txt_vip_price.setTextColor(context.getResources()
					.getColorStateList(R.color.selector_title));
		}

		txt_vip_title.setText(vipBuyInfo.getVipTitle());
		txt_vip_sale.setText(vipBuyInfo.getVipSale());
		txt_vip_price.setText(vipBuyInfo.getVipPrice());

		// The vision and summary views are hidden, not just emptied, when their text is null or
		// empty.
		if (!TextUtils.isEmpty(vipBuyInfo.getVipVision())) {
			txt_vision.setVisibility(View.VISIBLE);
			txt_vision.setText(vipBuyInfo.getVipVision());
		} else {
			txt_vision.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(vipBuyInfo.getVipSummary())) {
			txt_summary.setVisibility(View.VISIBLE);
			txt_summary.setText(vipBuyInfo.getVipSummary());
		} else {
			txt_summary.setVisibility(View.GONE);
		}

		return convertView;
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
		notifyDataSetChanged();
	}

}
