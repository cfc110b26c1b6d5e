/*
 * Plays the bundled introduction clip from raw resources with standard media controls, and closes
 * itself when playback completes.
 */
package com.renberio.symago;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

public class MainVideoPlayer extends BaseActivity {
    VideoView mVideoView;

    MediaController mController;

    @Override

    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.introduce);

        mVideoView = (VideoView) findViewById(R.id.introduce_view);

        mController = new MediaController(this);

        // An android.resource URI built from the package name and the integer resource id lets
        // VideoView stream the clip from the app package.
        String uriPath = "android.resource://" + getPackageName() + "/" + R.raw.introduce;

        mVideoView.setVideoURI(Uri.parse(uriPath));

        mVideoView.setMediaController(mController);

        // The link runs both ways: the view shows the controller, and the controller drives the
        // view.
        mController.setMediaPlayer(mVideoView);

        mVideoView.requestFocus();

        mVideoView.start();

        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override

            public void onCompletion(MediaPlayer arg0) {

                finish();

            }

        });

    }

}
