/*
 * Launches the main drawer activity under Robolectric with native graphics, as a signed-in user,
 * and lets its database and image work settle. It then lays out the window, draws the decor view
 * into an ARGB_8888 bitmap and saves it as a lossless PNG.
 */
package sollebex.nikunj.nikads;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import sollebex.nikunj.nikads.view.ui.MainDrawerActivity;
import sollebex.nikunj.nikads.view.util.TinyDB;

import static org.robolectric.Shadows.shadowOf;

// The start: runs the app in Robolectric as the launcher would and writes its window to target/main-screen.png
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void run() throws Exception {
        // Registering PicassoProvider gives Picasso its application context, so Picasso.get() can
        // build its default singleton in this run.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // The activity reads the signed-in user's id from TinyDB's uid key, so one must be stored
        // before launch.
        new TinyDB(RuntimeEnvironment.getApplication()).putString("uid", "signed-in-user");
        Activity activity = Robolectric.setupActivity(MainDrawerActivity.class);
        // Each round sleeps 50 ms so background threads can finish, then idles the main looper 100
        // ms to run what they posted: about 1 s real time and 2 s of looper time.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        View window = activity.getWindow().getDecorView();
        // The decor view has its laid-out size by now; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
