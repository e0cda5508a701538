/*
 * Caches child view lookups in each row's tag as a SparseArray keyed by id, so findViewById runs
 * only once for each found id in a container; the tag must hold nothing else.
 */
package com.bridatec.album.adapter.base;

import android.util.SparseArray;
import android.view.View;

public class ViewHolder {

	public static <T extends View> T findView(View container,
			int id) {
		SparseArray<View> views = (SparseArray<View>) container.getTag();
		if (views == null) {
			views = new SparseArray<View>();
			container.setTag(views);
		}
		View childView = views.get(id);
		if (childView == null) {
			childView = container.findViewById(id);
			views.put(id, childView);
		}
		return (T) childView;
	}

}
