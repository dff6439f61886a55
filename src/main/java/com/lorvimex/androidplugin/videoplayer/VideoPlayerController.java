/*
 * Drives a VideoView that plays a raw video resource from the app package. A view is attached by
 * init, setInitVideoView, setVideoView or setVideoViewAndPlay. playVideo then shows a loading
 * dialog and sets the video URI; once the media is prepared, it dismisses the dialog and seeks to
 * the stored position. pause and resume carry that position through a Bundle under "Position",
 * while startVideoPlayerIntent opens VideoPlayerActivity with a video name extra instead.
 */
package com.lorvimex.androidplugin.videoplayer;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.lorvimex.androidplugin.R;

public class VideoPlayerController {

    private VideoView myVideoView;
    /**
     * Milliseconds to seek to once the video is prepared: zero means start playing, and any other
     * value means stay paused there.
     */
    private int position = 0;
    private MediaController mediaControls;
    private ProgressDialog progressDialog;
    private int currentUrlId;
    private Activity activity;
    /**
     * Shared by init and setInitVideoView, so whichever runs first sets the view and controls, and
     * later calls of either do nothing.
     */
    private boolean hasInit = false;

    public VideoPlayerController(Activity activity) {
        this.activity = activity;
    }

    public void init() {
        if (!hasInit) {
            hasInit = true;
            if (mediaControls == null) {
                mediaControls = new MediaController(activity);
            }
            // Looks the view up by id in the activity's own content.
            myVideoView = (VideoView) activity.findViewById(R.id.video_view_pop_up);
        }
    }

    public void pause(Bundle savedInstanceState) {
        if (myVideoView != null) {
            // resume reads this back under the same key.
            savedInstanceState.putInt("Position", myVideoView.getCurrentPosition());
            myVideoView.pause();
        } else {
            System.out.println("[VideoPlayerController]: myVideoView is null");
        }
    }


    public void playVideo() {

        progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle("Loading Video");
        progressDialog.setMessage("please wait...");
        progressDialog.setCancelable(false);
        // The user cannot dismiss it; it stays up until onPrepared dismisses it.
        progressDialog.show();

        try {
            myVideoView.setMediaController(mediaControls);
            // A player started by startVideoPlayerIntent plays the raw video it names.
            String videoName = activity.getIntent().getStringExtra("videoName");
            // Without a name extra, a fixed id is used. Otherwise the name is looked up among this
            // package's raw resources, and getIdentifier yields 0 when nothing matches.
            int videoId = videoName == null ? 2131034114 : activity.getResources().getIdentifier(videoName, "raw", activity.getPackageName());
            myVideoView.setVideoURI(Uri.parse("android.resource://" + activity.getPackageName() + "/" + videoId));

        } catch (Exception e) {
            // A failure here is only logged, and the listener setup below still runs.
            Log.e("Error", "" + e.getMessage());
            e.printStackTrace();
        }
        if (myVideoView != null) {
            myVideoView.requestFocus();
            myVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    progressDialog.dismiss();
                    // The seek comes before start or pause, so a restored position takes effect
                    // when playback is first shown.
                    myVideoView.seekTo(position);
                    if (position == 0) {
                        myVideoView.start();
                    } else {
                        myVideoView.pause();
                    }
                }
            });
        } else {
            System.out.println("[VideoPlayerController]: myVideoView is null why play??????????????");
        }
    }

    public void resume(Bundle savedInstanceState) {
        if (myVideoView != null) {
            // getInt returns 0 when the key is absent, which makes the next prepared video start
            // from the beginning.
            position = savedInstanceState.getInt("Position");
            myVideoView.seekTo(position);
        } else {
            System.out.println("[VideoPlayerController]: myVideoView is null");
        }


    }

    public void setInitVideoView(VideoView videoView, Activity activity) {
        // Unlike init, this takes the view directly and builds the controls with the activity
        // passed in rather than the stored one.
        if (!hasInit) {
            hasInit = true;
            if (mediaControls == null) {
                mediaControls = new MediaController(activity);
            }
            myVideoView = videoView;
        }
    }

    public void setVideoView(VideoView videoView) {
        // Not guarded by hasInit, so it can replace the view at any time; the media controls stay
        // as they were.
        myVideoView = videoView;
    }

    public void setVideoViewAndPlay(Dialog dialog) {
        // The dialog's content must contain a FrameLayout with id popup that holds the video view.
        FrameLayout popUpLayout = (FrameLayout) dialog.findViewById(R.id.popup);
        myVideoView = (VideoView) popUpLayout.findViewById(R.id.video_view_pop_up);
        playVideo();
    }

    public void startVideoPlayerIntent(String videoName) {

        Intent i = new Intent(activity, VideoPlayerActivity.class);
        // The new activity's controller reads this extra in playVideo to choose the raw resource.
        i.putExtra("videoName", videoName);
        activity.startActivity(i);
    }
}
