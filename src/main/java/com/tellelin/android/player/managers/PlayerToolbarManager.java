/*
 * Routes clicks from the player toolbar's image buttons to actions on the player fragment and on
 * its heatmap and people-counter managers. Each button's activated flag serves as its on/off
 * state, and its icon is swapped to match. Record clicks go to a record service, which answers
 * through handleRecordStart or handleRecordStop. A pending flag blocks new record clicks until
 * that answer arrives, and a weak reference keeps the pressed button for it. Output clicks start a
 * camera web-service task whose listener methods only toast, while a shared timer restores the
 * output button after five seconds.
 */
package com.tellelin.android.player.managers;

import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.responda113.android.R;
import com.tellelin.android.network.rest.asynctasks.CameraWSAsyncTasks;
import com.tellelin.android.network.rest.responses.listeners.ActivateOutputWSListener;
import com.tellelin.android.player.PlayerFragment;
import com.tellelin.android.player.RecordingServiceListener;
import com.tellelin.android.player.peopleCounter.PeopleCounterManager;
import com.tellelin.android.soap.service.RecordService;
import com.tellelin.android.soap.service.RecordServiceImpl;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class PlayerToolbarManager implements View.OnClickListener, ActivateOutputWSListener, RecordingServiceListener {
    private static final String TAG = PlayerToolbarManager.class.getSimpleName();

    PlayerFragment playerFragment;
    private RecordService recordService;

    /**
     * Set on each record click and by setIsRecording, then read back by the record callbacks;
     * being weak, it does not keep the view alive, so a late reply may find null.
     */
    private WeakReference<ImageButton> recordBtnRef;

    private HeatmapManager heatmapManager;
    private PeopleCounterManager peopleCounterManager;

    /**
     * True from a record request until a record callback clears it; while true, record clicks are
     * ignored, so a second start or stop is not sent before the first reply.
     */
    private boolean waitingOnRecordingServiceResponse;

    // One timer serves every output-button reset.
    private Timer timer;

    public PlayerToolbarManager(PlayerFragment playerFragment, HeatmapManager heatmapManager, PeopleCounterManager peopleCounterManager) {
        this.playerFragment = playerFragment;
        // The record service is built here rather than passed in, so every toolbar manager has its
        // own.
        this.recordService = new RecordServiceImpl();
        this.heatmapManager = heatmapManager;
        this.peopleCounterManager = peopleCounterManager;
    }

    @Override
    public void onClick(View btn) {
        // Every view wired to this listener must be an ImageButton, or the cast throws
        // ClassCastException.
        ImageButton imgBtn = (ImageButton) btn;

        switch (imgBtn.getId()) {
            // Both trigger-output ids share one action; an id not listed matches no case and the
            // click does nothing.
            case R.id.player_toolbar_trigger_output_btn:
            case R.id.ptt_trigger_output_btn:
                triggerOutput(imgBtn);
                break;
            case R.id.player_toolbar_people_counter_btn:
                showPeopleCounterPopup(imgBtn);
                break;
            case R.id.player_toolbar_heatmap_btn:
                showHeatmapPopup(imgBtn);
                break;
            case R.id.player_toolbar_mute_btn:
                toggleMuteBtn(imgBtn);
                break;
            case R.id.player_toolbar_ptz_btn:
                togglePtzBtn(imgBtn);
                break;
            case R.id.player_toolbar_record_btn:
                toggleRecordBtn(imgBtn);
                break;
            case R.id.player_toolbar_push_to_talk_btn:
                togglePushToTalk(imgBtn);
                break;
            case R.id.player_toolbar_close_btn:
                closeClicked(imgBtn);
                break;
        }
    }

    /**
     * Syncs the record button with a recording state learned elsewhere and stores it as the button
     * the record callbacks update: red icon when recording, white otherwise.
     */
    public void setIsRecording(ImageButton imgBtn, boolean isRecording) {
        recordBtnRef = new WeakReference<>(imgBtn);
        if (isRecording) {
            recordBtnRef.get().setActivated(true);
            recordBtnRef.get().setImageDrawable(playerFragment.getResources().getDrawable(R.drawable.ic_record_red));
        } else {
            recordBtnRef.get().setActivated(false);
            recordBtnRef.get().setImageDrawable(playerFragment.getResources().getDrawable(R.drawable.ic_record_white));
        }
    }

    /**
     * Activated means sound on, so an activated button mutes and an inactive one unmutes with
     * volume on.
     */
    private void toggleMuteBtn(ImageButton imgBtn) {
        if (imgBtn.isActivated()) {
            imgBtn.setActivated(false);
            imgBtn.setImageDrawable(playerFragment.getResources().getDrawable(R.drawable.ic_mute_off_white));

            // The value passed to the player is always the opposite of the button's new activated
            // state.
            playerFragment.togglePlayerVolume(true);
        } else {
            imgBtn.setActivated(true);
            imgBtn.setImageDrawable(playerFragment.getResources().getDrawable(R.drawable.ic_mute_on_white));

            playerFragment.togglePlayerVolume(false);
        }
    }

    private void togglePtzBtn(ImageButton imgBtn) {
        // Activated means PTZ gestures are on: turning off removes the fragment's gesture manager,
        // turning on adds it, each followed by a toast.
        if (imgBtn.isActivated()) {
            imgBtn.setActivated(false);
            imgBtn.setImageDrawable(playerFragment.getResources().getDrawable(R.drawable.ic_ptz_white));

            playerFragment.removePTZGestureManager();
            toaster(R.string.ptz_deactivated_msg);
        } else {
            imgBtn.setActivated(true);
            imgBtn.setImageDrawable(playerFragment.getResources().getDrawable(R.drawable.ic_ptz));

            playerFragment.addPTZGestureManager();
            toaster(R.string.ptz_activated_msg);
        }
    }

    private void toggleRecordBtn(ImageButton imgBtn) {
        // The button's current state picks stop or start, but the button itself changes only when
        // the reply reports success.
        if (!waitingOnRecordingServiceResponse) {
            waitingOnRecordingServiceResponse = true;
            recordBtnRef = new WeakReference<>(imgBtn);

            if (imgBtn.isActivated()) {
                recordService.stopRecording(playerFragment.getUserDTO(), playerFragment.getCamera(), this);
            } else {
                recordService.startRecording(playerFragment.getUserDTO(), playerFragment.getCamera(), this);
            }
        }
    }

    private void triggerOutput(final ImageButton imgBtn) {
        // An output button that is still activated ignores clicks, so each button sends at most
        // one request per five-second window.
        if (!imgBtn.isActivated()) {
            imgBtn.setActivated(true);
            imgBtn.setImageDrawable(playerFragment.getResources().getDrawable(R.drawable.ic_output));

            CameraWSAsyncTasks cameraWSAsyncTasks = new CameraWSAsyncTasks(playerFragment.getActivity());
            // The reply reaches onOutputActivatedSuccesfully or onOutputActivatedFailure; the
            // timed reset below runs whatever that reply says.
            cameraWSAsyncTasks.activateCameraOutput(playerFragment.getCamera().getCameraId(), this);

            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    // Timer tasks run on the timer's background thread, so the view update has to
                    // be posted to the UI thread. It goes through the button itself, which needs
                    // no player still open.
                    imgBtn.post(new Runnable() {
                        @Override
                        public void run() {
                            imgBtn.setImageDrawable(imgBtn.getResources().getDrawable(R.drawable.ic_output_white));
                            imgBtn.setActivated(false);
                        }
                    });
                }
            };

            // Created lazily on the first output click and then reused; a Timer owns one
            // background thread, so sharing it avoids a thread per click.
            if (timer == null) {
                timer = new Timer();
            }
            // Delay in milliseconds: a press at t=0 shows the active icon until the reset is
            // posted at about t=5 s.
            timer.schedule(timerTask, 5000);
        }
    }

    private void togglePushToTalk(ImageButton imageButton) {
        playerFragment.activatePushToTalk();
    }

    private void showHeatmapPopup(ImageButton imageButton) {
        heatmapManager.displayPopupMenu(imageButton);
    }

    private void showPeopleCounterPopup(ImageButton imageButton) {
        peopleCounterManager.displayPopupMenu(imageButton);
    }

    private void closeClicked(ImageButton imageButton) {
        // Only a visible close button ends push-to-talk; a hidden one leaves it running.
        if (imageButton.getVisibility() == View.VISIBLE) {
            playerFragment.deactivatePushToTalk();
        }
    }

    private void toaster(int textResId) {
        // A reply may come after the player is closed, with no activity left to show it.
        if (playerFragment.getActivity() != null) {
            Toast.makeText(playerFragment.getActivity(), textResId, Toast.LENGTH_LONG).show();
        }
    }

    private void toaster(String text) {
        Toast.makeText(playerFragment.getActivity(), text, Toast.LENGTH_LONG).show();
    }


    @Override
    public void onOutputActivatedSuccesfully() {
        // These toasts report just the web-service result; the output button's icon is reset by
        // the timer, not here.
        toaster(R.string.activate_output_successful_msg);
    }

    @Override
    public void onOutputActivatedFailure() {
        toaster(R.string.activate_output_failure_msg);
    }

    @Override
    public void handleRecordStart(boolean status) {
        // Cleared before the status check, so after a failed start the user can press record
        // again.
        waitingOnRecordingServiceResponse = false;
        if (status) {
            ImageButton recordBtn = recordBtnRef.get();
            // The pressed button is gone if the player's view was rebuilt meanwhile.
            if (recordBtn != null) {
                recordBtn.setActivated(true);
                recordBtn.setImageDrawable(recordBtn.getResources().getDrawable(R.drawable.ic_record_red));
            }
            // The toast shows even if the button is gone, and toaster itself skips it when the
            // fragment has no activity.
            toaster(R.string.recording_started);
        } else {
            toaster(R.string.recording_not_started);
        }
    }

    @Override
    public void handleRecordStop(boolean status) {
        // Mirrors handleRecordStart: clear the pending flag, then update the button only on
        // success.
        waitingOnRecordingServiceResponse = false;
        if (status) {
            ImageButton recordBtn = recordBtnRef.get();
            if (recordBtn != null) {
                recordBtn.setActivated(false);
                recordBtn.setImageDrawable(recordBtn.getResources().getDrawable(R.drawable.ic_record_white));
            }

            toaster(R.string.recording_stopped);
        } else {
            toaster(R.string.recording_not_stopped);
        }
    }
}
