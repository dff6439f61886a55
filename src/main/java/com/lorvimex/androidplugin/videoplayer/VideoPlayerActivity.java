/*
 * An Activity that builds its layout in code and plays a video through a VideoPlayerController.
 * onCreate builds a black vertical LinearLayout holding an end-aligned close button followed by a
 * VideoView whose minimum size is nine tenths of the visible window frame. It then hands the view
 * to the controller and starts playback. On save, the playback position goes into the
 * instance-state Bundle, and on restore it is read back so the recreated activity can seek to
 * where it was.
 */
package com.lorvimex.androidplugin.videoplayer;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.lorvimex.androidplugin.utils.Utils;

public class VideoPlayerActivity extends Activity {

    private VideoPlayerController videoPlayerController;
    private VideoView videoView;
    private LinearLayout.LayoutParams videoViewLp;
    private Utils utils;
    private LinearLayout linLayout;

    private void CreateLayout() {
        linLayout = new LinearLayout(this);
        linLayout.setBackgroundColor(Color.BLACK);
        linLayout.setOrientation(LinearLayout.VERTICAL);

        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.setContentView(linLayout, lp);

        LinearLayout.LayoutParams buttonLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // END gravity moves the button to the trailing edge of the vertical layout.
        buttonLp.gravity = Gravity.END;
        buttonLp.setMargins(0, 0, 0, 0);

        Button closeMe = new Button(this);
        // These minimums are raw pixels, not density-independent units.
        closeMe.setMinHeight(48);
        closeMe.setMinimumWidth(64);
        closeMe.setPadding(0, 0, 0, 0);
        closeMe.setText("CloseMe");
        closeMe.setTextColor(Color.WHITE);
        // The single-argument setTextSize is in scaled pixels.
        closeMe.setTextSize(15);
        linLayout.addView(closeMe, buttonLp);

        closeMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println(" dissmiss now!!!!!!!!!!!!!!!! ");
                finish();
            }
        });

        videoViewLp = null;

        // Only portrait and landscape assign videoViewLp, and the calls below need it non-null.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait fills the height and wraps the width; landscape below does the reverse.
            videoViewLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
        }
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            videoViewLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
        }

        Rect rectangle = new Rect();
        Window window = getWindow();

        // Fills rectangle with the visible part of the window, which sets the video's minimum size
        // below, e.g. a 1080x1920 frame gives minimums of 972x1728.
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);

        videoViewLp.setMargins(0, 0, 0, 0);
        videoViewLp.gravity = Gravity.CENTER;
        videoView = new VideoView(this);
        videoView.setPadding(0, 0, 0, 0);
        videoView.setMinimumWidth((int) (rectangle.width() * 0.9f));
        videoView.setMinimumHeight((int) (rectangle.height() * 0.9f));
        linLayout.addView(videoView, videoViewLp);

        // The view must be handed over before playVideo, which uses it and the media controls that
        // setInitVideoView creates on its first call.
        videoPlayerController = new VideoPlayerController(this);
        videoPlayerController.setInitVideoView(videoView, this);
        videoPlayerController.playVideo();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CreateLayout();

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Always call the superclass to restore the view hierarchy
        super.onRestoreInstanceState(savedInstanceState);
        // This runs after onCreate, so the controller already exists. It reads back the position
        // saved on save and seeks there, and a non-zero position then makes the prepared video
        // pause at that point instead of starting.
        videoPlayerController.resume(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(savedInstanceState);
        // Stores the current position under "Position" and pauses playback.
        videoPlayerController.pause(savedInstanceState);
    }
}
