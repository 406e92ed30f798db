// The README's start: opens MainActivity in its host (Robolectric) against the stand-in data
// server and writes its first screen to target/start.png. Run with: mvn -B -ntp test -Pstart
package com.zalrolia.hkflight;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.zalrolia.hkflight.fragment.ArrivalFragment;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp")
public class StartApp extends AppTest {

    @Test
    public void run() throws Exception {
        MainActivity activity = startMain(0);
        final ArrivalFragment page = currentPage(activity);
        waitUntil(() -> page.getListAdapter() != null);
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Arrivals: " + page.getListAdapter().getCount() + " flights from " + prefs().getString("server", "")
                + "; first screen written to target/start.png");
    }
}
