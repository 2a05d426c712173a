/*
 * Backs the group filter list: row 0 is a fixed header, and each following row is one group from a
 * flat list, indented by its tree level and checkable. Checked rows are kept in mSelectedIndexes
 * as indexes into mGroups. These are seeded in the constructor from preselected organization ids
 * and updated by row clicks, so the state survives view recycling. getSelectedGroups turns those
 * indexes back into groups for saving.
 */
package com.tellelin.android.filters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.responda113.android.R;
import com.tellelin.android.data.OrganizationDTO;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GroupsRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int HEADER_VIEW_TYPE = 1;
    private static final int CONTENT_VIEW_TYPE = 2;
    /**
     * Three tabs of indentation for each tree level below the first.
     */
    private final String SEPARATOR = "\t\t\t";

    private final List<OrganizationDTO> mGroups;
    /**
     * Indexes into mGroups, not adapter positions; adapter position p maps to index p - 1.
     */
    Set<Integer> mSelectedIndexes;
    /**
     * Org ids preselected when the adapter is made. Only read here, never changed.
     */
    private final List<Long> mSelectedOrgId;

    /**
     * selectedOrgId is kept as given, not copied.
     */
    public GroupsRecyclerViewAdapter(List<OrganizationDTO> items, @NonNull List<Long> selectedOrgId, GroupsFragment.OnGroupsFragmentInteractionListener listener) {
        mGroups = items;
        mSelectedIndexes = new HashSet<>();
        mSelectedOrgId = selectedOrgId;
        // Preselected here, so rows never bound are kept too.
        for (int index = 0; index < items.size(); index++) {
            // Each item is checked against the whole id list, so duplicate ids in it change
            // nothing.
            if (mSelectedOrgId.contains(items.get(index).getOrganizationId())) {
                mSelectedIndexes.add(index);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder result = null;
        // Any other view type yields null; getItemViewType only produces these two.
        if (viewType == HEADER_VIEW_TYPE) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_header_filter, parent, false);
            result = new HeaderViewHolder(this, v);
        } else if (viewType == CONTENT_VIEW_TYPE) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_filter_multiple, parent, false);
            result = new ItemViewHolder(this, view);
        }
        return result;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            // position 0 is the header row
            final int finalPosition = position - 1;

            final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            String tabText = "";
            // Position 1 maps to mGroups[0], and the last position to the last group.
            itemViewHolder.mItem = mGroups.get(finalPosition);
            // Tree level 1 gets no indent and level 3 gets two separators; a level of 0 or less
            // also gets none.
            for (int index = 1; index < itemViewHolder.mItem.getTreeLvl(); index++) {
                tabText += SEPARATOR;
            }
            tabText += mGroups.get(finalPosition).getName();
            itemViewHolder.mTextContentView.setText(tabText);

            // A bound or recycled row shows the selection kept in mSelectedIndexes.
            itemViewHolder.mTextContentView.setChecked(mSelectedIndexes.contains(finalPosition));

            // Clicks toggle the view's own checked state and mirror it into mSelectedIndexes by data
            // index.
            itemViewHolder.mTextContentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    CheckedTextView aView = (CheckedTextView) view;
                    // The row's shown state decides the toggle, so it must match mSelectedIndexes,
                    // which the setChecked call at each bind ensures; the listener is replaced at
                    // each bind so a recycled holder uses its current index.
                    if (aView.isChecked()) {
                        aView.setChecked(false);
                        mSelectedIndexes.remove(finalPosition);
                    } else {
                        aView.setChecked(true);
                        mSelectedIndexes.add(finalPosition);
                    }

                }
            });

        } else if (holder instanceof HeaderViewHolder) {

        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the header, so an empty group list still shows it.
        return mGroups.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        int result;
        // Only position 0 is the header.
        if (position == 0) {
            result = HEADER_VIEW_TYPE;
        } else {
            result = CONTENT_VIEW_TYPE;
        }
        return result;
    }

    /**
     * Returns null, not an empty list, when nothing is checked; the order follows the HashSet's
     * iteration, not the list order.
     */
    public List<OrganizationDTO> getSelectedGroups() {
        List<OrganizationDTO> result = null;
        if (mSelectedIndexes.size() > 0) {
            result = new ArrayList<>(mSelectedIndexes.size());
            for (int index : mSelectedIndexes) {
                result.add(mGroups.get(index));
            }
        }
        return result;
    }

    /**
     * The header text is set once at creation; onBindViewHolder does nothing for this holder.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        final GroupsRecyclerViewAdapter adapter;
        public final View mView;
        public final TextView mContentView;

        public HeaderViewHolder(GroupsRecyclerViewAdapter adapter, View view) {
            super(view);
            this.adapter = adapter;
            mView = view;
            mContentView = (TextView) view.findViewById(R.id.filterGroupsHeaderTextView);
            String headerText = mView.getResources().getString(R.string.filter_choose_groups);
            mContentView.setText(headerText);
        }
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        final GroupsRecyclerViewAdapter adapter;
        public final CheckedTextView mTextContentView;
        public OrganizationDTO mItem;

        /**
         * mItem is filled in by onBindViewHolder, not here.
         */
        public ItemViewHolder(GroupsRecyclerViewAdapter adapter, View view) {
            super(view);
            this.adapter = adapter;
            mTextContentView = (CheckedTextView) view.findViewById(R.id.filterContentTextView);
        }
    }
}
