package com.tellelin.android.player.pushtotalk;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.tellelin.android.data.CameraTO;
import com.tellelin.android.login.UserManager;
import com.tellelin.android.network.rest.asynctasks.CameraWSAsyncTasks;
import com.tellelin.android.network.rest.responses.listeners.OutputURLWSListener;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Single shared push-to-talk engine: while the button is held, the microphone is streamed to the
 * camera's audio output (8 kHz mono 16-bit PCM, chunked HTTP POST).
 */
public class PushToTalkManager {
    private static final String TAG = PushToTalkManager.class.getSimpleName();

    private static final int SAMPLE_RATE = 8000;

    private static PushToTalkManager instance = null;

    private Context context;

    private CameraWSAsyncTasks cameraWSAsyncTasks;

    // Set while the button of the current press is held.
    private AtomicBoolean talking = new AtomicBoolean(false);

    private PushToTalkManager() {}

    /**
     * Only the context from the first call is kept.
     */
    public static PushToTalkManager getInstance(Context context) {
        if (instance == null) {
            instance = new PushToTalkManager();
            instance.context = context;
            instance.cameraWSAsyncTasks = new CameraWSAsyncTasks(context);
        }

        return instance;
    }

    /**
     * Asks the camera's audio output URL, then streams the microphone to it until closeAudioRecord.
     */
    public void init(CameraTO camera) {
        // Each press gets its own flag, and talking points to the latest one. A stream started for
        // an earlier press reads only its own flag, so a later press cannot revive it.
        final AtomicBoolean pressed = new AtomicBoolean(true);
        talking = pressed;
        cameraWSAsyncTasks.getAudioOutputURL(camera.getCameraId(), new OutputURLWSListener() {
            @Override
            public void onAudioOutputURLRetrievedSuccesfully(final String audioOutputURL) {
                // The button may have been released while the URL was asked.
                if (pressed.get()) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            streamAudio(audioOutputURL, pressed);
                        }
                    }).start();
                }
            }

            @Override
            public void onAudioOutputURLRetrievedFailure() {
                Log.w(TAG, "No audio output URL, nothing is sent");
            }
        });
    }

    /**
     * Stops the recording; the streaming thread then ends the request.
     */
    public void closeAudioRecord() {
        talking.set(false);
    }

    // Runs on its own thread: records and posts the audio while pressed is set.
    private void streamAudio(String audioOutputURL, AtomicBoolean pressed) {
        // At 8 kHz mono 16-bit, the stream is 16,000 bytes per second. Each read, and so each
        // chunk written, is at most bufferSize bytes.
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(audioOutputURL).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // 0 lets HttpURLConnection choose the chunk size. Chunked mode is needed because the
            // body length is unknown until the button is released.
            connection.setChunkedStreamingMode(0);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            connection.setRequestProperty("Authorization", UserManager.getInstance(context).getCurrentBasicAuthString());
            // Opening the output stream connects and sends the headers before recording starts.
            OutputStream out = connection.getOutputStream();

            byte[] buffer = new byte[bufferSize];
            audioRecord.startRecording();
            // read blocks until a buffer is filled, so the flag is checked about once per buffer.
            // A release during a read still sends that buffer.
            while (pressed.get()) {
                int read = audioRecord.read(buffer, 0, buffer.length);
                if (read > 0) {
                    out.write(buffer, 0, read);
                }
            }
            audioRecord.stop();
            out.close();
            // Waits for the server's reply after the chunked body ends; the code is only logged.
            Log.v(TAG, "Audio output answered " + connection.getResponseCode());
        } catch (IOException | IllegalStateException e) {
            // IllegalStateException: the microphone could not be opened (e.g. no permission).
            Log.e(TAG, "Audio couldn't be sent to " + audioOutputURL, e);
        } finally {
            // Runs on every path, including when the connection failed before recording started.
            audioRecord.release();
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
