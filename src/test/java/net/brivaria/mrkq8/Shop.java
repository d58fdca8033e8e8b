package net.brivaria.mrkq8;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

import example.shop.ShopServer;

//starts the app as a user would, against the shop stand-in, for the tests and the run command
final class Shop {

    static MainActivity startApp() throws Exception {
        ShopServer.start();
        Home.data_list_slideshow.clear();
        Home.data_list_banners.clear();
        Home.sections_items.clear();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> Home.sections_items.size() > 0);
        return activity;
    }

    //runs the main looper, where Volley's answers arrive, until done or a deadline
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        do {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        } while (!done.getAsBoolean() && System.currentTimeMillis() < deadline);
        shadowOf(getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
    }
}
