/*
 * Lists folders with a picture, a name and an item count, and filters them by name through the
 * standard Android Filter. A row's decorations depend on its place in the list: the first row gets
 * a title image, and the last row ends with the head line instead of the middle line. The filter
 * keeps the full list in the folders field the first time it runs after replaceItems. It then
 * publishes each match list into the adapter through the base class's replaceItems, which leaves
 * folders untouched, so later searches still see every folder.
 */
package com.bridatec.album.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridatec.album.R;
import com.bridatec.album.adapter.base.BaseListAdapter;
import com.bridatec.album.adapter.base.ViewHolder;
import com.bridatec.album.hdata.FolderhInfo;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class FolderAdapter extends BaseListAdapter<FolderhInfo> implements
		Filterable {

	/**
	 * The unfiltered list the filter searches; null means it must be captured again from the
	 * current items.
	 */
	private ArrayList<FolderhInfo> folders;
	private FolderFilter filter;
	private int selectedPosition = -1;

	/**
	 * Guards reads of folders, since performFiltering runs on a worker thread while the list is
	 * drawn on the UI thread.
	 */
	private final Object lock = new Object();

	public FolderAdapter(Context context, List<FolderhInfo> items) {
		super(context, items);
	}

	@Override
	public View createItemView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.lay_item_folder_list, null);
		}

		ImageView iv_pic = ViewHolder.findView(convertView, R.id.iv_pic);
		TextView txt_folder_name = ViewHolder.findView(convertView,
				R.id.txt_folder_name);
		TextView txt_folder_count = ViewHolder.findView(convertView,
				R.id.txt_folder_count);
		ImageView iv_title = ViewHolder.findView(convertView, R.id.iv_title);
		ImageView iv_head_line = ViewHolder
				.findView(convertView, R.id.iv_head);
		ImageView iv_middle_line = ViewHolder.findView(convertView,
				R.id.iv_middle);

		FolderhInfo folderhInfo = getItems().get(position);

		 Glide.with(context).load(folderhInfo.getPicNew()).asBitmap().centerCrop()
		 .fitCenter().placeholder(R.drawable.ic_default_file)
		 .into(iv_pic);
		txt_folder_name.setText(folderhInfo.getFolderName());
		// Concatenating with "" turns the count into text, so setText takes it as a string rather
		// than as a resource id.
		txt_folder_count.setText("" + folderhInfo.getCount());
		// With 3 rows: row 0 gets the title and middle line, row 1 the middle line, row 2 the head
		// line; a single row gets the title and head line.
		if (position == 0 && getCount() == 1) {
			iv_title.setVisibility(View.VISIBLE);
			iv_head_line.setVisibility(View.VISIBLE);
			iv_middle_line.setVisibility(View.GONE);
		} else if (position == 0 && getCount() > 1) {
			iv_title.setVisibility(View.VISIBLE);
			iv_head_line.setVisibility(View.GONE);
			iv_middle_line.setVisibility(View.VISIBLE);
		} else {
			iv_title.setVisibility(View.GONE);
			if (position == getCount() - 1) {
				iv_head_line.setVisibility(View.VISIBLE);
				iv_middle_line.setVisibility(View.GONE);
			} else {
				iv_head_line.setVisibility(View.GONE);
				iv_middle_line.setVisibility(View.VISIBLE);
			}
		}

		return convertView;
	}

	/**
	 * A new list from the screen replaces the one the filter searches; the filter's own results
	 * go through super.replaceItems and keep it.
	 */
	@Override
	public void replaceItems(List<FolderhInfo> items) {
		folders = null;
		super.replaceItems(items);
	}

	@Override
	public Filter getFilter() {
		// One filter is created on the first request and reused for every later one.
		if (filter == null) {
			filter = new FolderFilter();
		}
		return filter;
	}

	private class FolderFilter extends Filter {

		@SuppressLint("DefaultLocale")
		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();

			// The full list is captured on the first pass after the screen set it, before any
			// results replace the adapter's items, so later passes still search every folder.
			if (folders == null) {
				synchronized (lock) {
					// The cast requires the base adapter's list to be an ArrayList; any other List
					// type throws ClassCastException here.
					folders = (ArrayList<FolderhInfo>) getItems();
				}
			}

			// A null or empty query publishes the full captured list, undoing any earlier match.
			if (prefix == null || prefix.length() == 0) {
				synchronized (lock) {
					ArrayList<FolderhInfo> list = folders;
					results.values = list;
					results.count = list.size();
				}
			} else {
				// Matching is a case-insensitive substring test, not a prefix test: "cam" matches
				// "My Camera".
				String prefixString = prefix.toString().toLowerCase();
				ArrayList<FolderhInfo> values = folders;
				int count = values.size();

				ArrayList<FolderhInfo> newValues = new ArrayList<FolderhInfo>(
						count);

				for (int i = 0; i < count; i++) {
					FolderhInfo value = values.get(i);
					if (value.getFolderName().toLowerCase()
							.contains(prefixString)) {
						newValues.add(value);
					}
				}

				results.values = newValues;
				results.count = newValues.size();
			}

			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			FolderAdapter.super.replaceItems((List<FolderhInfo>) results.values);
			// An empty match list invalidates the list view rather than just refreshing its rows.
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}

}
