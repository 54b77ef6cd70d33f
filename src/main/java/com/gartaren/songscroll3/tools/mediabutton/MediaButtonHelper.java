package com.gartaren.songscroll3.tools.mediabutton;

import android.content.ComponentName;
import android.media.AudioManager;

/**
 * Makes a receiver the one that gets the media button events, or lets go of it.
 */
public class MediaButtonHelper {

    /**
     * No state is kept here, so callers must pair register and unregister with the same receiver.
     */
    public static void registerMediaButtonEventReceiver(AudioManager audioManager, ComponentName receiver) {
        audioManager.registerMediaButtonEventReceiver(receiver);
    }

    public static void unregisterMediaButtonEventReceiver(AudioManager audioManager, ComponentName receiver) {
        audioManager.unregisterMediaButtonEventReceiver(receiver);
    }
}
