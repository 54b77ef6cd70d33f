/*
 * The start command's host run (see README): starts the app under Robolectric on a music folder
 * (-Dmusic=..., else stubs/music), lets it load the library, prints what the song list shows and
 * saves a screenshot to target/start.png.
 */
package com.gartaren.songscroll3.host;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.gartaren.songscroll3.R;
import com.gartaren.songscroll3.audio.PlayerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        String music = System.getProperty("music");
        Activity activity = AppHost.launch(music == null || music.isEmpty() ? MusicHost.SAMPLE_MUSIC : new File(music));
        AppHost.runUntil(() -> PlayerService.getSongLoadProgress() >= 100, 30000);
        AppHost.runUntil(() -> false, 1000);

        ListView list = (ListView) activity.findViewById(R.id.slf_songlist);
        System.out.println("Song list (" + list.getCount() + " rows):");
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder row = new StringBuilder();
            texts(list.getChildAt(i), row);
            System.out.println("  " + row.toString().trim());
        }

        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
    }

    private static void texts(View view, StringBuilder row) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            row.append(((TextView) view).getText()).append("  ");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), row);
            }
        }
    }
}
