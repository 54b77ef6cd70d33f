/*
 * Stand-in host for the music library on Robolectric: installs the MediaStore stand-in
 * (MediaStoreProvider, authority "media") on a music folder; its scan also tells Robolectric's
 * MediaPlayer each file's duration. The scanner shadow (ShadowMediaScanner) is registered in
 * robolectric.properties.
 */
package com.gartaren.songscroll3.host;

import android.provider.MediaStore;

import org.robolectric.android.controller.ContentProviderController;

import java.io.File;

public class MusicHost {

    /** The sample music folder, stubs/music under the project root (the working directory). */
    public static final File SAMPLE_MUSIC = new File(System.getProperty("user.dir"), "stubs/music");

    /** Installs the stand-in on the sample music folder. */
    public static MediaStoreProvider install() {
        return install(SAMPLE_MUSIC);
    }

    /**
     * Reads every audio file under folder into a new provider registered for "media"; call it in
     * each test (Robolectric forgets providers and media infos between tests).
     */
    public static MediaStoreProvider install(File folder) {
        return ContentProviderController.of(new MediaStoreProvider(folder.getAbsoluteFile()))
                .create(MediaStore.AUTHORITY).get();
    }
}
