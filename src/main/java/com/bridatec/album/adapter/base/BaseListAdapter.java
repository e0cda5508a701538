/*
 * Base for the list adapters: holds the item list, inflater and context, and answers count, item
 * and id queries from that list. Subclasses only build row views in createItemView; getView then
 * attaches any registered click and long-click listeners to child views of that row by view id.
 * The add, insert, set, remove and replace methods change the list and report the change with
 * notifyDataSetChanged, except where one skips a null or out-of-range argument.
 */
package com.bridatec.album.adapter.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bridatec.album.happlication.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public abstract class BaseListAdapter<E> extends BaseAdapter {

	/**
	 * The constructor and replaceItems both replace a null list with an empty ArrayList, so the
	 * accessors below can call size and get directly.
	 */
	public List<E> items;
	public LayoutInflater inflater;
	public Context context;
	/**
	 * Keyed by child view id; setItemClickListener creates this map on first use, so it stays null
	 * until the first registration.
	 */
	public Map<Integer, OnItemClickListener> clickListeners;
	public Map<Integer, OnItemLongClickListener> longClickListeners;
	protected String calcData;

	public BaseListAdapter(Context context, List<E> items) {
		this.context = context;
		SharedPreferences pre_calc = context.getSharedPreferences(
				"pre_calc", Context.MODE_PRIVATE);
		// Per-user value read from the "pre_calc" preferences under AppConfig.userId, once for
		// each adapter instance.
		calcData = pre_calc.getString(AppConfig.userId, "");

		if (items != null)
			this.items = items;
		else
			this.items = new ArrayList<E>();
		this.inflater = LayoutInflater.from(context);
	}

	public abstract View createItemView(int position, View convertView,
			ViewGroup parent);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Listeners are rebound on every call, so a recycled row's handlers always report the
		// current position and item.
		View view = createItemView(position, convertView, parent);
		bindClickListeners(view, position, items.get(position));
		bindLongClickListeners(view, position, items.get(position));
		return view;
	}

	private void bindClickListeners(final View view, final Integer position,
			final Object item) {
		if (clickListeners != null) {
			for (Integer key : clickListeners.keySet()) {
				View clickView = view.findViewById(key);
				final OnItemClickListener listener = clickListeners.get(key);

				if (clickView != null && listener != null) {
					clickView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							listener.onItemClick(view, v, position, item);
						}
					});
				}
			}

		}
	}

	private void bindLongClickListeners(final View view, final Integer position,
			final Object item) {
		if (longClickListeners != null) {
			for (Integer key : longClickListeners.keySet()) {
				View clickView = view.findViewById(key);
				final OnItemLongClickListener listener = longClickListeners
						.get(key);

				if (clickView != null && listener != null) {
					clickView
							.setOnLongClickListener(new View.OnLongClickListener() {

								@Override
								public boolean onLongClick(View v) {
									listener.onItemLongClick(view, v, position,
											item);
									// Returning false leaves the long press unconsumed, so Android
									// can still deliver a normal click when the press is released.
									return false;
								}
							});
				}
			}
		}
	}

	public void addItems(List<E> items) {
		if (items != null) {
			this.items.addAll(items);
			notifyDataSetChanged();
		}
	}

	public void addItem(E item) {
		this.items.add(item);
		notifyDataSetChanged();
	}

	public void insertItem(int index, E item) {
		if (items != null) {
			this.items.add(index, item);
			notifyDataSetChanged();
		}
	}

	public void setItem(int index, E item) {
		if (item != null) {
			this.items.set(index, item);
			notifyDataSetChanged();
		}
	}

	public void removeItem(int index) {
		// An index past the end is ignored, but a negative index still reaches List.remove and
		// throws.
		if (items.size() > index) {
			items.remove(index);
			notifyDataSetChanged();
		}
	}

	public void replaceItems(List<E> items) {
		if (items != null) {
			this.items = items;
		} else {
			this.items = new ArrayList<E>();
		}
		notifyDataSetChanged();
	}

	public List<E> getItems() {
		return items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position, so it does not stay with an item when items are inserted
		// or removed.
		return position;
	}

	public void setItemClickListener(Integer key, OnItemClickListener listener) {
		if (clickListeners == null) {
			clickListeners = new HashMap<Integer, OnItemClickListener>();
		}
		clickListeners.put(key, listener);
	}

	public static interface OnItemClickListener {
		void onItemClick(View parentView, View clickView, Integer position,
				Object data);
	}

	public static interface OnItemLongClickListener {
		void onItemLongClick(View parentView, View longClickView,
				Integer position, Object data);
	}

}
