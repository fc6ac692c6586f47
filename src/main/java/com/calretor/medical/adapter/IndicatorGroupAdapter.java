/*
 * Backs an expandable list whose groups hold a type name and a child list of indicators, and
 * filters children by a text query. getFilter hands out a single IndicatorFilter. Its
 * performFiltering builds new groups from the originalGroups snapshot that keep only matching
 * children. publishResults installs them through setGroups and then restores the snapshot, so each
 * new query searches the full data rather than the previous result.
 */
package com.calretor.medical.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.calretor.medical.R;
import com.calretor.medical.adapter.common.ViewHolder;
import com.calretor.medical.bean.IndicatorInfo;
import com.calretor.medical.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class IndicatorGroupAdapter extends BaseExpandableListAdapter implements Filterable {
    private Context context;
    /**
     * The snapshot every filter pass searches. It is taken from groups on the first filter call,
     * or given by setGroups; filter results, which also pass through setGroups, keep it.
     */
    private ArrayList<IndicatorInfo> originalGroups;
    /**
     * The list currently shown; counts, items and views read from it, and filter results replace
     * it.
     */
    private List<IndicatorInfo> groups;
    /**
     * Held when performFiltering, which Filter runs on a worker thread, first takes the snapshot
     * and when it reads the snapshot for an empty query.
     */
    private final Object lock = new Object();
    public LayoutInflater inflater = null;
    private IndicatorFilter filter;

    public IndicatorGroupAdapter(Context c, List<IndicatorInfo> data) {
        this.context = c;
        this.inflater = LayoutInflater.from(this.context);
        // A null list becomes an empty ArrayList so the group count is 0 instead of throwing.
        if (data == null) {
            this.groups = new ArrayList();
        } else {
            this.groups = data;
        }
    }

    public void setGroups(List<IndicatorInfo> list) {
        if (list == null) {
            this.groups = new ArrayList();
        } else {
            this.groups = list;
        }
        // A list passed in from outside becomes the new snapshot that later queries search.
        originalGroups = (ArrayList) this.groups;
        notifyDataSetChanged();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Child positions index the group's child list directly, so that list must be non-null and
        // long enough.
        return this.groups.get(groupPosition).getChildList().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions. hasStableIds returns false, so the list does not rely on them
        // across data changes.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.item_indicator, null);
        }
        TextView name = ViewHolder.findViewCached(convertView, R.id.name);
        ImageView arrow1 = ViewHolder.findViewCached(convertView, R.id.arrow1);
        ImageView arrow2 = ViewHolder.findViewCached(convertView, R.id.arrow2);
        IndicatorInfo child = (IndicatorInfo) getChild(groupPosition, childPosition);
        // getName and getEName are joined with no separator: "A" and "B" show as "AB".
        name.setText(child.getName() + child.getEName());
        // Only the last child of each group shows arrow1; in a group of 3 that is child 2.
        if (childPosition == getChildrenCount(groupPosition) - 1) {
            arrow1.setVisibility(View.VISIBLE);
            arrow2.setVisibility(View.GONE);
        } else {
            arrow1.setVisibility(View.GONE);
            arrow2.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this.groups.get(groupPosition).getChildList().size();
    }

    @Override
    public Filter getFilter() {
        // The filter is created on first use and reused by every later call.
        if (this.filter == null) {
            this.filter = new IndicatorFilter();
        }
        return this.filter;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpand, View convertView, ViewGroup parentView) {
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.item_group_indicator, null);
        }
        TextView name = ViewHolder.findViewCached(convertView, R.id.name);
        ImageView groupIndicator = ViewHolder.findViewCached(convertView, R.id.group_indicator);
        onGroupExpanded(groupPosition);
        // The icon is chosen from isExpand on every bind, so a reused group row never keeps the
        // other state's icon.
        if (isExpand) {
            groupIndicator.setImageResource(R.drawable.ic_expanded);
        } else {
            groupIndicator.setImageResource(R.drawable.ic_spread);
        }
        name.setText(this.groups.get(groupPosition).getTypeName());
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private class IndicatorFilter extends Filter {
        private IndicatorFilter() {
        }

        @Override
        @SuppressLint("DefaultLocale")
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            // The cast, here and in setGroups, requires groups to be an ArrayList; any other List
            // type throws ClassCastException.
            if (IndicatorGroupAdapter.this.originalGroups == null) {
                // This runs only on a first filter pass made before setGroups was ever called;
                // groups is then the list given to the constructor.
                synchronized (IndicatorGroupAdapter.this.lock) {
                    IndicatorGroupAdapter.this.originalGroups = (ArrayList) IndicatorGroupAdapter.this.groups;
                }
            }
            Logger.logInfo("prefix==" + prefix);
            // A null or empty query returns the snapshot list itself, not a copy, so the full data
            // shows again.
            if (prefix == null || prefix.length() == 0) {
                ArrayList<IndicatorInfo> items = null;
                synchronized (IndicatorGroupAdapter.this.lock) {
                    items = IndicatorGroupAdapter.this.originalGroups;
                }
                results.values = items;
                results.count = items.size();
            } else {
                // Both sides are lowercased in the default locale, and the query may match
                // anywhere in getName followed by getSpy, not only at the start. For name
                // "Glucose" and getSpy "xt" the searched text is "glucosext", which "cose"
                // matches. getName and getSpy must be non-null or toLowerCase throws.
                String prefixString = prefix.toString().toLowerCase();
                ArrayList<IndicatorInfo> originals = IndicatorGroupAdapter.this.originalGroups;
                int count = originals.size();
                ArrayList<IndicatorInfo> newItems = new ArrayList<>(count);
                int i = 0;
                while (i < count) {
                    // Each kept group is a new IndicatorInfo carrying only the type name and the
                    // matching children. The original groups and their child lists are left
                    // unchanged.
                    IndicatorInfo group = new IndicatorInfo();
                    group.setTypeName(originals.get(i).getTypeName());
                    List<IndicatorInfo> childs = originals.get(i).getChildList();
                    int j = 0;
                    int childCount = childs.size();
                    ArrayList<IndicatorInfo> childNewItems = new ArrayList<>();
                    while (j < childCount) {
                        IndicatorInfo child = childs.get(j);
                        String valueText = child.getName().toLowerCase() + child.getSpy().toLowerCase();
                        if (valueText.contains(prefixString)) {
                            childNewItems.add(child);
                        }
                        j++;
                    }
                    // Groups with no matching child are dropped, so a query that matches nothing
                    // gives an empty list and a count of 0.
                    if (childNewItems.size() > 0) {
                        group.setChildList(childNewItems);
                        newItems.add(group);
                    }
                    i++;
                }
                results.values = newItems;
                results.count = newItems.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // setGroups would make the filtered list the snapshot, so the snapshot is saved first
            // and put back afterwards.
            ArrayList<IndicatorInfo> snapshot = IndicatorGroupAdapter.this.originalGroups;
            IndicatorGroupAdapter.this.setGroups((List) results.values);
            IndicatorGroupAdapter.this.originalGroups = snapshot;
            // A count of 0 also invalidates the list; setGroups has already called
            // notifyDataSetChanged either way.
            if (results.count > 0) {
                IndicatorGroupAdapter.this.notifyDataSetChanged();
            } else {
                IndicatorGroupAdapter.this.notifyDataSetInvalidated();
            }
        }
    }
}
