package com.tellelin.android.player.peopleCounter;

import android.support.annotation.NonNull;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.responda113.android.R;
import com.tellelin.android.data.PeopleCounterHistoryTO;
import com.tellelin.android.login.UserManager;
import com.tellelin.android.network.rest.asynctasks.PeopleCounterWSAsyncTasks;
import com.tellelin.android.network.rest.responses.listeners.GetPeopleCounterRealTimeWSListener;
import com.tellelin.android.player.PlayerFragment;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class PeopleCounterManager implements PopupMenu.OnMenuItemClickListener, GetPeopleCounterRealTimeWSListener {
    private static final String TAG = PeopleCounterManager.class.getSimpleName();
    public static final String PEOPLE_COUNTER_HISTOY_URI = "/vms-api/app/v1/peoplecounter/history";

    private static final long REAL_TIME_DATA_REFRESH = 10000;

    /**
     * Bucket size sent as resolutionMs: one hour (3,600,000 ms) for the daily view.
     */
    private static final long DAILY_RESOLUTION = 1000 * 60 * 60;
    /**
     * One day (86,400,000 ms) for the weekly view.
     */
    private static final long WEEKLY_RESOLUTION = 1000 * 60 * 60 * 24;

    PlayerFragment playerFragment;
    PeopleCounterWSAsyncTasks peopleCounterWSAsyncTasks;
    boolean isRealTimeRunning = false;
    // One timer serves every refresh, with the pending refresh task.
    private Timer timer;
    private TimerTask realTimeTimerTask;

    private UserManager userManager;

    long mCameraId;
    private String mPrimaryColor;
    private String mSecondaryColor;
    private long mTimeMs;
    private long mRefDate;

    private PopupMenu popupMenu;

    private int crtItemCheckedIdx;

    public PeopleCounterManager(PlayerFragment playerFragment) {
        this.playerFragment = playerFragment;
        peopleCounterWSAsyncTasks = new PeopleCounterWSAsyncTasks(playerFragment.getActivity().getApplicationContext());
        userManager = UserManager.getInstance(playerFragment.getActivity().getApplicationContext());
        configureTintColors();
    }

    /**
     * Method responsible for inflating the people counter popup menu and setting the popup menu callbacks
     *
     * @param view on which view to anchor the popup menu
     */
    public void displayPopupMenu(View view) {
        // The menu is built once and anchored to the first view passed in. Later calls only show
        // it again.
        if (popupMenu == null) {
            popupMenu = new PopupMenu(playerFragment.getActivity(), view);
            popupMenu.getMenuInflater().inflate(R.menu.people_counter, popupMenu.getMenu());
            popupMenu.setOnMenuItemClickListener(this);
            popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
                @Override
                public void onDismiss(PopupMenu popupMenu) {
                    // Leaving the popup returns the player to full screen.
                    playerFragment.getPlayerActivityCallback().modeFullScreen();
                }
            });
        }

        popupMenu.show();
    }

    /**
     * Method responsible for loading the webview header url with the people counter data
     * People counter data are extracted from the corresponding variables
     */
    public void loadUrl() {
        // cameraId/{cameraId}/inColorHex/{}/outColorHex/{}/resolutionMs/{}/refDate/{}
        String url = String.format(
                userManager.getCurrentUser().getServer() + "/vms-webview/peopleCounterApp/index.html#/cameraId/%s/inColorHex/%s/outColorHex/%s/resolutionMs/%s/refDate/%s", mCameraId,
                                    mPrimaryColor, mSecondaryColor, mTimeMs, mRefDate);
        playerFragment.displayPeopleCounterWebview(url);
    }

    public void manageWebappError() {
        // Both branches index into menu items by position. This assumes item 0 is the disabled
        // entry and that the popupMenu has already been created by displayPopupMenu.
        popupMenu.getMenu().getItem(crtItemCheckedIdx).setChecked(false);
        crtItemCheckedIdx = 0;
        popupMenu.getMenu().getItem(crtItemCheckedIdx).setChecked(true);
        Toast.makeText(playerFragment.getActivity(), R.string.people_counter_err_msg, Toast.LENGTH_SHORT).show();
        playerFragment.hidePeopleCounterWebview();
    }

    /**
     * Method resposable for deactive the people counter header
     * After deactiving we reset the people counter state managers
     * and checks the "Disabled" popup menu item
     */
    public void deactivePeopleCounterWebview() {
        popupMenu.getMenu().getItem(crtItemCheckedIdx).setChecked(false);
        crtItemCheckedIdx = 0;
        popupMenu.getMenu().getItem(crtItemCheckedIdx).setChecked(true);

        playerFragment.hidePeopleCounterWebview();
    }

    /**
     * Method resposable for deactive the people counter LIVE view
     * After deactiving we reset the people counter state managers
     * and checks the "Disabled" popup menu item
     */
    public void deactivePeopleCounterLiveMode() {
        popupMenu.getMenu().getItem(crtItemCheckedIdx).setChecked(false);
        crtItemCheckedIdx = 0;
        popupMenu.getMenu().getItem(crtItemCheckedIdx).setChecked(true);

        playerFragment.hidePeopleCounterOverlay();
    }

    /**
     * Method responsible for determine the primary and secondary colors from the people counter header webview
     */
    private void configureTintColors() {
        int mPrimColor = playerFragment.getResources().getColor(R.color.color_primary);
        int mPrimColorDark = playerFragment.getResources().getColor(R.color.color_primary_dark);
        int mAccColor = playerFragment.getResources().getColor(R.color.color_accent);
        if (mPrimColor != mAccColor) {
            // Alpha is stripped and six uppercase hex digits are kept; for example 0xFF3F51B5
            // becomes "3F51B5". When accent equals primary, the dark primary is used so the in and
            // out colours differ.
            mPrimaryColor = String.format( "%06X", 0xFFFFFF & mPrimColor);
            mSecondaryColor = String.format( "%06X", 0xFFFFFF & mAccColor);
        } else {
            mPrimaryColor = String.format( "%06X", 0xFFFFFF & mPrimColor);
            mSecondaryColor = String.format( "%06X", 0xFFFFFF & mPrimColorDark);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Stops any live polling chain from the previous choice: its pending timer task is
        // cancelled.
        isRealTimeRunning = false;
        if (realTimeTimerTask != null) {
            realTimeTimerTask.cancel();
        }

        mCameraId = playerFragment.getCamera().getCameraId();
        Date currTimeline = playerFragment.getCurrentTimelineTime();
        // The current time is used when the player has no timeline position.
        mRefDate = currTimeline == null ? new Date().getTime() : currTimeline.getTime();

        popupMenu.getMenu().getItem(crtItemCheckedIdx).setChecked(false);
        item.setChecked(true);

        // handle menu item click
        switch (item.getItemId()) {
            case R.id.people_counter_disabled:
                // These indices must match the order of items in R.menu.people_counter.
                crtItemCheckedIdx = 0;
                playerFragment.hidePeopleCounterWebview();
                // also hide the overlay
                playerFragment.hidePeopleCounterOverlay();
                break;
            case R.id.people_counter_weekly:
                crtItemCheckedIdx = 1;
                mTimeMs = WEEKLY_RESOLUTION;
                loadUrl();
                break;
            case R.id.people_counter_daily:
                crtItemCheckedIdx = 2;
                mTimeMs = DAILY_RESOLUTION;
                loadUrl();
                break;
            case R.id.people_counter_live:
                crtItemCheckedIdx = 3;
                peopleCounterWSAsyncTasks.getRealTimeData(mCameraId, this);
                break;
        }
        return true;
    }

    @Override
    public void onGetRealTimeDataSuccesfully(@NonNull final PeopleCounterHistoryTO historyTO) {
        // The flag passed here is false on the first live result and true on refreshes.
        playerFragment.displayPeopleCounterOverlay(historyTO, isRealTimeRunning);
        isRealTimeRunning = true;

        // Live mode polls by chaining: each successful response schedules one more request after
        // 10 s. A failure ends the chain because the failure callback schedules nothing.
        realTimeTimerTask = new TimerTask() {
            @Override
            public void run() {
                if (isRealTimeRunning) {
                    peopleCounterWSAsyncTasks.getRealTimeData(mCameraId, PeopleCounterManager.this);
                }
            }
        };

        if (timer == null) {
            timer = new Timer();
        }
        timer.schedule(realTimeTimerTask, REAL_TIME_DATA_REFRESH);
    }

    /**
     * Ends the live polling for good, when the player is destroyed.
     */
    public void stopRealTimeData() {
        isRealTimeRunning = false;
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onGetRealTimeDataFailure() {
    }
}
