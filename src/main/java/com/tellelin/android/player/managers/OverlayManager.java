/*
 * Schedules timed overlays against the player's playback clock. setOverlaysToLoad supplies the
 * schedule, and loadNextOverlay fetches at most one overlay whose display window is near. Fetched
 * overlays wait in the display queue. updateOverlays, called with the current time, shows the head
 * of that queue once its window opens, then moves it to the hide queue and hides it after its
 * window closes. The fragment is held weakly, and UI calls are skipped once it is gone.
 */
package com.tellelin.android.player.managers;

import com.tellelin.android.data.OverlayTO;
import com.tellelin.android.network.rest.asynctasks.CameraWSAsyncTasks;
import com.tellelin.android.network.rest.responses.listeners.OverlayWSListener;
import com.tellelin.android.player.PlayerFragment;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class OverlayManager implements OverlayWSListener
{
	/*
	 * Variables
	 */

	private final static long DELTA_TIME_TO_LOAD_OVERLAY = 5000; // 5 seconds

	private WeakReference<PlayerFragment> playerFragmenRef;
	private CameraWSAsyncTasks restTasks;

	private List<OverlayTO> overlaysToLoad;
	private Queue<OverlayTO> overlayToDisplay;
	private Queue<OverlayTO> overlayToHide;

	/*
	 * Constructor
	 */

	public OverlayManager(PlayerFragment playerFragment)
	{
		playerFragmenRef = new WeakReference<PlayerFragment>(playerFragment);
		restTasks = new CameraWSAsyncTasks(playerFragment.getActivity());

		overlaysToLoad = new LinkedList<OverlayTO>();
		overlayToDisplay = new ConcurrentLinkedQueue<OverlayTO>();
		overlayToHide = new ConcurrentLinkedQueue<OverlayTO>();
	} // OverlayManager()

	public void resetOverlays()
	{
		overlayToDisplay.clear();
		overlayToHide.clear();

		PlayerFragment playerFragment = playerFragmenRef.get();
		if (playerFragment != null)
		{
			playerFragment.hideOverlay();
		}
	} // resetOverlays()

	/*
	 * Access methods
	 */

	public void setOverlaysToLoad(List<OverlayTO> overlays)
	{
		// Replaces the schedule and drops anything queued from the old one. Unlike resetOverlays,
		// it leaves the overlay currently on screen visible.
		overlaysToLoad = overlays;

		overlayToDisplay.clear();
		overlayToHide.clear();
	} // setOverlaysToLoad()

	public void loadNextOverlay(long currentTime)
	{
		for (OverlayTO overlayTO : overlaysToLoad)
		{
			// Example: an overlay at 60,000 ms with a 2,000 ms before-window stops the scan while
			// the time is at most 53,000. Because the scan stops at the first entry not yet near,
			// the list must be in start order for later entries to be reached.
			if (currentTime <= overlayTO.getOverlayDate() - overlayTO.getBeforeDateMs() - DELTA_TIME_TO_LOAD_OVERLAY)
			{
				break;
			}

			// Entries whose date has passed are skipped. This check only looks at the display
			// queue, so an overlay already moved to the hide queue can be fetched again before its
			// date.
			if (currentTime < overlayTO.getOverlayDate() && !isOverlayAlreadyLoaded(overlayTO.getOverlayId()))
			{
				restTasks.getOverlayById(overlayTO.getOverlayId(), this);
				break;
			}
		}
	} // loadNextOverlay()

	public void updateOverlays(long currentTime)
	{
		PlayerFragment playerFragment = playerFragmenRef.get();
		if (playerFragment != null)
		{
			OverlayTO overlayToHideTmp = overlayToHide.peek();
			if (overlayToHideTmp != null)
			{
				// Only the head is checked, so at most one overlay is hidden per call. Example:
				// date 60,000 with a 3,000 ms after-window hides at the first update past 63,000.
				if (currentTime > overlayToHideTmp.getOverlayDate() + overlayToHideTmp.getAfterDateMs())
				{
					overlayToHideTmp = overlayToHide.poll(); // the overlay has expired so poll it from the queue
					playerFragment.hideOverlay();
				}
			}

			OverlayTO overlayToDisplayTmp = overlayToDisplay.peek();
			if (overlayToDisplayTmp != null)
			{
				// Display starts at the date minus the before-window. Overlays leave the queue in
				// arrival order.
				if (currentTime >= overlayToDisplayTmp.getOverlayDate() - overlayToDisplayTmp.getBeforeDateMs())
				{
					// Waits while a copy with the same id is still on screen in the hide queue.
					if (!isOverlayAlreadyLoadedForDisplaying(overlayToDisplayTmp.getOverlayId()))
					{
						overlayToDisplayTmp = overlayToDisplay.poll(); // the overlay is valid so poll it from the queue
						// A duplicate copy gets here once its original expired; an expired one is not shown.
						if (currentTime <= overlayToDisplayTmp.getOverlayDate() + overlayToDisplayTmp.getAfterDateMs())
						{
							playerFragment.displayOverlay(overlayToDisplayTmp);

							overlayToHide.add(overlayToDisplayTmp);
						}
					}
				}
			}
		}
	} // updateOverlays()

	/*
	 * Private methods
	 */

	private boolean isOverlayAlreadyLoaded(final long overlayId)
	{
		for (OverlayTO overlayTO : overlayToDisplay)
		{
			if (overlayTO.getOverlayId() == overlayId)
			{
				return true;
			}
		}

		return false;
	} // isOverlayAlreadyLoaded()

	private boolean isOverlayAlreadyLoadedForDisplaying(final long overlayId)
	{
		for (OverlayTO overlayTO : overlayToHide)
		{
			if (overlayTO.getOverlayId() == overlayId)
			{
				return true;
			}
		}

		return false;
	} // isOverlayAlreadyLoadedForDisplaying()

	/*
	 * Listener methods
	 */

	@Override
	public void onGetOverlayFailure()
	{
	} // onGetOverlayFailure()

	@Override
	public void onGetOverlaySuccesfully(OverlayTO overlayTO)
	{
		// Arrival order here decides display order in updateOverlays.
		overlayToDisplay.add(overlayTO);
	} // onGetOverlaySuccesfully()

} // end of OverlayManager class
