// Stands in for the device's audio HAL behind AudioManager.getParameters/setParameters in
// Robolectric runs: a small parameter table of the device, including the MIDI / iMelody player
// volume that the HAL answers for "situation=6;device=0".
// Load it with this line in src/test/resources/robolectric.properties:
//     shadows=com.android.host.ShadowAudioHalParameters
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
    public static final String MIDI_VOLUME = "0.5";

    // The device's table, shared by every AudioManager; a new test application starts it anew.
    // answers: whole query strings the HAL answers with a plain value (the MIDI volume);
    // values: single keys written by setParameters, read back as "key=value".
    private static final Map<String, String> ANSWERS = new HashMap<>();
    private static final Map<String, String> VALUES = new HashMap<>();
    private static Object tableOwner;

    private static void startTable() {
        if (tableOwner != RuntimeEnvironment.getApplication()) {
            tableOwner = RuntimeEnvironment.getApplication();
            ANSWERS.clear();
            VALUES.clear();
            ANSWERS.put(MIDI_VOLUME_KEYS, MIDI_VOLUME);
        }
    }

    // A whole query string the HAL knows gets its plain answer; otherwise each known key comes
    // back as "key=value", joined by ';' ("" when none is known).
    @Implementation
    @Override
    protected String getParameters(String keys) {
        startTable();
        if (ANSWERS.containsKey(keys)) {
            return ANSWERS.get(keys);
        }
        StringBuilder answer = new StringBuilder();
        for (String key : keys.split(";")) {
            if (VALUES.containsKey(key)) {
                answer.append(answer.length() > 0 ? ";" : "");
                answer.append(key).append('=').append(VALUES.get(key));
            }
        }
        return answer.toString();
    }

    // "key=value;key2=value2;" pairs go into the table (ShadowAudioManager checks the format).
    @Implementation
    @Override
    protected void setParameters(String keyValuePairs) {
        super.setParameters(keyValuePairs);
        startTable();
        for (String pair : keyValuePairs.split(";")) {
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2) {
                VALUES.put(keyValue[0], keyValue[1]);
            }
        }
    }

    // Sets the HAL's answer to a whole query string, e.g. setAnswer(MIDI_VOLUME_KEYS, "0.8").
    public static void setAnswer(String keys, String answer) {
        startTable();
        ANSWERS.put(keys, answer);
    }
}
