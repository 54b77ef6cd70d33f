/*
 * Turns system broadcasts into app actions: media-button key presses become named action intents
 * such as DO_SKIP or DO_TOGGLEPLAYSTOP, each carrying a "mediabutton" flag, and a finished media
 * scan triggers DO_RELOAD_FROM_ANDROID_DB. onReceive compares the intent action with each handled
 * broadcast in turn and returns after the first match, so one branch handles each broadcast. SCO
 * audio updates only raise a toast. Bluetooth connection changes and scan starts are only logged
 * through v.
 */
package com.gartaren.songscroll3.tools.mediabutton;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Log;
import android.view.KeyEvent;

import com.gartaren.songscroll3.common.Actions;

public class IntentReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {

        String action = intent.getAction();
        if (action.equals(Intent.ACTION_MEDIA_BUTTON)) {
            KeyEvent keyEvent = intent
                    .getParcelableExtra(Intent.EXTRA_KEY_EVENT);

            if (keyEvent == null) {
                v("onReceive: ACTION_MEDIA_BUTTON ignored (null keyEvent)");
                return;
            }

            int keyAction = keyEvent.getAction();
            // Only the key-down half of a press is acted on. The matching key-up arrives in its
            // own broadcast and would otherwise fire the same action a second time.
            if (keyAction != KeyEvent.ACTION_DOWN) {
                v("onReceive: ACTION_MEDIA_BUTTON aborted (not down)");
                return;
            }

            int keyCode = keyEvent.getKeyCode();

            switch (keyCode) {

                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    v("onReceive: ACTION_MEDIA_BUTTON KEYCODE_MEDIA_PLAY_PAUSE");
                    // Play/pause and the headset hook both map to DO_TOGGLEPLAYSTOP. The dedicated
                    // pause and stop keys both map to DO_STOP, so the pause key stops rather than
                    // toggles.
                    Actions.SendIntent("DO_TOGGLEPLAYSTOP", "mediabutton", true, context);
                    break;

                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    v("onReceive: ACTION_MEDIA_BUTTON KEYCODE_MEDIA_NEXT");
                    Actions.SendIntent("DO_SKIP", "mediabutton", true, context);
                    break;

                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    v("onReceive: ACTION_MEDIA_BUTTON KEYCODE_MEDIA_PREVIOUS");
                    Actions.SendIntent("DO_PREV", "mediabutton", true, context);
                    break;

                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    v("onReceive: ACTION_MEDIA_BUTTON KEYCODE_MEDIA_PLAY");
                    Actions.SendIntent("DO_PLAY", "mediabutton", true, context);
                    break;

                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    v("onReceive: ACTION_MEDIA_BUTTON KEYCODE_MEDIA_PAUSE");
                    Actions.SendIntent("DO_STOP", "mediabutton", true, context);
                    break;

                // Unlike the other keys, this one builds the toggle broadcast directly, with the
                // mediabutton extra set to true, instead of going through Actions.SendIntent.
                case KeyEvent.KEYCODE_HEADSETHOOK: {
                    v("onReceive: ACTION_MEDIA_BUTTON KEYCODE_HEADSETHOOK");

                    Intent toggleIntent = new Intent("DO_TOGGLEPLAYSTOP");
                    toggleIntent.putExtra("mediabutton", true);
                    context.sendBroadcast(toggleIntent);

                    break;
                }
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    v("onReceive: ACTION_MEDIA_BUTTON KEYCODE_MEDIA_STOP");
                    Actions.SendIntent("DO_STOP", "mediabutton", true, context);
                    break;

                // Any key code not listed above, such as fast-forward or rewind, is ignored.
                default:
                    break;
            }

            return;
        }

        if (action.equals(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)) {
            v("onReceive: ACTION_SCO_AUDIO_STATE_UPDATED");
            Actions.SendToast("ACTION_SCO_AUDIO_STATE_UPDATED", context);
            return;
        }

        if (action.equals(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)) {
            // A missing extra reads as 0, which equals BluetoothProfile.STATE_DISCONNECTED, so an
            // intent with no current state is logged as a disconnect.
            int prevState = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_CONNECTION_STATE, 0);
            int currState = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, 0);

            if (currState == BluetoothProfile.STATE_CONNECTED) {
                v("onReceive: ACTION_CONNECTION_STATE_CHANGED - STATE_CONNECTED");
            }
            else if (currState == BluetoothProfile.STATE_DISCONNECTED) {
                v("onReceive: ACTION_CONNECTION_STATE_CHANGED - STATE_DISCONNECTED");
            }
            else {
                // Intermediate states such as connecting or disconnecting are only logged, with
                // both the previous and the new state value.
                v("onReceive: ACTION_CONNECTION_STATE_CHANGED: previousState=" + prevState
                        + ", currState=" + currState);
            }

            return;
        }

        if (action.equals(Intent.ACTION_MEDIA_SCANNER_STARTED)) {
            // The scanned path comes from an "mData" string extra; if it is absent, the log shows
            // "null".
            String path = intent.getStringExtra("mData");

            v("onReceive: ACTION_MEDIA_SCANNER_STARTED: " + path);
            return;
        }

        if (action.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
            String path = intent.getStringExtra("mData");

            v("onReceive: ACTION_MEDIA_SCANNER_FINISHED: " + path);
            // Only the end of a scan asks the app to reload from the Android media database; the
            // start is just logged.
            Actions.SendIntent("DO_RELOAD_FROM_ANDROID_DB", context);
        }

    }

    /**
     * Verbose logging under the "IntentReceiver" tag, shared by every branch of onReceive.
     */
    static void v(String string)
    {
        Log.v("IntentReceiver", string);
    }

}
