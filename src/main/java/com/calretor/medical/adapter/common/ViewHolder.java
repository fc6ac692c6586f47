/*
 * Caches a row's child views in a SparseArray stored as its tag, so later lookups by id skip
 * findViewById.
 */
package com.calretor.medical.adapter.common;

import android.util.SparseArray;
import android.view.View;

public class ViewHolder {
	// 将找到的子View缓存在convertView的tag中
	@SuppressWarnings("unchecked")
    public static <T extends View> T findViewCached(View convertView, int resId) {
		SparseArray<View> holder = (SparseArray<View>) convertView.getTag();
		if (holder == null) {
			holder = new SparseArray<>();
			convertView.setTag(holder);
		}

		View view = holder.get(resId);
		if (view == null) {
			view = convertView.findViewById(resId);
			// An id that is not found is stored as null and is searched again on the next call.
			holder.put(resId, view);
		}		

		return (T) view;
	}	
}
