// Stands in for the device's audio HAL behind AudioManager.getParameters in Robolectric runs: a
// small parameter table of the device, with the MIDI / iMelody player volume that the HAL answers
// for "situation=6;device=0". Loaded through src/test/resources/robolectric.properties.
package com.android.host;

import android.media.AudioManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;

import java.util.HashMap;
import java.util.Map;

@Implements(AudioManager.class)
public class ShadowAudioHalParameters extends ShadowAudioManager {
    public static final String MIDI_VOLUME_KEYS = "situation=6;device=0";

    // One table for the device; a new test application starts it anew.
    private static final Map<String, String> TABLE = new HashMap<>();
    private static Object tableOwner;

    private static Map<String, String> table() {
        if (tableOwner != RuntimeEnvironment.getApplication()) {
            tableOwner = RuntimeEnvironment.getApplication();
            TABLE.clear();
            TABLE.put(MIDI_VOLUME_KEYS, "0.5");
        }
        return TABLE;
    }

    // The HAL answers "" for a query that it doesn't know.
    @Implementation
    @Override
    protected String getParameters(String keys) {
        return table().getOrDefault(keys, "");
    }

    // Sets the HAL's answer to a query, e.g. setAnswer(MIDI_VOLUME_KEYS, "0.8").
    public static void setAnswer(String keys, String answer) {
        table().put(keys, answer);
    }
}
