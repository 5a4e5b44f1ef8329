// Stand-in for the Google Cast framework: the expanded controller screen of the current session,
// with a play/pause button and a stop-casting button. It closes when no session is connected.
package com.google.android.gms.cast.framework.media.widget;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public class ExpandedControllerActivity extends AppCompatActivity {

    private ImageButton playPauseButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout controls = new LinearLayout(this);
        controls.setGravity(Gravity.CENTER);

        playPauseButton = new ImageButton(this);
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CastSession session = getConnectedSession();
                if (session == null) {
                    finish();
                    return;
                }
                RemoteMediaClient client = session.getRemoteMediaClient();
                if (client.isPlaying()) {
                    client.pause();
                } else {
                    client.play();
                }
                updatePlayPauseButton(client);
            }
        });
        controls.addView(playPauseButton);

        ImageButton stopButton = new ImageButton(this);
        stopButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CastContext.getSharedInstance(ExpandedControllerActivity.this).getSessionManager().endCurrentSession(true);
                finish();
            }
        });
        controls.addView(stopButton);

        setContentView(controls);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The session is checked only here and on a play/pause click; this stub does not watch for
        // the session ending while shown, whereas the Cast framework's activity then closes
        // itself.
        CastSession session = getConnectedSession();
        if (session == null) {
            finish();
            return;
        }
        setTitle(session.getCastDevice().getFriendlyName());
        updatePlayPauseButton(session.getRemoteMediaClient());
    }

    private CastSession getConnectedSession() {
        CastSession session = CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession();
        return session != null && session.isConnected() ? session : null;
    }

    private void updatePlayPauseButton(RemoteMediaClient client) {
        playPauseButton.setImageResource(client.isPlaying()
                ? android.R.drawable.ic_media_pause
                : android.R.drawable.ic_media_play);
    }
}
