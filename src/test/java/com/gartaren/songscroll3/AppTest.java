package com.gartaren.songscroll3;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.gartaren.songscroll3.audio.PlayerService;
import com.gartaren.songscroll3.host.AppHost;
import com.gartaren.songscroll3.host.MusicHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

/**
 * Starts the app as the start command does, on a copy of the sample music (tag edits write the
 * files), and waits until the library is loaded.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    protected File music;
    protected Activity activity;

    @Before
    public void startApp() throws Exception {
        music = tmp.newFolder("music");
        Path from = MusicHost.SAMPLE_MUSIC.toPath();
        try (Stream<Path> paths = Files.walk(from)) {
            // Files.walk gives each directory before its contents, starting with the root, so
            // folders exist before files are copied into them.
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path to = music.toPath().resolve(from.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(path, to, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        activity = AppHost.launch(music);
        // Tests start only once the library load reports 100 percent.
        waitFor(() -> PlayerService.getSongLoadProgress() >= 100);
        idle();
    }

    /**
     * Ends the app's services, so that no service of this test (PlayerService keeps its instance
     * in a static field) answers the next test's screen before its own service starts.
     */
    @After
    public void stopApp() {
        AppHost.stop();
    }

    /** Runs the main looper until the condition holds, failing after 10 s. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        if (!AppHost.runUntil(condition, 10000)) {
            throw new AssertionError("timed out");
        }
    }

    /** Runs the main looper for a moment, so that background work and animations finish. */
    protected static void idle() throws Exception {
        // The condition is never true, so this always runs the looper for the full 300 ms.
        AppHost.runUntil(() -> false, 300);
    }

    /** A finger's quick tap on the view: down, then up. */
    protected static void tap(View view) throws Exception {
        long t = SystemClock.uptimeMillis();
        // Down and up share one time and point, so the view sees a tap rather than a long press or
        // a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    /** The song list's row that shows text. */
    protected View row(String text) {
        // Only rows currently laid out as children are searched; a row scrolled out of view is not
        // found.
        ListView list = (ListView) activity.findViewById(R.id.slf_songlist);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * Depth-first search for a TextView whose whole text equals the given text.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString().equals(text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
