/*
 * Static bridge that Unity code calls to drive a MicRecorder. The constructor stores
 * UnityPlayer.currentActivity and creates the MicRecorder in static fields, so an instance must be
 * constructed before any static method runs; otherwise the activity is null. Every static method
 * posts its work to the UI thread with runOnUiThread, so calls from the Unity thread return at
 * once and run later in posting order. When isDebug is set, each action also shows a short Toast
 * naming it.
 */
package com.lorvimex.androidplugin.audiorecorder;

import android.app.Activity;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

public class AudioRecorderPlugin {
    /**
     * Static, so all instances share one activity and one recorder; constructing again replaces
     * both.
     */
    private static Activity activity;
    private static MicRecorder micRecorder;
    /**
     * Starts true, so toasts show until SetDebug(0) is called.
     */
    private static boolean isDebug = true;

    public AudioRecorderPlugin() {
        activity = UnityPlayer.currentActivity;
        micRecorder = new MicRecorder(activity);
    }

    /**
     * Takes an int rather than a boolean. A value of 0 turns debug toasts off, and any other value
     * turns them on and shows a toast with that value. The flag changes on the UI thread, so calls
     * posted before it still see the old value.
     */
    public static void SetDebug(final int val){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(val==0){
                    isDebug = false;
                }else{
                    isDebug = true;
                    Toast.makeText(activity, "[AudioRecorderPlugin] enable debug "+val, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Sets the recorder's output file; it must run before loadRecordedAudio or startAudioRecord,
     * which both use that path.
     */
    public static void initAudioRecorder(final String outputPath,
                                         final String filename,
                                         final boolean usePersistentPath) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                micRecorder.initAudioRecorder(outputPath, filename, usePersistentPath);
                if(isDebug){
                    Toast.makeText(activity, "[AudioRecorderPlugin] initAudioRecorder outputPath "+
                            outputPath+
                            " filename "+
                            " "+
                            filename+
                            " usePersistentPath "+
                            usePersistentPath, Toast.LENGTH_SHORT).show();
                    Toast.makeText(activity, "[AudioRecorderPlugin] initAudioRecorder", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Builds a fresh SoundPool and queues the recorded file; playAudioRecord does nothing until
     * that load has completed.
     */
    public static void loadRecordedAudio() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                micRecorder.loadSoundPool();
                if(isDebug){
                    Toast.makeText(activity, "[AudioRecorderPlugin] loadRecordedAudio", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public static void pauseAudioRecordPlay() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isDebug){
                    Toast.makeText(activity, "[AudioRecorderPlugin] pause AudioRecord Play", Toast.LENGTH_SHORT).show();
                }
                micRecorder.pauseAudioRecordPlay();
            }
        });
    }

    /**
     * The pitch is passed on as the SoundPool playback rate, which MicRecorder caps below 2.0.
     */
    public static void playAudioRecord(final float pitch) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isDebug){
                    Toast.makeText(activity, "[AudioRecorderPlugin] play audio record, pitch: " + pitch,
                            Toast.LENGTH_SHORT).show();
                }
                micRecorder.playAudioRecord(pitch);
            }
        });
    }

    /**
     * Stops any recording and any playback in the MicRecorder; recording can be started again
     * afterwards with a new recorder.
     */
    public static void releaseAudio() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                micRecorder.releaseAudio();
                if(isDebug){
                    Toast.makeText(activity, "[AudioRecorderPlugin] releaseAudio", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public static void setVolume(final float volume) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isDebug){
                    Toast.makeText(activity, "[AudioRecorderPlugin] setVolume volume " + volume, Toast.LENGTH_SHORT).show();
                }
                micRecorder.setVolume(volume);
            }
        });
    }

    /**
     * MicRecorder ignores this while a recording is already running.
     */
    public static void startAudioRecord() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                micRecorder.startAudioRecord();
                if(isDebug){
                    Toast.makeText(activity, "[AudioRecorderPlugin] start audio recordin", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public static void stopAudioRecord() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isDebug){
                    Toast.makeText(activity, "[AudioRecorderPlugin] stop audio recording", Toast.LENGTH_SHORT).show();
                }
                micRecorder.stopAudioRecord();
            }
        });
    }

    /**
     * Stops the current stream and queues a reload of the file, so the next play starts from the
     * beginning once the reload has finished.
     */
    public static void stopAudioRecordPlay() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isDebug){
                    Toast.makeText(activity, "[AudioRecorderPlugin] stop audio record play", Toast.LENGTH_SHORT).show();
                }
                micRecorder.stopAudioRecordPlay();
            }
        });
    }

}
