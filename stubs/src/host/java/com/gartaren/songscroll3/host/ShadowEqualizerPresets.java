/*
 * Stand-in for the device's equalizer effect on the Robolectric host: Robolectric's Equalizer
 * shadow has no presets, so this shadow (set in robolectric.properties) answers the preset count
 * and names of Android's stock software equalizer; the preset the app selects is kept and read back
 * by Robolectric's AudioEffect shadow.
 */
package com.gartaren.songscroll3.host;

import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Optional;

@Implements(Equalizer.class)
public class ShadowEqualizerPresets extends ShadowEqualizer {

    /** The presets of Android's software equalizer, in its order. */
    public static final String[] PRESETS = {"Normal", "Classical", "Dance", "Flat", "Folk",
            "Heavy Metal", "Hip Hop", "Jazz", "Pop", "Rock"};

    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
        byte[] bytes = new byte[parameter.limit()];
        parameter.duplicate().get(bytes);
        int param = AudioEffect.byteArrayToInt(bytes);
        if (param == Equalizer.PARAM_GET_NUM_OF_PRESETS) {
            return Optional.of(ByteBuffer.wrap(AudioEffect.shortToByteArray((short) PRESETS.length)));
        }
        if (param == Equalizer.PARAM_GET_PRESET_NAME) {
            int preset = AudioEffect.byteArrayToInt(bytes, 4);
            byte[] name = PRESETS[preset].getBytes(StandardCharsets.ISO_8859_1);
            // The name ends with a zero byte, as the engine writes it
            return Optional.of(ByteBuffer.wrap(Arrays.copyOf(name, name.length + 1)));
        }
        return super.getDefaultParameter(parameter);
    }
}
