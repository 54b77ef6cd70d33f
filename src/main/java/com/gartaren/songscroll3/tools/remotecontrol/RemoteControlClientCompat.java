/*
 * Forwards each call to a platform RemoteControlClient that is built from the media button pending
 * intent. Playback state and transport flags are passed straight through. editMetadata returns a
 * chaining wrapper around the platform's metadata editor, and nothing reaches the lock screen
 * until apply() is called on it.
 */
package com.gartaren.songscroll3.tools.remotecontrol;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.media.RemoteControlClient;

/**
 * Wraps the platform's lock-screen RemoteControlClient for the service and
 * {@link RemoteControlHelper}.
 */
public class RemoteControlClientCompat {

    private final RemoteControlClient actualRemoteControlClient;

    public RemoteControlClientCompat(PendingIntent mediaButtonIntent) {
        actualRemoteControlClient = new RemoteControlClient(mediaButtonIntent);
    }

    public static Class<?> getActualRemoteControlClientClass(ClassLoader classLoader) throws ClassNotFoundException {
        // Loads the platform class by name through the given loader and throws
        // ClassNotFoundException if that loader cannot find it.
        return classLoader.loadClass("android.media.RemoteControlClient");
    }

    public Object getActualRemoteControlClientObject() {
        // Returns the wrapped client typed as Object, so a caller must cast it to use it.
        return actualRemoteControlClient;
    }

    public void setPlaybackState(int state) {
        actualRemoteControlClient.setPlaybackState(state);
    }

    public void setTransportControlFlags(int transportControlFlags) {
        actualRemoteControlClient.setTransportControlFlags(transportControlFlags);
    }

    public MetadataEditorCompat editMetadata(boolean startEmpty) {
        // With startEmpty true the platform editor starts with no metadata; with false it starts
        // from the metadata already set.
        return new MetadataEditorCompat(actualRemoteControlClient.editMetadata(startEmpty));
    }

    /**
     * Chains the metadata edits to the platform's editor; apply() hands them to the lock screen.
     */
    public static class MetadataEditorCompat {

        private final RemoteControlClient.MetadataEditor actualMetadataEditor;

        private MetadataEditorCompat(RemoteControlClient.MetadataEditor actualMetadataEditor) {
            this.actualMetadataEditor = actualMetadataEditor;
        }

        /**
         * Each put returns the same wrapper so edits can be chained; none takes effect until
         * apply().
         */
        public MetadataEditorCompat putString(int key, String value) {
            actualMetadataEditor.putString(key, value);
            return this;
        }

        public MetadataEditorCompat putLong(int key, long value) {
            actualMetadataEditor.putLong(key, value);
            return this;
        }

        public MetadataEditorCompat putBitmap(int key, Bitmap bitmap) {
            actualMetadataEditor.putBitmap(key, bitmap);
            return this;
        }

        public void apply() {
            actualMetadataEditor.apply();
        }
    }
}
