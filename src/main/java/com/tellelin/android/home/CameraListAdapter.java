/*
 * Binds camera records to list rows. A row's views are looked up once, kept in a holder on the
 * row's tag, and reused when the list recycles that row. For each position it sets the name and
 * location and, for connected cameras, requests a thumbnail from the server's snapshot endpoint
 * through one shared Volley image loader. Unless the user may only view live video, it also shows
 * or hides icons for PTZ, audio, output, heatmap and people counting. The constructor gets the
 * REST client, user manager and image loader singletons from the context.
 */
package com.tellelin.android.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.responda113.android.R;
import com.tellelin.android.data.CameraTO;
import com.tellelin.android.data.ConnectionStatus;
import com.tellelin.android.data.enums.OutputType;
import com.tellelin.android.login.UserManager;
import com.tellelin.android.network.rest.RestClientManager;

import java.lang.ref.WeakReference;

public class CameraListAdapter extends ArrayAdapter<CameraTO> {
    private RestClientManager restClientManager;
    private UserManager userManager;
    private ImageLoader mImageLoader;
    /**
     * Held weakly; getView calls get() on it each time it creates a new row.
     */
    private WeakReference<LayoutInflater> inflater;

    public CameraListAdapter(Context context) {
        super(context, R.layout.row_list_camera);
        this.inflater = new WeakReference<>(LayoutInflater.from(context));
        this.restClientManager = RestClientManager.getInstance(context);
        this.userManager = UserManager.getInstance(context);
        // Every row's thumbnail request goes through this one loader, which is fetched once here
        // rather than per row.
        this.mImageLoader = restClientManager.getImageLoaderWithTimeout();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;
        // A null convertView means the list has no row to recycle, so a new row is inflated and
        // its views are looked up.
        if (convertView == null) {
            view = inflater.get().inflate(R.layout.row_list_camera, null);
            // Create a new holder for this row
            holder = new ViewHolder();
            holder.cameraName = (TextView) view.findViewById(R.id.name);
            holder.cameraLocation = (TextView) view.findViewById(R.id.location);
            holder.thumbnailView = (NetworkImageView) view.findViewById(R.id.thumbnail);
            holder.thumbnailView.setDefaultImageResId(R.drawable.no_thumbnail_image);
            holder.thumbnailView.setErrorImageResId(R.drawable.no_thumbnail_image);

            holder.audioOutputEnabled = (ImageView) view.findViewById(R.id.audio_output_enabled);
            holder.audioInputEnabled = (ImageView) view.findViewById(R.id.audio_input_enabled);

            holder.outputEnabled = (ImageView) view.findViewById(R.id.output_enabled);
            holder.ptzEnabled = (ImageView) view.findViewById(R.id.ptz_enabled);
            holder.heatmapEnabled = (ImageView) view.findViewById(R.id.heatmap_enabled);
            holder.peopleCounterEnabled = (ImageView) view.findViewById(R.id.people_counter_enabled);

            // Storing the holder as the tag lets a recycled row skip the findViewById lookups
            // below.
            view.setTag(holder);
        } else {
            // Recycle existing holder
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        CameraTO camera = getItem(position);
        // The id is written on every bind, so a recycled holder always has the id of the camera it
        // now shows.
        holder.cameraId = camera.getCameraId();

        // For example, a server URL S and camera id 42 give S +
        // "/vms-api/v1/snapshots/thumbnail?cameraId=42".
        String cameraThumbnailURL = restClientManager.getServerURL()
                + "/vms-api/v1/snapshots/thumbnail?cameraId=" + holder.cameraId;

        holder.cameraName.setText(camera.getName());
        holder.cameraLocation.setText(camera.getLocation());

        // Only connected cameras get a thumbnail request; others show the default image. Both set
        // the name's color, as a recycled row may have shown the other kind.
        if (ConnectionStatus.CONNECTED.equals(camera.getStatus().getConnectionStatus())) {
            holder.thumbnailView.setImageUrl(cameraThumbnailURL, mImageLoader);
            holder.cameraName.setTextColor(getContext().getResources().getColor(android.R.color.black));
        } else {
            holder.thumbnailView.setImageUrl(null, mImageLoader);
            holder.cameraName.setTextColor(getContext().getResources().getColor(R.color.gray));
        }

        // For a user who may only view live video, this whole block is skipped and no icon
        // visibility is set here.
        if (!userManager.isUserLiveViewerOnly()) {
            holder.ptzEnabled.setVisibility(camera.isPtzCompatible() ? View.VISIBLE : View.GONE);

            holder.audioOutputEnabled.setVisibility(camera.isAudioOutputEnabled() ? View.VISIBLE : View.GONE);
            holder.audioInputEnabled.setVisibility(camera.isAudioInputEnabled() ? View.VISIBLE : View.GONE);

            // The output icon shows only when advanced settings exist and the output type is
            // PULSE_CLOSED or PULSE_OPEN; null settings or any other type hide it.
            holder.outputEnabled.setVisibility(camera.getCameraAdvanced() != null
                    && (OutputType.PULSE_CLOSED.equals(camera.getCameraAdvanced().getOutputType())
                    || OutputType.PULSE_OPEN.equals(camera.getCameraAdvanced().getOutputType())) ? View.VISIBLE : View.GONE);

            // Matches exact strings in the camera's application list, so getApplications() must
            // not return null here.
            holder.heatmapEnabled.setVisibility(camera.getApplications().contains("HEATMAP")
                    ? View.VISIBLE : View.GONE);
            holder.peopleCounterEnabled.setVisibility(camera.getApplications().contains("PEOPLE_COUNTER")
                    ? View.VISIBLE : View.GONE);

        }

        return view;
    }

    /**
     * This holder is used for caching views, to accelerate the scroll.
     */
    static class ViewHolder {

        TextView cameraName;
        TextView cameraLocation;
        /**
         * Id of the camera last bound to this row.
         */
        long cameraId;
        NetworkImageView thumbnailView;

        ImageView audioOutputEnabled;
        ImageView audioInputEnabled;

        ImageView outputEnabled;
        ImageView ptzEnabled;
        ImageView heatmapEnabled;
        ImageView peopleCounterEnabled;

    }
}
