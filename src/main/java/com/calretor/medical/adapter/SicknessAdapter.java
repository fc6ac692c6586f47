/*
 * Shows disease categories as expandable groups with their diseases as children, and filters them
 * by a typed keyword. originalList keeps the full group list, taken from setGroups or on the first
 * search. Each search, run by Android's Filter off the UI thread, builds new group objects that
 * hold only the matching children and drops groups left with none. publishResults swaps those
 * results into groups through setGroups, then puts the saved full list back into originalList. Row
 * views are recycled, and their child views are looked up through ViewHolder.findViewCached.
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
import com.calretor.medical.bean.SicknessInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * $资源分类列表适配器 $
 */

public class SicknessAdapter extends BaseExpandableListAdapter implements Filterable{
    /**
     * The list the view currently shows, which after a search is the filtered result rather than
     * the full data.
     */
    private List<SicknessInfo> groups;
    public LayoutInflater inflater;
    private Context context;
    /**
     * Created on the first getFilter call and reused afterwards.
     */
    private SicknessFilter filter;
    /**
     * Holds the full, unfiltered groups, captured on the first search or given by setGroups.
     * publishResults later swaps groups for filtered results but leaves this list alone, so every
     * search starts from the full data.
     */
    private ArrayList<SicknessInfo> originalList;
    /**
     * Guards the reads and writes of originalList inside performFiltering.
     */
    private final Object filterLock = new Object();

    /**
     * A null list becomes an empty one; originalList stays null here, so the first search takes
     * groups as the full data.
     */
    public SicknessAdapter(Context context , List<SicknessInfo> groups){
        this.context = context;
        inflater = LayoutInflater.from(context);
        if(null == groups){
            this.groups = new ArrayList<>();
        }else
            this.groups = groups;
    }

    public void setGroups(List<SicknessInfo> groups){
        if(null == groups){
            this.groups = new ArrayList<>();
        } else {
            this.groups = groups;
        }
        // The cast needs an ArrayList, and any other List type throws ClassCastException. The
        // caller's list becomes the new full data.
        originalList = (ArrayList<SicknessInfo>) this.groups;
        notifyDataSetChanged();
    }


    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getChildList().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, consistent with hasStableIds returning false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled convertView skips inflation; only text and line visibility are reset
            // below.
            convertView = inflater.inflate(R.layout.item_sickness_source_second, null);
        }
        TextView sourceTv = ViewHolder.findViewCached(convertView, R.id.item_source_second_child_tv);
        final ImageView lastLine = ViewHolder.findViewCached(convertView,R.id.item_source_sitod_last_line);
        final ImageView normalLine = ViewHolder.findViewCached(convertView,R.id.item_source_sitod_normal_line);
        sourceTv.setText(groups.get(groupPosition).getChildList().get(childPosition).getSickness());
        // Only the last child in a group shows lastLine. For example, in a group of 3 children,
        // child 2 shows lastLine and children 0 and 1 show normalLine.
        if(childPosition == getChildrenCount(groupPosition)-1){
            lastLine.setVisibility(View.VISIBLE);
            normalLine.setVisibility(View.GONE);
        }else{
            lastLine.setVisibility(View.GONE);
            normalLine.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).getChildList().size();
    }


    /**
     * 重写该方法，进行搜索
     */
    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new SicknessFilter();
        }
        return filter;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_sickness_source_first, null);
        }
        TextView sourceTv = ViewHolder.findViewCached(convertView, R.id.item_source_first_parent_tv);
        ImageView sourceImg = ViewHolder.findViewCached(convertView, R.id.item_source_first_parent_img);
        onGroupExpanded(groupPosition);
        // The arrow icon reflects the state: icon_down while expanded, icon_right while collapsed.
        if (isExpanded) {
            sourceImg.setImageResource(R.mipmap.icon_down);
        } else {
            sourceImg.setImageResource(R.mipmap.icon_right);
        }
        sourceTv.setText(groups.get(groupPosition).getClassName());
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


    /**
     * Matches children by name and spy text and keeps group names, so results have the same
     * two-level shape as the full data.
     */
    private class SicknessFilter extends Filter {

        /**
         * 重写该方法，来重新定义过滤规则
         * @param constraint 需要过滤的关键字
         * @return 对过滤结果的封装
         */
        @SuppressLint("DefaultLocale")
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            // 第一次搜索时，保存原始数据（不能丢）
            if (originalList == null) {
                //  如果你想要支持从多个同时运行的线程进行过滤，则您应该同步对此锁定的任何修改。
                synchronized (filterLock) {
                    // Without this capture, the first publishResults would replace groups and the
                    // full data would be lost.
                    originalList = (ArrayList<SicknessInfo>) groups;
                }
            }


            // 没有输入过滤条件的情况下
            if (constraint == null || constraint.length() == 0) {
                //当给定的key无效时，返回原始数据
                synchronized (filterLock) {
                    // An empty keyword returns the full list object itself, not a copy, so
                    // clearing the search restores every group.
                    ArrayList<SicknessInfo> list = originalList;
                    results.values = list;
                    results.count = list.size();
                }
            } else {
                // Both the keyword and the child text are lowercased, so matching ignores case.
                String filterString = constraint.toString().toLowerCase();
                int size = originalList.size();
                ArrayList<SicknessInfo> filteredParent = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    // A fresh group object is built so that the groups in originalList keep their
                    // full child lists.
                    SicknessInfo fil = new SicknessInfo();
                    fil.setClassName(originalList.get(i).getClassName());
                    List<SicknessInfo> infos = originalList.get(i).getChildList();
                    int l = infos.size();//得到该组子项的个数
                    ArrayList<SicknessInfo> childInfos = new ArrayList<>();
                    for (int k = 0; k < l; k++) {//子里面的循环
                        SicknessInfo filterableChild = infos.get(k);
                        String name = filterableChild.getSickness().toLowerCase();
                        String spy = filterableChild.getSpy().toLowerCase();
                        // The keyword is searched in the two strings joined together. For example,
                        // name "flu" and spy "ab" give "fluab", which matches "ua" even though
                        // that text spans both fields.
                        String result = name+spy;
                        if(result.contains(filterString)){//通过子中名字来得到新数据
                            //返回匹配的数据
                            childInfos.add(filterableChild);
                        }
                    }
                    // Groups with no matching child are left out of the results.
                    if (childInfos.size()>0) {
                        fil.setChildList(childInfos);
                        filteredParent.add(fil);
                    }
                }
                results.values = filteredParent;
                results.count = filteredParent.size();
            }
            return results;
        }

        /**
         * 重写该方法，将过滤结果显示在UI界面上
         *
         * @param constraint 用于过滤的关键字
         * @param results    存有过滤结果的类
         */
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // With zero matching groups the adapter is invalidated rather than just refreshed.
            // setGroups takes a caller's new data as the full groups; filter results keep them.
            ArrayList<SicknessInfo> saved = originalList;
            setGroups((List<SicknessInfo>) results.values);
            originalList = saved;
            //刷新
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

}
