// Stands in for the device's media player where Robolectric's ShadowMediaPlayer differs from it:
// the device reports a seek's target as the position at once, and its release() drops the
// listeners, so an error whose listener released the player is not followed by onCompletion.
// Loaded through src/test/resources/robolectric.properties.
package com.android.host;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

@Implements(MediaPlayer.class)
public class ShadowDeviceMediaPlayer extends ShadowMediaPlayer {
    @Implementation
    @Override
    protected int getCurrentPosition() {
        int position = super.getCurrentPosition();
        return getPendingSeek() >= 0 ? getPendingSeek() : position;
    }

    @Implementation
    @Override
    protected void _release() {
        super._release();
        setOnCompletionListener(null);
    }
}
