/*
 * Shows one media item from the launching intent full-screen, using a RelativeLayout built in code
 * rather than from a layout resource. The intent's data URI is the media. Its MIME type picks the
 * view: an ImageView for images, otherwise a VideoView with playback controls that starts playing
 * at once.
 */
package com.torrorex.xcamera.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

public class ShowPhotoVideo extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Create the layout
        RelativeLayout layout = new RelativeLayout(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        // Get the URI from the intent
        Uri fileUrl = getIntent().getData();
        if ("image/*".equals(getIntent().getType()))
        {
            // Add a ImageView to the layout
            ImageView image = new ImageView(this);
            image.setImageURI(fileUrl);
            image.setLayoutParams(params);
            layout.addView(image);
        }
        else
        {
            // Add a VideoView to the layout
            MediaController mc = new MediaController(this);
            VideoView video = new VideoView(this);
            // The controller is anchored to the video view and drives it as its player, so the
            // on-screen controls control this video's playback.
            mc.setAnchorView(video);
            mc.setMediaPlayer(video);
            video.setMediaController(mc);
            video.setVideoURI(fileUrl);
            video.start();
            video.setLayoutParams(params);
            layout.addView(video);
        }

        // Show the layout in the activity
        setContentView(layout, params);
    }
}
