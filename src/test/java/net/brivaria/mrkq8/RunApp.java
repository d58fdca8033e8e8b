/*
 * Runs as a Robolectric test with native graphics, so drawing yields real pixels, on a screen of
 * 400 by 800 dp. run waits for loading and for the right banner's image, prints the visible texts,
 * then draws the decor view into an ARGB bitmap and writes it out as PNG. print walks the view
 * tree depth first and prints each visible, non-empty TextView in tree order.
 */
package net.brivaria.mrkq8;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

//the README's run command: starts the app, prints what the screen shows and draws it into target/home.png
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
public class RunApp {

    @Test
    public void run() throws Exception {
        View screen = Shop.startAndLoad().get().getWindow().getDecorView();
        ImageView banner = screen.findViewById(R.id.iv_banner_right);
        // Waiting on the right banner's drawable means Glide has delivered at least that image
        // before the screen is drawn.
        Shop.idleUntil(() -> banner.getDrawable() != null);
        print(screen);

        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target folder must exist, or FileOutputStream throws; try-with-resources closes the
        // stream even if compress fails, and PNG is lossless, so the quality of 100 has no effect.
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen drawn into target/home.png");
    }

    private static void print(View view) {
        // isShown is false when this view or any ancestor is not visible, so a hidden subtree is
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("| " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
