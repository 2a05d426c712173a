/*
 * Shows customers in a RecyclerView with one fixed header row above them, and reports a tapped
 * customer to the listener. The view type of each position decides which holder is created, and
 * binding maps adapter positions back to list indices by skipping the header.
 */
package com.tellelin.android.filters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.responda113.android.R;
import com.tellelin.android.data.OrganizationDTO;

import java.util.List;

public class CustomerRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int HEADER_VIEW_TYPE = 1;
    private static final int CONTENT_VIEW_TYPE = 2;

    private final List<OrganizationDTO> mValues;
    final CustomerRecyclerViewAdapterListener mListener;

    public CustomerRecyclerViewAdapter(List<OrganizationDTO> items, CustomerRecyclerViewAdapterListener listener) {
        // The list is kept as passed, not copied, and must be non-null because getItemCount reads
        // its size.
        mValues = items;
        mListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Only these two types come from getItemViewType, so the null result at the end is not
        // reached.
        if (viewType == HEADER_VIEW_TYPE) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_header_filter, parent, false);
            viewHolder = new HeaderViewHolder(this, view);
        } else if (viewType == CONTENT_VIEW_TYPE) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_filter_single, parent, false);
            viewHolder = new ItemViewHolder(this, view);
        }
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            final ItemViewHolder itemHolder = (ItemViewHolder) holder;
            // Position 0 is the header, so adapter position 3 maps to list index 2.
            position = position -1;
            itemHolder.mItem = mValues.get(position);

            itemHolder.mTextContentView.setText(mValues.get(position).getName());

            // The handler reads mItem at tap time instead of capturing the item, so a recycled
            // holder reports the customer it currently shows.
            itemHolder.mTextContentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != mListener) {
                        // Notify the active callbacks interface (the activity, if the
                        // fragment is attached to one) that an item has been selected.
                        mListener.onItemSelected(itemHolder.mItem);
                    }
                }
            });
        } else if (holder instanceof HeaderViewHolder) {
            // nothing to do for header
        }
    }

    @Override
    public int getItemCount() {
        // The extra row is the header, so an empty list still shows the header alone.
        return mValues.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? HEADER_VIEW_TYPE : CONTENT_VIEW_TYPE;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder  {
        final CustomerRecyclerViewAdapter adapter;
        public final TextView mTextContentView;
        public OrganizationDTO mItem;

        public ItemViewHolder(CustomerRecyclerViewAdapter adapter, View view) {
            super(view);
            this.adapter = adapter;
            mTextContentView  = (TextView) view.findViewById(R.id.filterContentTextView);
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder  {
        final CustomerRecyclerViewAdapter adapter;
        public final TextView mContentView;

        public HeaderViewHolder(CustomerRecyclerViewAdapter adapter, View view) {
            super(view);
            this.adapter = adapter;
            mContentView  = (TextView) view.findViewById(R.id.filterGroupsHeaderTextView);
            // The header text is set once when the holder is created, because binding does nothing
            // for headers.
            mContentView.setText(view.getResources().getString(R.string.filter_choose_customer));
        }
    }

    /**
     * Receives the customer behind a tapped row.
     */
    public interface CustomerRecyclerViewAdapterListener {
        void onItemSelected(OrganizationDTO item);
    }
}
