/*
 * Builds MainActivity under Robolectric with native graphics and waits until the hot card list
 * shows four rows with loaded images. It then prints every visible text depth-first and draws the
 * decor view into a PNG. The server comes from ServerTestBase.
 */
package com.vellatra.card;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellatra.card.ui.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start, not a test (surefire's default patterns leave it out): mvn -q test -Dtest=AppStart.
 * Runs the launcher against the stand-in server, prints the texts on the screen, saves target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart extends ServerTestBase {

    @Test
    public void start() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        RecyclerView hot = main.findViewById(R.id.rvTest);
        // With no rows the loop passes, so the count check is what keeps the wait going.
        waitFor(() -> {
            for (int i = 0; i < hot.getChildCount(); i++) {
                if (((ImageView) hot.getChildAt(i).findViewById(R.id.ivBankClassify_pic)).getDrawable() == null) {
                    return false;
                }
            }
            return hot.getChildCount() == 4;
        });
        View root = main.getWindow().getDecorView();
        print(root);
        // Sized from the laid-out decor view under the 360x640dp qualifier.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // The path is relative to the working directory.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/start.png");
    }

    private static void print(View view) {
        // A hidden view skips its whole subtree.
        if (!view.isShown()) {
            return;
        }
        // Views with empty text print nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
