package com.tellelin.android.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.responda113.android.R;
import com.tellelin.android.data.RecordDTO;
import com.tellelin.android.network.rest.RestClientManager;
import com.tellelin.android.util.DateHelper;

import java.lang.ref.WeakReference;

/**
 * Custom {@link ArrayAdapter} used to display a list of records
 * Includes a {@link NetworkImageView} that needs an ImageLoader
 * We get the ImageLoader from the RestClientManager, so we keep a reference to it.
 * The NetworkImageView shows an error drawable if the image for a record could not be fetched.
 */
public class RecordListAdapter extends ArrayAdapter<RecordDTO> {

    private RestClientManager restClientManager;
    private ImageLoader mImageLoader;

	/**
	 * Weak Reference of the inflater
	 */
    private WeakReference<LayoutInflater> inflater;

    private static class ViewHolder {
        NetworkImageView thumbnailView;
        TextView recordName;
        TextView recordBeginTime;
        TextView recordEndTime;
        String url;
    }

    public RecordListAdapter(Context context) {
        super(context, R.layout.row_list_record);

        inflater = new WeakReference<>(LayoutInflater.from(context));

        restClientManager = RestClientManager.getInstance(context);
        mImageLoader = restClientManager.getImageLoader();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {

            // The weak reference may be cleared if the inflater is collected, in which case get()
            // returns null here.
            convertView = inflater.get().inflate(R.layout.row_list_record, null);
            holder = new ViewHolder();

            holder.thumbnailView = (NetworkImageView) convertView.findViewById(R.id.thumbnail);
            // The same placeholder serves while loading and on failure, so a row never shows an
            // empty thumbnail.
            holder.thumbnailView.setDefaultImageResId(R.drawable.no_thumbnail_image);
            holder.thumbnailView.setErrorImageResId(R.drawable.no_thumbnail_image);
            holder.recordName = (TextView) convertView.findViewById(R.id.name);
            holder.recordBeginTime = (TextView) convertView.findViewById(R.id.begin_time);
            holder.recordEndTime = (TextView) convertView.findViewById(R.id.end_time);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        RecordDTO recordDTO = getItem(position);

        // Thumbnail of the first event of the record, or a snapshot of the camera at the record's begin time
        if (recordDTO.getEvents() != null && recordDTO.getEvents().size() > 0) {
            holder.url = restClientManager.getServerURL() +
                    "/vms-api/v1/snapshots/" + String.format("recordEvents/%s.jpg", recordDTO.getEvents().get(0).getRecordEventid());
        } else {
            holder.url = restClientManager.getServerURL() +
                    "/vms-api/v1/snapshots/" + String.format("snapshot/%s/%s", recordDTO.getCamera().getCameraId(), recordDTO.getBeginDate().getTime());
        }

        // Setting the URL on a recycled view replaces the previous row's request, so an image for
        // an earlier row does not appear on this one.
        holder.thumbnailView.setImageUrl(holder.url, mImageLoader);
        holder.recordName.setText(recordDTO.getCamera().getName());
        holder.recordBeginTime.setText(DateHelper.printPrettyDate(recordDTO.getBeginDate()));
        holder.recordEndTime.setText(DateHelper.printPrettyDate(recordDTO.getEndDate()));

        return convertView;
    }
}
