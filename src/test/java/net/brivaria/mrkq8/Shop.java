package net.brivaria.mrkq8;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import example.shop.ShopServer;

//starts the app as a user would, against the shop stand-in, for the tests and the run command
final class Shop {

    //a first start: Home's cache is emptied, so it asks the shop
    static ActivityController<MainActivity> start() throws Exception {
        ShopServer.start();
        Home.data_list_slideshow.clear();
        Home.data_list_banners.clear();
        Home.sections_items.clear();
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    static ActivityController<MainActivity> startAndLoad() throws Exception {
        ActivityController<MainActivity> app = start();
        idleUntil(() -> Home.sections_items.size() > 0);
        return app;
    }

    //runs the main looper, where Volley's answers arrive, until done or a deadline
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        do {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        } while (!done.getAsBoolean() && System.currentTimeMillis() < deadline);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
