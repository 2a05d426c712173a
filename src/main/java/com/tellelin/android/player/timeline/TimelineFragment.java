package com.tellelin.android.player.timeline;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.responda113.android.R;
import com.tellelin.android.player.managers.TimerManager;
import com.tellelin.android.player.managers.VPAudioManager;

import java.util.Date;

/**
 * A {@link Fragment} subclass that's used to keep the functionality of a player timeline.
 * Activities that contain this fragment must implement the
 * {@link OnTimelineInteractionListener} interface
 * to handle interaction events.
 * Use the {@link TimelineFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class TimelineFragment extends Fragment implements SeekBar.OnSeekBarChangeListener{

    /**
     * Argument key; newInstance and onCreate must use the same string.
     */
    private static final String START_LIVE_PARAM = "startLive";


    // Booleans
    private boolean mStartLiveParam;

    // UI components
    private SeekBar seekBar;

    private RelativeLayout timelineStaticContentLayout;

    private RelativeLayout timelineDynamicContentLayout;

    private TextView crtTimeTextView;

    private ToggleButton goLiveBtn;

    private FloatingActionButton playPausBtn;

    private OnTimelineInteractionListener mListener;
    private TimerManager timerManager;
    private VPAudioManager audioManager;

    public TimelineFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param startLive Whether the timeline should start the live player or will start the playback player.
     * @return A new instance of fragment TimelineFragment.
     */
    public static TimelineFragment newInstance(boolean startLive) {
        TimelineFragment fragment = new TimelineFragment();
        Bundle args = new Bundle();
        args.putBoolean(START_LIVE_PARAM, startLive);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag stays false if the fragment was created without newInstance.
        if (getArguments() != null) {
            mStartLiveParam = getArguments().getBoolean(START_LIVE_PARAM);
        }
        // This needs an attached activity, which is guaranteed in onCreate because onAttach runs
        // first.
        audioManager = VPAudioManager.getInstance(getActivity().getApplicationContext());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_timeline2, container, false);

        // Init SeekBar
        this.seekBar = (SeekBar) view.findViewById(R.id.seek_bar);
        // The fragment receives the seek callbacks through its OnSeekBarChangeListener methods
        // below.
        this.seekBar.setOnSeekBarChangeListener(this);

        // Init the static overlay layout
        this.timelineStaticContentLayout = (RelativeLayout) view.findViewById(R.id.timeline_static_overlay);

        this.timelineDynamicContentLayout = (RelativeLayout) view.findViewById(R.id.timeline_content_layout);

        this.crtTimeTextView = (TextView) view.findViewById(R.id.timeline_crt_time_text_view);

        this.playPausBtn = (FloatingActionButton) view.findViewById(R.id.play_pause_btn);

        this.playPausBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        this.goLiveBtn = (ToggleButton) view.findViewById(R.id.go_live_BT);
        this.goLiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This fails fast at attach time, so mListener is non-null between onAttach and onDetach.
        if (context instanceof OnTimelineInteractionListener) {
            mListener = (OnTimelineInteractionListener) context;
        } else {
            // The message names the listener type differently from the interface this check
            // requires.
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Releasing the reference avoids holding the activity after detach; callers must
        // null-check after this point.
        mListener = null;
    }


    // implements OnSeekBarChangeListener
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnTimelineInteractionListener {

        void onStartPressed(Date selectedTime);

        void onPausePressed(Date selectedTime);

        void seekToLive();

        void seekTo(Date selectedTime);
    }
}
