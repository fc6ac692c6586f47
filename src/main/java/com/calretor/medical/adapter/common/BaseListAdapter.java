/*
 * Generic base for list adapters that keeps the items and leaves row building to a subclass
 * through getItemView. getView calls getItemView and then attaches any click and long-click
 * listeners registered by child view id, passing the row view, position and item. The mutators
 * change the list and then call notifyDataSetChanged.
 */
package com.calretor.medical.adapter.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public abstract class BaseListAdapter<E> extends BaseAdapter {
    
    public Context context;
    public LayoutInflater inflater;
    public List<E> items;

    /**
     * Map child view ids to listeners. Each map stays null until its first registration, and
     * binding skips it while null.
     */
    public Map<Integer, OnItemClickListener> clickListeners;
    public Map<Integer, OnItemLongClickListener> longClickListeners;

    public BaseListAdapter(Context context, List<E> items) {
        this.context = context;
        if (items != null) {
            // The caller's list is used directly, so changes made through this adapter show up in
            // that list too.
            this.items = items;
        } else {
            this.items = new ArrayList<>();
        }
        inflater = LayoutInflater.from(context);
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Listeners are bound after the subclass builds the row, and again on every bind, so a
        // recycled row always reports its current position and item.
        final View view = getItemView(position , convertView, parent);
        //给view设置注册监听器
        bindClickListeners(view, position, items.get(position));
        bindLongClickListeners(view, position, items.get(position));
        return view;
    }

    public abstract View getItemView(int position, View convertView, ViewGroup parent);



    private void bindClickListeners(final View itemView, final Integer position, final Object item) {
        if (clickListeners != null) {
            for (final Integer id : clickListeners.keySet()) {
                // Ids that are missing from this row's layout give null and are skipped.
                final View view = itemView.findViewById(id);
                final OnItemClickListener listener = clickListeners.get(id);
                if (view != null && listener != null) {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onItemClick(itemView, v, position, item);
                        }
                    });
                }
            }
        }
    }


    private void bindLongClickListeners(final View itemView, final Integer position, final Object item) {
        if (longClickListeners != null) {
            for (final Integer id : longClickListeners.keySet()) {
                final View view = itemView.findViewById(id);
                final OnItemLongClickListener listener = longClickListeners.get(id);
                if (view != null && listener != null) {
                    view.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            listener.onItemLongClick(itemView, v, position, item);
                            // Returning false reports the long click as not consumed.
                            return false;
                        }
                    });
                }
            }
        }
    }


    public void addItem(int position, E item) {
        if (items != null) {
            // Uses List.add at the index, which throws if the position is negative or greater than
            // the size.
            items.add(position, item);
            notifyDataSetChanged();
        }
    }

    public void addAll(List<E> items) {
        if (items != null) {
            // Appends to the current list object rather than replacing it.
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    public List<E> getItems() {
        return items;
    }


    public void removeItem(int position) {
        // Positions at or beyond the size are ignored; a negative position still reaches remove
        // and throws.
        if (items.size() > position) {
            items.remove(position);
            notifyDataSetChanged();
        }
    }

    public void setItem(int position, E item) {
        // A null item is ignored, and the list keeps its old value.
        if (item != null) {
            items.set(position, item);
            notifyDataSetChanged();
        }
    }

    public void setItems(List<E> items) {
        if (null != items) {
            // Replaces the list reference; a null list becomes an empty one.
            this.items = items;
        } else {
            this.items = new ArrayList<>();
        }
        notifyDataSetChanged();
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setItemClickListener(Integer resId, OnItemClickListener listener) {
        if (null == clickListeners) {
            clickListeners = new HashMap<>();
        }
        // Registering the same id again replaces its earlier listener.
        clickListeners.put(resId, listener);
    }


    public interface OnItemClickListener {
        void onItemClick(View itemView, View clickView, Integer position, Object item);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View itemView, View clickView, Integer position, Object item);

    }
}
