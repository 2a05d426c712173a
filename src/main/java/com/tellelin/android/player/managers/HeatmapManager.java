/*
 * Drives the heatmap overlay for a player fragment. It fetches the camera's available time
 * windows, then builds a popup menu with one checkable entry per window after the entries inflated
 * from the heatmap menu. When a window is chosen, it asks the fragment to show an image fetched
 * from a history URL covering that window, ending at the current timeline time. crtItemCheckedIdx
 * ties the menu to the window list: item n maps to interval n-1, and 0 means off.
 * loadHeatmapIntervals must succeed before the menu or reload is used, because both read
 * crtIntervals.
 */
package com.tellelin.android.player.managers;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.responda113.android.R;
import com.tellelin.android.data.HeatmapIntervalsTO;
import com.tellelin.android.network.rest.RestClientManager;
import com.tellelin.android.network.rest.asynctasks.HeatmapWSAsyncTasks;
import com.tellelin.android.network.rest.responses.listeners.GetHeatmapIntervalsWSListener;
import com.tellelin.android.player.PlayerFragment;

import java.util.Date;

public class HeatmapManager implements PopupMenu.OnMenuItemClickListener, Response.ErrorListener, Response.Listener<Bitmap>, GetHeatmapIntervalsWSListener
{
	/*
	 * Variables
	 */

	private final static String TAG = HeatmapManager.class.getSimpleName();

	PlayerFragment playerFragment;

	private HeatmapWSAsyncTasks heatmapWSAsyncTasks;
	private RestClientManager restClientManager;

	private HeatmapIntervalsTO crtIntervals;

	private PopupMenu popupMenu;

	/**
	 * Used both as a menu position for getItem and as an added item's id, so the two must
	 * coincide. Position 0 is the inflated off entry, and positions 1 onward are the interval
	 * items with ids 1 onward.
	 */
	private int crtItemCheckedIdx;
	private long crtCameraId;

	/*
	 * Constructor
	 */

	public HeatmapManager(PlayerFragment playerFragment)
	{
		this.playerFragment = playerFragment;

		heatmapWSAsyncTasks = new HeatmapWSAsyncTasks(playerFragment.getActivity().getApplicationContext());
		restClientManager = RestClientManager.getInstance(playerFragment.getActivity().getApplicationContext());
	}

	/*
	 * Public methods
	 */

	public void loadHeatmapIntervals(long cameraId)
	{
		Log.d(TAG, "loadHeatmapIntervals for cameraId " + cameraId);

		crtCameraId = cameraId;

		heatmapWSAsyncTasks.getIntervals(cameraId, this);
	}

	/**
	 * Falls back to the wall clock when the fragment has no timeline time. An interval item must
	 * be checked, since index 0 would read interval -1.
	 */
	public void reloadHeatmapOverlay()
	{
		Date currentDate = playerFragment.getCurrentTimelineTime();
		if (currentDate == null)
		{
			currentDate = new Date();
		}

		loadHeatmapOverlay(currentDate);
	}

	/**
	 * Needs displayPopupMenu to have run first, because popupMenu is only created there.
	 */
	public void deactivateHeatmap()
	{
		popupMenu.getMenu().getItem(crtItemCheckedIdx).setChecked(false);

		crtItemCheckedIdx = 0;
		popupMenu.getMenu().getItem(crtItemCheckedIdx).setChecked(true);

		playerFragment.hideHeatmap();
	}

	/*
	 * Private methods
	 */

	private void loadHeatmapOverlay(Date currentTime)
	{
		Log.d(TAG, "loadHeatmapOverlay for cameraId " + crtCameraId);

		// the selected interval ends at the current time
		long beginDate = currentTime.getTime() - crtIntervals.getIntervalsInSeconds().get(crtItemCheckedIdx - 1) * 1000L;
		long endDate = currentTime.getTime();

		// Both dates are epoch milliseconds, and the camera id is the one stored by the last
		// loadHeatmapIntervals call.
		String url = String.format(restClientManager.getServerURL() + "/vms-api/app/v1/heatmap/history/%s?beginDate=%s&endDate=%s",
				crtCameraId, beginDate, endDate);

		Log.v(TAG, "url for getting history : " + url);

		// This manager is passed as both listeners, so results from this loader arrive in
		// onResponse or onErrorResponse.
		playerFragment.displayHeatmap(url, restClientManager.getImageLoader(this, this));
	}

