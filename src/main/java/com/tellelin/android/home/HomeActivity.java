package com.tellelin.android.home;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.responda113.android.R;
import com.tellelin.android.csts.Csts;
import com.tellelin.android.data.CameraTO;
import com.tellelin.android.data.RecordDTO;
import com.tellelin.android.filters.FilterActivity;
import com.tellelin.android.filters.FilterManager;
import com.tellelin.android.login.UserChangedListener;
import com.tellelin.android.login.UserManager;
import com.tellelin.android.notifications.GCMCallback;
import com.tellelin.android.notifications.GCMHelper;
import com.tellelin.android.notifications.GcmIntentService;
import com.tellelin.android.player.PlayerActivity;
import com.tellelin.android.player.PlayerFragment;
import com.tellelin.android.push.PushManager;
import com.tellelin.android.settings.SettingsActivity;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Home activity containing the UI of the Home Section :
 * Displays the CameraListFragment and, according to the user roles, the RecordListFragment (with 2 tabs).
 * Also propose the navigation to the Filter screen and the Settings screen.
 */
public class HomeActivity extends AppCompatActivity implements
        FilterManager.FilterInitListener,
        CameraListFragment.CameraListFragmentListener,
        RecordListFragment.RecordListFragmentListener,
        UserChangedListener,
        GCMCallback {

    public static final String TAG_LOGS = HomeActivity.class.getSimpleName();

    private PushManager pushManager;
    UserManager userManager;
    FilterManager filterManager;

    private SectionsPagerAdapter mSectionsPagerAdapter;
    private TabLayout mTabLayout;
    ViewPager mViewPager;

    private LinearLayout mLayout;

    // CameraListFragment instance of the HomeActivity : Used to activate the CameraList if it is not done yet
    CameraListFragment cameraListFragment;

    // RecordListFragment instance of the HomeActivity : Used to activate the RecordtList if it is not done yet
    RecordListFragment recordListFragment;
    // Snackbar to be dismissed onPause() : Can be a filter msg, a list empty msg or a permission denied msg
    Snackbar currentSnackbar;
    // Selected Tab can be 0 (camera) or 1 (record) but default is 0 : used to decide which list to call with updated filter
    int selectedTab = 0;

    // Cleared when the player is launched, set again when returning from it
    private boolean isSafeToStartPlayer = true;

    // Store the cameraId retrieved from push notification in case it comes when the app is not in Memory (Not on Resume State)
    private long pendingNotifCameraId;
    private long pendingNotifDate;
    // Flag to be set and verified each time the onResume() is called in order not to do duplicate operations on the Intent (for Player launch and otherwise)
    private boolean isNotificationPending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG_LOGS, "onCreate");

        // The saved state is not passed on, so the fragments are not restored by the system
        super.onCreate(null);
        setContentView(R.layout.activity_home);
        mLayout = (LinearLayout) findViewById(R.id.container);

        userManager = UserManager.getInstance(getApplicationContext());
        pushManager = PushManager.getInstance(getApplicationContext());
        filterManager = FilterManager.getInstance(getApplicationContext());

        // Handle Intent coming from Notification
        Bundle extras = getIntent().getExtras();
        // A notification launch logs in for the notification first, then records the camera and
        // date so onResume can open the player once the activity is visible.
        if (extras != null && extras.getBoolean(GcmIntentService.IS_PUSH_NOTIFICATION)) {
            userManager.loginForNotification();
            handleIntentForNotification(extras);
		}

        userManager.retrieveCurrentUser(getApplicationContext(), this);
        GCMHelper.registerInBackground(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            if (getResources().getBoolean(R.bool.wl_using_full_actionbar_background)) {
                /* Empty title to keep logo over header */
                getSupportActionBar().setTitle("");
                getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_background));
            } else {
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setIcon(R.mipmap.ic_launcher_bar);
            }
        }

        mSectionsPagerAdapter = new SectionsPagerAdapter(getFragmentManager());
        mViewPager = (ViewPager) findViewById(R.id.homeViewPager);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        mTabLayout = (TabLayout) findViewById(R.id.homeTabLayout);
        mTabLayout.setupWithViewPager(mViewPager, false);
        mTabLayout.getTabAt(0).setIcon(R.drawable.camera_tab);
        // The record tab only exists when the user is neither live viewer only nor VSP admin only
        if (!userManager.isUserLiveViewerOnly() && !userManager.isUserVSPAdminOnly()) {
            mTabLayout.getTabAt(1).setIcon(R.drawable.record_tab);
        }

        if (!userManager.isUserLiveViewerOnly() && !userManager.isUserVSPAdminOnly()) {
            mTabLayout.setVisibility(View.VISIBLE);
        } else mTabLayout.setVisibility(View.GONE);

        mSectionsPagerAdapter.notifyDataSetChanged();

        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mViewPager.setCurrentItem(tab.getPosition());
                if (currentSnackbar != null) {
                    currentSnackbar.dismiss();
                }
                selectedTab = tab.getPosition();
                if (selectedTab == 0) {
                    if (cameraListFragment != null && !cameraListFragment.isListDisplayed()) {
                        setupCameraListFragment(filterManager.getFilteredGroups());
                    }
                    if (recordListFragment != null) recordListFragment.cancelAsynkTasks();
                } else {
                    if (recordListFragment != null && !recordListFragment.isListDisplayed()) {
                        setupRecordListFragment(filterManager.getFilteredGroups());
                    }
                    if (cameraListFragment != null) cameraListFragment.cancelAsynkTasks();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle extras = intent.getExtras();

        if (extras != null && extras.getBoolean(GcmIntentService.IS_PUSH_NOTIFICATION)) {
            handleIntentForNotification(extras);
        }
    }

    @Override
    protected void onResume() {
        Log.d(TAG_LOGS, "onResume");
        super.onResume();

        // Take care of the launching Player Activity to start as soon as possible when the app is already running
        if (isNotificationPending) {
            // The extras default to -1 when missing, so a notification without a camera id or
            // event date falls back to refreshing the current list instead of opening the player.
            if (pendingNotifCameraId > 0 && pendingNotifDate > 0) {
                activatePlayerFragmentFromNotification();
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // The event date in milliseconds doubles as the notification id; the cast keeps
                // only its low 32 bits, so the notification must have been posted with the same
                // truncated value.
                notificationManager.cancel((int) pendingNotifDate); // Cancel Notification
            } else setupCurrentListFragment(filterManager.getFilteredGroups());
        }

        String namedFilter = filterManager.getSelectedCustomerName();
        if (namedFilter != null) {
            currentSnackbar = Snackbar.make(mLayout, String.format(getString(R.string.list_filtered_by_customer), namedFilter), Snackbar.LENGTH_LONG);
            currentSnackbar.show();
        }
    }

    @Override
    protected void onPause() {
        Log.d(TAG_LOGS, "onPause");
        super.onPause();

        if (currentSnackbar != null) {
            if (currentSnackbar.isShownOrQueued()) currentSnackbar.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 100 : back from the filter screen, 101 : back from the player
        if (resultCode == RESULT_OK && requestCode == 100) {
            setupCameraListFragment(filterManager.getFilteredGroups());
            setupRecordListFragment(filterManager.getFilteredGroups());
        }

        // Result code 2 from the player means another notification arrived while it was open; the
        // player flag is set again and any pending notification is replayed.
        if (resultCode == 2 && requestCode == 101) {
            isSafeToStartPlayer = true;
            activatePlayerFragmentFromNotification();
        }
    }

    // Creates the Options Menu on top
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_filter) {
            Intent i = new Intent(this, FilterActivity.class);
            startActivityForResult(i, 100);
            return true;
        }

        if (id == R.id.action_settings) {
            Intent i = new Intent(this, SettingsActivity.class);
            startActivity(i);
            return true;
        }

        return false;
    }

    /**
     * The flag is cleared before the player starts and only set again when the player returns with
     * result code 2.
     */
    final void launchPlayerActivity(Intent i) {
        isSafeToStartPlayer = false;
        startActivityForResult(i, 101);
    }

    /**
     * Tab 0 is the camera list and every other value the record list, matching the pager order in
     * SectionsPagerAdapter.
     */
    private void setupCurrentListFragment(List<Long> groups) {
        if (selectedTab == 0) setupCameraListFragment(groups);
        else setupRecordListFragment(groups);
    }

    /**
     * Reuses the instance the pager already holds when there is one, so the list shown and the
     * list initialised are the same object.
     */
    final void setupCameraListFragment(List<Long> groups) {
        if (cameraListFragment == null) {
            cameraListFragment = CameraListFragment.newInstance(this);
        }

        cameraListFragment.initFragment(groups);
    }

    final void setupRecordListFragment(List<Long> groups) {
        if (recordListFragment == null) {
            recordListFragment = RecordListFragment.newInstance(this);
        }

        recordListFragment.initFragment(groups);
    }

    // Handle the Intent that we get from Notification Sent
    private void handleIntentForNotification(Bundle extras) {
        // The flag makes onResume act on the intent only once;
        // activatePlayerFragmentFromNotification clears it whether or not the player was started.
        isNotificationPending = true;
        pendingNotifCameraId = extras.getLong(GcmIntentService.CAMERA_ID_KEY, -1);
        pendingNotifDate = extras.getLong(GcmIntentService.EVENT_DATE_MILLIS, -1);
        Log.d(TAG_LOGS, String.format("Pending Notification with cameraId : %s and date : %s", pendingNotifCameraId, pendingNotifDate));
    }

    private void activatePlayerFragmentFromNotification() {
        if (isNotificationPending) {
            Log.d(TAG_LOGS, "activatePlayerFragmentFromNotification white cameraId" + pendingNotifCameraId);
            final Intent i = new Intent(this, PlayerActivity.class);
            i.putExtra(GcmIntentService.IS_PUSH_NOTIFICATION, true);
            i.putExtra(PlayerActivity.BUNDLE_TAG_CAMERA_ID, pendingNotifCameraId);
            i.putExtra(GcmIntentService.EVENT_DATE_MILLIS, pendingNotifDate);
            i.putExtra(PlayerActivity.BUNDLE_TAG_MEDIATYPE, Csts.MediaType.EVENT);
            i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

            // The launch runs 500 ms later on a Timer thread rather than the main thread; a new
            // Timer is created for each notification.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    launchPlayerActivity(i);
                }
            }, 500L);
        }

        // Cleared even when nothing was pending, so repeated onResume calls never relaunch the
        // player for the same intent.
        isNotificationPending = false;
    }

    /**
     * Called from the CameraListFragment.CameraListFragmentListener when user clicks on a camera.
     *
     * @param selectedCamera The camera that triggered the listener to be fired (selected by user)
     */
    @Override
    public void onCameraSelected(CameraTO selectedCamera) {

        // A VSP admin only user may list cameras but not view images, so the snackbar stays until
        // dismissed, on tab change or in onPause.
        if (userManager.isUserVSPAdminOnly()) {
            currentSnackbar = Snackbar.make(mLayout, R.string.no_rights_for_viewing_images, Snackbar.LENGTH_INDEFINITE);
            currentSnackbar.show();

        } else {

            PlayerFragment playerFragment = (PlayerFragment) getFragmentManager().findFragmentById(R.id.playerFragment);
            // A player fragment in the current layout, as on tablets, is reused in place;
            // otherwise a standalone PlayerActivity is started.
            if (playerFragment != null && playerFragment.isInLayout()) {
                playerFragment.initializePlayer(selectedCamera.getCameraId());
            } else {
                Intent i = new Intent(this, PlayerActivity.class);

                // Specific to Camera selection to be sent to the Player to request stream
                i.putExtra(PlayerActivity.BUNDLE_TAG_CAMERA_ID, selectedCamera.getCameraId());
                // Extra will be used by the PlayerActivity to know which logic to implement
                i.putExtra(PlayerActivity.BUNDLE_TAG_MEDIATYPE, Csts.MediaType.CAMERA);
                i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                launchPlayerActivity(i);
            }
        }
    }

    /**
     * Called when a list is empty to display a message.
     * Check if a filter was selected or not to adapt the message accordingly
     *
     * @param msgId String resource id of the message to display
     */
    @Override
    public void onListEmpty(int msgId) {
        Log.d(TAG_LOGS, "onListEmpty");

        // The message is shown only when it belongs to the selected tab, so an empty result
        // arriving late from the hidden tab's list is ignored.
        if ((mTabLayout.getSelectedTabPosition() == 0 && msgId == R.string.camera_list_empty_with_filter) ||
                mTabLayout.getSelectedTabPosition() == 1 && msgId == R.string.record_list_empty_with_filter) {
            // With a filter active the empty message offers a shortcut to the filter screen using
            // the same request code 100 as the menu action.
            currentSnackbar = Snackbar.make(mLayout, msgId, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.open_filter, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(HomeActivity.this, FilterActivity.class);
                            startActivityForResult(i, 100);
                        }
                    });
            currentSnackbar.show();
        } else if ((mTabLayout.getSelectedTabPosition() == 0 && msgId == R.string.camera_list_empty) ||
                mTabLayout.getSelectedTabPosition() == 1 && msgId == R.string.record_list_empty) {
            currentSnackbar = Snackbar.make(mLayout, msgId, Snackbar.LENGTH_INDEFINITE);
            currentSnackbar.show();
        }
    }

    /**
     * Called from the RecordListFragment.RecordListFragmentListener when user clicks on a record.
     * If current Layout is Tablet-like with a Player Fragment we send the RecordDTO.
     * If current Layout is Phone-like with a standalone Player Activity we send the RecordDTO as Extra
     * so that it gets it through OnCreate()
     *
     * @param recordDTO The RecordDTO that triggered the listener to be fired (selected by user)
     */
    @Override
    public void onRecordSelected(RecordDTO recordDTO) {
        PlayerFragment playerFragment = (PlayerFragment) getFragmentManager().findFragmentById(R.id.playerFragment);
        if (playerFragment != null && playerFragment.isInLayout()) {
            playerFragment.initializePlayer(recordDTO);
        } else {
            Intent i = new Intent(this, PlayerActivity.class);

            i.putExtra(PlayerActivity.BUNDLE_TAG_RECORDDTO, recordDTO);
            i.putExtra(PlayerActivity.BUNDLE_TAG_MEDIATYPE, Csts.MediaType.RECORD);

            i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

            launchPlayerActivity(i);
        }
    }

    @Override
    public void sendRegistrationIdToBackend(String registrationId) {
        // A null registration id is ignored and never sent to the push backend.
        if (registrationId != null) {
            pushManager.registerForPush(userManager.getCurrentUser(), registrationId, null);
        }
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * The list fragments are retained by the activity so that the pager
         * and the activity always work on the same instances.
         */
        @Override
        public Fragment getItem(int position) {
            // The pager and the activity share the same fragment fields, so whichever creates a
            // list first is the one both use.
            switch (position) {
                case 0:
                    if (cameraListFragment == null)
                        cameraListFragment = CameraListFragment.newInstance(HomeActivity.this);
                    return cameraListFragment;
                case 1:
                    if (recordListFragment == null)
                        recordListFragment = RecordListFragment.newInstance(HomeActivity.this);
                    return recordListFragment;
                default:
                    // Positions beyond getCount are never requested by the pager; the blank
                    // fragment only satisfies the non-null return.
                    return new Fragment();
            }
        }

        @Override
        public int getCount() {
            // Two pages for full users, one page (cameras only) for live viewer only or VSP admin
            // only users; this must match the tab visibility set in onCreate and
            // onUserInfoUpdated.
            return !userManager.isUserLiveViewerOnly() && !userManager.isUserVSPAdminOnly() ? 2 : 1;
        }
    }

    /**
     * Called when the current user info has been retrieved : updates the tabs and the lists.
     */
    @Override
    public void onUserInfoUpdated() {
        Log.d(TAG_LOGS, "HomeActivity was notified that the current user was changed");
        if (!userManager.isUserLiveViewerOnly() && !userManager.isUserVSPAdminOnly()) {
            mTabLayout.setVisibility(View.VISIBLE);
        } else mTabLayout.setVisibility(View.GONE);

        mSectionsPagerAdapter.notifyDataSetChanged();

        // A super operator with no customer selected (-1) gets a default filter first; the list is
        // then set up in onFilterInitiated instead of here.
        if (userManager.isUserInRoleSuperOperator() &&
                filterManager.getSelectedCustomerId() == -1L) {
            filterManager.initFilterForSuperOperator(userManager.getCurrentUser(), this);
        } else {
            setupCurrentListFragment(filterManager.getFilteredGroups());
        }
    }

    @Override
    public void onUserInfoUnavailable() {
        Log.d(TAG_LOGS, "HomeActivity can't retrieve the info of the user");
        Toast.makeText(this, R.string.logout_by_system, Toast.LENGTH_LONG).show();
        // Without user info the activity cannot decide which tabs to show, so the user is logged
        // out.
        userManager.logout();
    }

    @Override
    public void onFilterInitiated() {
        Log.d(TAG_LOGS, "onFilterInitiated");
        setupCurrentListFragment(filterManager.getFilteredGroups());

        String namedFilter = filterManager.getSelectedCustomerName();
        if (namedFilter != null) {
            currentSnackbar = Snackbar.make(mLayout, String.format(getString(R.string.list_filtered_by_customer), namedFilter), Snackbar.LENGTH_LONG);
            currentSnackbar.show();
        }
    }
}
