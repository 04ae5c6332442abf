/*
 * Flattens a list of groups into RecyclerView rows. Each group gives a title row followed by
 * getChildCount(g) child rows, and one footer row comes after them all. mItemCount caches the
 * number of title and child rows and must be recomputed whenever mGroups or a child count changes;
 * add and update do this. getGroupChildPosition and getItemType map a flat row back to group and
 * child by a linear scan. Subclasses supply child counts and create and bind the three kinds of
 * holder.
 */
package com.solvimex.bedding.smartbedwifi.view;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class GroupRecyclerAdapter<G, GVH extends RecyclerView.ViewHolder, CVH extends RecyclerView.ViewHolder, FVH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter {

    public static final int INVALID_POSITION = -1;

    /**
     * View-type codes returned by getItemViewType and dispatched on in onCreateViewHolder.
     */
    private static final int TYPE_GROUP = 1;
    private static final int TYPE_CHILD = 2;
    private static final int TYPE_FOOTER = 3;

    /**
     * Finer than the view types: FIRST_CHILD and NOT_FIRST_CHILD both map to TYPE_CHILD.
     */
    public enum ItemType {
        GROUP_TITLE, FIRST_CHILD, NOT_FIRST_CHILD, GROUP_FOOTER
    }

    /**
     * A child value of -1 marks a group's title row rather than one of its children.
     */
    public static class Position {
        public int group;
        public int child;

        public Position() {
            group = 0;
            child = -1;
        }
    }

    /**
     * group子项目点击数据回调接口
     */
    public interface OnGroupClickListener {
        void onGroupItemClick(View view, int groupPos);
    }

    /**
     * child子项目点击事件回调接口
     */
    public interface OnChildClickListener {
        void onChildClick(View view, int groupPos, int childPos);
    }

    /**
     * footer点击事件回调接口
     */
    public interface OnFooterClickListener {
        void onFooterItemClick(View view, int position);
    }

    protected List<G> mGroups;
    /**
     * Number of title and child rows, not counting the footer.
     */
    private int mItemCount;

    private OnGroupClickListener mOnGroupClickListener;
    private OnChildClickListener mOnChildClickListener;
    protected OnFooterClickListener mOnFooterClickListener;

    public GroupRecyclerAdapter(List<G> list) {
        // A null list becomes an empty ArrayList so add can append to it. Any other list is kept
        // as is, so later adds change the caller's list.
        mGroups = (list == null) ? new ArrayList<G>() : list;
        updateItemCount();
    }

    public OnGroupClickListener getOnGroupClickListener() {
        return mOnGroupClickListener;
    }

    public void setOnGroupClickListener(OnGroupClickListener onGroupClickListener) {
        this.mOnGroupClickListener = onGroupClickListener;
    }

    public OnChildClickListener getOnChildClickListener() {
        return mOnChildClickListener;
    }

    public void setOnChildClickListener(OnChildClickListener onChildClickListener) {
        this.mOnChildClickListener = onChildClickListener;
    }

    public void setOnFooterClickListener(OnFooterClickListener onFooterClickListener) {
        this.mOnFooterClickListener = onFooterClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_GROUP) {
            final GVH viewHolder = onCreateGroupViewHolder(parent);
            // The click wrapper is attached only if a listener exists when the holder is created.
            // The inner check reads the field at click time, so a replaced listener still takes
            // effect.
            if(mOnGroupClickListener != null) {
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(mOnGroupClickListener != null) {
                            // The position is read at click time, so it reflects rows inserted
                            // since the holder was bound.
                            int position = viewHolder.getAdapterPosition();
                            Position posObj = getGroupChildPosition(position);
                            mOnGroupClickListener.onGroupItemClick(v, posObj.group);
                        }
                    }
                });
            }
            return viewHolder;
        } else if(viewType == TYPE_CHILD){
            final CVH viewHolder = onCreateChildViewHolder(parent);
            if(mOnChildClickListener != null) {
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(mOnChildClickListener != null) {
                            int position = viewHolder.getAdapterPosition();
                            Position posObj = getGroupChildPosition(position);
                            mOnChildClickListener.onChildClick(v, posObj.group, posObj.child);
                        }
                    }
                });
            }
            return viewHolder;
        } else {
            final FVH viewHolder = onCreateFooterViewHolder(parent);
            if(mOnFooterClickListener != null) {
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(mOnFooterClickListener != null) {
                            // The footer always reports position 0 to its listener.
                            int position = 0;
                            mOnFooterClickListener.onFooterItemClick(v, position);
                        }
                    }
                });
            }
            return viewHolder;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer is checked first because getGroupChildPosition on the footer index runs past
        // the last group. With one group of two children, footer row 3 maps to group 1, child 2.
        if(getItemViewType(position) == TYPE_FOOTER) {
            onBindFooterViewHolder((FVH)holder, 0);
        } else {
            Position posObj = getGroupChildPosition(position);
            if (posObj.child == -1) {
                onBindGroupViewHolder((GVH)holder, posObj.group);
            } else {
                onBindChildViewHolder((CVH)holder, posObj.group, posObj.child);
            }
        }
    }

    /**
     * Walks the groups while totalCount tracks the first row of the current group. With child
     * counts [2,0,1], row 3 is group 1's title (child -1), and row 5 breaks in group 2 with child
     * 5-4-... = 0.
     */
    public Position getGroupChildPosition(int position) {
        Position posObj = new Position();
        int totalCount = 0;

        for (int group = 0; group < mGroups.size(); group++) {
            G g = mGroups.get(group);
            if (position == totalCount) {
                posObj.child = -1;
                break;
            }
            totalCount += 1;
            int childCount = getChildCount(g);
            if (childCount > 0) {
                posObj.child = position - totalCount;
                if (posObj.child < childCount) {
                    break;
                } else {
                    totalCount += childCount;
                }
            }
            posObj.group++;
        }
        return posObj;
    }

    @Override
    public int getItemCount() {
        // The extra row is the footer, so an empty list still shows one row.
        return mItemCount + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // getItemType scans the groups, and it can be called twice here per position.
        return (getItemType(position) == ItemType.GROUP_FOOTER) ? TYPE_FOOTER : ((getItemType(position) == ItemType.GROUP_TITLE) ? TYPE_GROUP : TYPE_CHILD);
    }

    private void updateItemCount() {
        int count = 0;
        for (G g : mGroups) {
            count++;
            count += getChildCount(g);
        }
        mItemCount = count;
    }

    public int getGroupCount() {
        return mGroups.size();
    }

    public void add(List<G> list) {
        // 新项插入在footer之前
        int start = mItemCount;
        addGroups(list);
        updateItemCount();
        notifyItemRangeInserted(start, mItemCount - start);

    }

    public void update(List<G> list) {
        // Replaces the list reference outright and redraws every row, instead of notifying a
        // range.
        mGroups = list;
        updateItemCount();
        notifyDataSetChanged();
    }

    private void addGroups(List<G> list) {
        if(list != null) {
            mGroups.addAll(list);
        }
    }

    public G getGroup(int groupPosition) {
        return mGroups.get(groupPosition);
    }

    public ItemType getItemType(int position) {
        int totalCount = 0;

        // Same walk as getGroupChildPosition. With counts [2,0,1], row 0 is GROUP_TITLE, row 1
        // FIRST_CHILD, row 2 NOT_FIRST_CHILD, row 3 GROUP_TITLE (the empty group) and row 5
        // FIRST_CHILD.
        for (G g : mGroups) {
            if (position == totalCount) {
                return ItemType.GROUP_TITLE;
            }
            final int childCount = getChildCount(g);
            totalCount++;
            if (position == totalCount && childCount != 0) {
                return ItemType.FIRST_CHILD;
            }
            totalCount += childCount;
            if (position < totalCount) {
                return ItemType.NOT_FIRST_CHILD;
            }
        }
        // Any position at or past mItemCount, which is the final totalCount, is the footer.
        if (position < totalCount) {
            throw new IllegalStateException("Could not find item type for item position " + position);
        } else {
            return ItemType.GROUP_FOOTER;
        }
    }

    /**
     * Must give the same count between updateItemCount calls, because mItemCount and every
     * position mapping depend on it.
     */
    protected abstract int getChildCount(G group);
    protected abstract GVH onCreateGroupViewHolder(ViewGroup parent);
    protected abstract CVH onCreateChildViewHolder(ViewGroup parent);
    protected abstract FVH onCreateFooterViewHolder(ViewGroup parent);
    protected abstract void onBindGroupViewHolder(GVH holder, int groupPos);
    protected abstract void onBindChildViewHolder(CVH holder, int groupPos, int childPos);
    protected abstract void onBindFooterViewHolder(FVH holder, int position);
}