	/*
	 * Access methods
	 */

	public void displayPopupMenu(View menuAnchor)
	{
		// The menu is built only once. Intervals loaded later for another camera do not change its
		// entries.
		if (popupMenu == null)
		{
			popupMenu = new PopupMenu(playerFragment.getActivity(), menuAnchor);
			popupMenu.getMenuInflater().inflate(R.menu.heatmap, popupMenu.getMenu());

			int itemId = 1;
			for (Long seconds : crtIntervals.getIntervalsInSeconds())
			{
				// Integer division truncates: 5400 s gives 1 hour, and 172800 s gives 48 hours,
				// which is shown as 2 days.
				long hours = (seconds / 60) / 60;

				String s;

				if (hours < 24)
				{
					if (hours == 1)
					{
						s = playerFragment.getString(R.string.heatmap_interval_hour);
					} else
					{
						s = String.format(playerFragment.getString(R.string.heatmap_interval_hours), hours);
					}
				} else
				{
					if (hours == 24)
					{
						s = playerFragment.getString(R.string.heatmap_interval_day);
					} else
					{
						// Days truncate too, so 36 hours is labelled as 1 day.
						s = String.format(playerFragment.getString(R.string.heatmap_interval_days), hours / 24);
					}
				}

				// Ids start at 1, so an item's interval index is its id minus 1.
				MenuItem item = popupMenu.getMenu().add(Menu.NONE, itemId, Menu.NONE, s);
				item.setCheckable(true);

				itemId++;
			}

			popupMenu.setOnMenuItemClickListener(this);

			// Whether the menu closes by a choice or by cancelling, the player is switched back to
			// full-screen mode.
			popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
				// change the full screen mode
				@Override
				public void onDismiss(PopupMenu menu)
				{
					playerFragment.getPlayerActivityCallback().modeFullScreen();
				}
			});
		}

		popupMenu.show();
	} // displayPopupMenu()

	/*
	 * Listeners methods
	 */

	@Override
	public boolean onMenuItemClick(MenuItem item)
	{
		// Unchecks the previous item by position before recording the new item's id.
		popupMenu.getMenu().getItem(crtItemCheckedIdx).setChecked(false);

		crtItemCheckedIdx = item.getItemId();
		item.setChecked(true);

		switch (item.getItemId())
		{
			// The inflated off entry has a resource id rather than a position, so the index is
			// reset to 0 by hand.
			case R.id.heatmap_item_disabled:
				crtItemCheckedIdx = 0;
				playerFragment.hideHeatmap();
				break;

			default:
				// Any added interval item reloads the overlay with its window.
				reloadHeatmapOverlay();
				break;
		}

		return true;
	} // onMenuItemClick()

	@Override
	public void onResponse(Bitmap response)
	{
		Log.d(TAG, "Heatmap overlay received");

		playerFragment.displayHeatmap(response);
	} // onResponse()

	@Override
	public void onErrorResponse(VolleyError error)
	{
		Log.d(TAG, "Heatmap overlay couldn't be loaded");

		// On a failed image load, the check returns to the off entry and the user is told the
		// heatmap is unavailable.
		popupMenu.getMenu().getItem(crtItemCheckedIdx).setChecked(false);
		popupMenu.getMenu().getItem(0).setChecked(true);

		crtItemCheckedIdx = 0;
		playerFragment.hideHeatmap();

		Toast.makeText(playerFragment.getActivity(), R.string.heatmap_unavailable, Toast.LENGTH_LONG).show();
	} // onErrorResponse()

	@Override
	public void onGetHeatmapIntervalsFailure()
	{

	}

	@Override
	public void onGetHeatmapIntervalsSuccesfully(@NonNull HeatmapIntervalsTO intervalsTO)
	{
		// Stores the windows that the menu and URL building read, then lets the fragment show the
		// heatmap icon.
		crtIntervals = intervalsTO;

		playerFragment.displayHeatmapIcon();
	}


}
