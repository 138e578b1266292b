/*
 * Base for screens with a mini player bar: each resume reattaches the application's player
 * listener to the bar and redraws the bar from the current playlist.
 */
package com.ixbetia.ui.activity;

import android.os.Bundle;

import com.ixbetia.util.MusicApplication;
import com.ixbetia.widget.MiniPlayrBar;

public abstract class BasePlayerActivity extends BaseActivity {

    protected MiniPlayrBar miniPlayrBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Subclasses must assign miniPlayrBar during onCreate, or this call fails on resume.
        MusicApplication.getInstance().setPMListener(miniPlayrBar.getmPMListener());
        if (MainActivity.getPlayEvent() != null) {
        	// Without a playlist the bar shows defaults; otherwise it draws the selected track,
        	// refreshes the seek bar and replays the track-change callback.
        	if(MusicApplication.getInstance().fetchPlaylist() == null) {
                miniPlayrBar.defaultMusicInfo();
        	} else {
        	miniPlayrBar.drawMusicInfo(MusicApplication.getInstance().fetchPlaylist().getSelectedTrack());
            miniPlayrBar.UpdateSeekBar();
            miniPlayrBar.getmPMListener().onTrackChanged(MusicApplication.getInstance().fetchPlaylist().getSelectedTrack());
        	}
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

}
