/*
 * Robolectric tests that start MainActivity through Shop, with ShopServer answering, and check
 * what Home shows and where its taps lead. Small helpers find views in the activity window: pager
 * unwraps a SliderView to its ViewPager, page lays the pager out and returns the child at a
 * position, and open taps a view and reports either the intent it started or the screen it added
 * on the back stack, which it then pops. shopSells writes a cut-down catalogue to a temporary file
 * and sets the shop.catalogue system property to that file's path, and the @After method clears
 * the property again.
 */
package net.brivaria.mrkq8;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

import example.shop.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * This is the preferences file named after the package, where the tests look for CHECKOUT_NOTE
     * and preset ITEMS_IN_CART.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("net.brivaria.mrkq8", Context.MODE_PRIVATE);
    }

    /**
     * This throws ClassCastException when the id is not a TextView and NullPointerException when
     * root has no such view, so a wrong id fails the test at once.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(MainActivity app, int id) {
        return text(app.getWindow().getDecorView(), id);
    }

    private static ViewPager pager(MainActivity app, int id) {
        return pager(app.getWindow().getDecorView(), id);
    }

    private static ViewPager pager(View root, int id) {
        // SliderView is a FrameLayout whose child 0 is the ViewPager added in its constructor, and
        // that pager holds the adapter and the pages.
        return (ViewPager) ((ViewGroup) root.findViewById(id)).getChildAt(0);
    }

    //the page that a user sees after swiping to position
    private static View page(ViewPager pager, int position) {
        // Switching without a smooth scroll changes the current item at once; measuring and laying
        // out at the pager's own size then gives the pages their positions before they are
        // searched.
        pager.setCurrentItem(position, false);
        pager.measure(View.MeasureSpec.makeMeasureSpec(pager.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(pager.getHeight(), View.MeasureSpec.EXACTLY));
        pager.layout(pager.getLeft(), pager.getTop(), pager.getRight(), pager.getBottom());
        for (int i = 0; i < pager.getChildCount(); i++) {
            // ViewPager puts page n at left n times its width, e.g. page 2 at 800 in a 400 wide
            // pager; matching the left edge picks the page on screen rather than the neighbouring
            // pages the pager also keeps as children.
            if (pager.getChildAt(i).getLeft() == position * pager.getWidth()) {
                return pager.getChildAt(i);
            }
        }
        // A position the pager did not lay out, such as one at or beyond the adapter count, ends
        // here.
        throw new AssertionError("no page at " + position);
    }

    private static ViewGroup section(MainActivity app, int index) {
        // The index follows the order of rows in ll_sections_container, so index 10 is the
        // eleventh row; an index out of range gives null, which the idleUntil checks rely on.
        return (ViewGroup) ((ViewGroup) app.findViewById(R.id.ll_sections_container)).getChildAt(index);
    }

    //taps the view and tells what opened: a screen over Home with its arguments, then closed with back, or an intent
    private static String open(MainActivity app, View view) {
        // performClick runs the listener directly, and the one second of idling lets the fragment
        // commit run and its animation finish.
        view.performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Robolectric records started activities instead of launching them, and
        // getNextStartedActivity also removes the intent it returns, so a later open does not see
        // it again.
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent != null) {
            return intent.getAction() + " " + intent.getDataString();
        }
        // Exactly one back stack entry means the tap added one screen on top of Home, as
        // AppHelper.open does.
        assertEquals(1, app.getSupportFragmentManager().getBackStackEntryCount());
        Fragment screen = app.getSupportFragmentManager().findFragmentById(R.id.content_container);
        Bundle args = screen.getArguments();
        // The TreeMap sorts the keys, so the result always reads the same way, e.g.
        // "ProductDetails {context=home, id=102}".
        TreeMap<String, Object> arguments = new TreeMap<>();
        for (String key : args.keySet()) {
            arguments.put(key, args.get(key));
        }
        // Pressing back pops the screen again, so each open starts from Home with an empty back
        // stack.
        app.onBackPressed();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        return screen.getClass().getSimpleName() + " " + arguments;
    }

    //the shop answers with its first sections alone, the first of them without items
    private static void shopSells(int sections) throws Exception {
        // The path is relative to the working directory, so these tests must run from the folder
        // that holds stubs/shop.
        JSONObject catalogue = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/shop/catalogue.json")), StandardCharsets.UTF_8));
        JSONArray first = new JSONArray();
        for (int i = 0; i < sections; i++) {
            first.put(catalogue.getJSONArray("sections").get(i));
        }
        // For example, shopSells(2) keeps New arrivals with no items and Phones with its items.
        first.getJSONObject(0).put("items", new JSONArray());
        catalogue.put("sections", first);
        // createTempFile picks a new name on each call, so separate calls never share a file.
        File file = File.createTempFile("catalogue", ".json");
        Files.write(file.toPath(), catalogue.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("shop.catalogue", file.getPath());
    }

    @After
    public void shopSellsItsCatalogue() {
        // This runs after every test, passed or failed, so no later test sees a catalogue set by
        // shopSells or by errorsShowTheirDataTextOnly.
        System.clearProperty("shop.catalogue");
    }

    @Test
    public void startShowsHomeUnderTheAppBar() throws Exception {
        MainActivity app = Shop.startAndLoad().get();

        assertTrue(app.getSupportFragmentManager().findFragmentById(R.id.content_container) instanceof Home);
        assertEquals("Brivaria Shop", text(app, R.id.toolbar_title));
        for (int id : new int[]{R.id.fl_drawer, R.id.fl_shoppingcart, R.id.ll_menu_root}) {
            assertEquals(View.VISIBLE, app.findViewById(id).getVisibility());
        }
        for (int id : new int[]{R.id.fl_back, R.id.fl_filter, R.id.fl_search, R.id.fl_share, R.id.fl_add}) {
            assertEquals(View.GONE, app.findViewById(id).getVisibility());
        }
        int margin = ((ViewGroup.MarginLayoutParams) app.findViewById(R.id.content_container).getLayoutParams()).topMargin;
        // The top margin is 50dp in pixels, e.g. 50 at density 1 and 100 at density 2.
        assertEquals(Math.round(50 * app.getResources().getDisplayMetrics().density), margin);
        // The FirebaseAnalytics class on the test classpath logs each event under its own tag as
        // the name followed by the params, so a home_view event shows up as a line starting
        // "home_view ".
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(log -> log.msg.startsWith("home_view ")));
    }

    @Test
    public void firstLoadShowsTheShopsHome() throws Exception {
        MainActivity app = Shop.startAndLoad().get();

        assertEquals(3, pager(app, R.id.aisv_home_top_slider).getAdapter().getCount());
        assertEquals(View.VISIBLE, app.findViewById(R.id.ll_band_text).getVisibility());
        assertEquals("Free delivery on orders over 100", text(app, R.id.tv_band_text));
        assertTrue(app.findViewById(R.id.iv_banner_left).hasOnClickListeners());

        ViewPager newArrivals = pager(section(app, 0), R.id.aisv_section_slider);
        assertEquals("New arrivals", text(section(app, 0), R.id.tv_section_title));
        assertEquals(3, newArrivals.getAdapter().getCount());
        // Page 2 is the last of three, and the checks below expect exactly one product on it:
        // child 0 shown and child 1 left INVISIBLE by the adapter.
        ViewGroup lastPage = (ViewGroup) page(newArrivals, 2);
        assertEquals(View.VISIBLE, lastPage.getChildAt(0).getVisibility());
        assertEquals(View.INVISIBLE, lastPage.getChildAt(1).getVisibility());
        assertEquals(11, ((ViewGroup) app.findViewById(R.id.ll_sections_container)).getChildCount());
        assertEquals("Garden", text(section(app, 10), R.id.tv_section_title));
        // The note is checked in preferences rather than in a view, where Home keeps it after
        // loading.
        assertEquals("Orders ship within two days", prefs().getString("CHECKOUT_NOTE", null));
    }

    @Test
    @Config(qualifiers = "ar")
    public void arabicDeviceGetsArabicTexts() throws Exception {
        MainActivity app = Shop.startAndLoad().get();

        // With the ar qualifier Robolectric runs under an Arabic locale, and both section 0's
        // title and the checkout note are expected in Arabic.
        assertEquals("وصل حديثاً", text(section(app, 0), R.id.tv_section_title));
        assertEquals("تُشحن الطلبات خلال يومين", prefs().getString("CHECKOUT_NOTE", null));
    }

    @Test
    public void recreatedHomeRedrawsWithoutAsking() throws Exception {
        ActivityController<MainActivity> app = Shop.startAndLoad();
        // homeRequests counts the home requests ShopServer has answered; an unchanged count after
        // recreate shows the new Home redrew from the static lists that Shop.start clears, without
        // asking again.
        int requests = ShopServer.homeRequests;

        app.recreate();
        // The check waits for row 10, the last of the eleven rows.
        Shop.idleUntil(() -> section(app.get(), 10) != null);

        assertEquals(requests, ShopServer.homeRequests);
        assertEquals(3, pager(app.get(), R.id.aisv_home_top_slider).getAdapter().getCount());
        assertTrue(app.get().findViewById(R.id.iv_banner_right).hasOnClickListeners());
        assertEquals("Garden", text(section(app.get(), 10), R.id.tv_section_title));
        assertEquals(3, pager(section(app.get(), 0), R.id.aisv_section_slider).getAdapter().getCount());
    }

    @Test
    public void sectionsWithoutItemsAreLeftOut() throws Exception {
        shopSells(2);
        ActivityController<MainActivity> app = Shop.startAndLoad();
        ViewGroup rows = app.get().findViewById(R.id.ll_sections_container);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Row 0, whose section has no items, still gets a row but it is GONE, and only Phones
            // at row 1 shows; the loop runs over every row, so any extra visible row fails too.
            assertEquals("row " + i, i == 1 ? View.VISIBLE : View.GONE, rows.getChildAt(i).getVisibility());
        }

        app.recreate();
        Shop.idleUntil(() -> section(app.get(), 0) != null);
        // After recreate only sections that have items are kept, so Phones becomes row 0 and its
        // more link opens its listing.
        assertEquals("CategoryListing {secid=2, section_title=Phones}", open(app.get(), section(app.get(), 0).findViewById(R.id.ll_more)));
    }

    @Test
    public void homeThatAsksAgainShowsEachSlideOnce() throws Exception {
        //no section has items, so none is kept and a new Home asks again
        shopSells(1);
        // start is used rather than startAndLoad because, with no section kept, sections_items
        // stays empty and startAndLoad would wait out its full 20 second deadline.
        ActivityController<MainActivity> app = Shop.start();
        Shop.idleUntil(() -> prefs().contains("CHECKOUT_NOTE"));
        // With the note removed, its return shows that the new Home asked the shop again.
        prefs().edit().remove("CHECKOUT_NOTE").commit();

        app.recreate();
        Shop.idleUntil(() -> prefs().contains("CHECKOUT_NOTE"));
        // Three slides rather than six show that the recreated Home did not add the new answer's
        // slides to the ones it had already kept.
        assertEquals(3, pager(app.get(), R.id.aisv_home_top_slider).getAdapter().getCount());
    }

    @Test
    public void errorsShowTheirDataTextOnly() throws Exception {
        Shop.start();
        //down before Home asks, so the request fails with no answer at all
        ShopServer.stop();
        // The test waits until something is logged under the VOLLEY tag and then checks that no
        // dialog opened, so a request that fails with no answer shows no message.
        Shop.idleUntil(() -> !ShadowLog.getLogsForTag("VOLLEY").isEmpty());
        assertNull(ShadowDialog.getLatestDialog());

        // A catalogue path that does not exist makes the shop answer with an error, and the
        // dialog's message must begin with the text sent back.
        System.setProperty("shop.catalogue", "stubs/shop/missing.json");
        Shop.start();
        Shop.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(text(dialog.getWindow().getDecorView(), android.R.id.message).startsWith("The shop's catalogue can't be read"));
    }

    @Test
    public void cartBadgeShowsItemsInCart() throws Exception {
        // ITEMS_IN_CART is kept as a string, so "3" shows the badge with 3.
        prefs().edit().putString("ITEMS_IN_CART", "3").commit();
        MainActivity app = Shop.startAndLoad().get();
        assertEquals(View.VISIBLE, app.findViewById(R.id.fl_cart_count).getVisibility());
        assertEquals("3", text(app, R.id.tv_cart_count));

        prefs().edit().putString("ITEMS_IN_CART", "0").commit();
        // A second activity is built directly so the badge is read again from the changed value,
        // and "0" must hide it with GONE.
        app = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, app.findViewById(R.id.fl_cart_count).getVisibility());
    }

    @Test
    public void stoppingHomeStopsTheSlideshow() throws Exception {
        ActivityController<MainActivity> app = Shop.startAndLoad();
        ViewPager slides = pager(app.get(), R.id.aisv_home_top_slider);
        int first = slides.getCurrentItem();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        // The slider moves on a timer, so four seconds of idling must move it off the first slide.
        assertNotEquals(first, slides.getCurrentItem());

        // After pause and stop the auto-cycle must be off, which six seconds with no change in the
        // current item confirm.
        app.pause().stop();
        int shown = slides.getCurrentItem();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(shown, slides.getCurrentItem());
    }

    @Test
    public void searchFieldOpensSearch() throws Exception {
        MainActivity app = Shop.startAndLoad().get();
        // One tap on the search field opens SearchFragment with context=home on top of Home.
        assertEquals("SearchFragment {context=home}", open(app, app.findViewById(R.id.et_search)));
    }

    @Test
    public void slidesOpenTheirLinks() throws Exception {
        MainActivity app = Shop.startAndLoad().get();
        ViewPager slides = pager(app, R.id.aisv_home_top_slider);

        // Each slide opens by its link type: slide 0 a product, slide 1 a category listing with
        // the MenuFragment context, and slide 2 a web link through ACTION_VIEW.
        assertEquals("ProductDetails {context=home, id=101}", open(app, page(slides, 0)));
        assertEquals("CategoryListing {context=MenuFragment, secid=2, section_title=smart phones}", open(app, page(slides, 1)));
        assertEquals(Intent.ACTION_VIEW + " https://www.shop.example/offers/winter-sale", open(app, page(slides, 2)));
    }

    @Test
    public void bannersShowTwoDifferentLinks() throws Exception {
        MainActivity app = Shop.startAndLoad().get();
        List<String> links = Arrays.asList("ProductDetails {context=home, id=104}",
                "CategoryListing {context=MenuFragment, secid=6, section_title=digital cameras}",
                Intent.ACTION_VIEW + " https://www.shop.example/offers/gift-cards");

        String left = open(app, app.findViewById(R.id.iv_banner_left));
        String right = open(app, app.findViewById(R.id.iv_banner_right));
        // Which of the three linked banners lands left or right is not fixed, so any of them is
        // accepted as long as the two differ.
        assertTrue(left, links.contains(left));
        assertTrue(right, links.contains(right));
        assertNotEquals(left, right);
    }

    @Test
    public void moreOpensTheSectionsListing() throws Exception {
        MainActivity app = Shop.startAndLoad().get();
        // The more link passes only secid and section_title, with no context key.
        assertEquals("CategoryListing {secid=1, section_title=New arrivals}", open(app, section(app, 0).findViewById(R.id.ll_more)));
    }

    @Test
    public void productCellShowsItsItemAndOpensIt() throws Exception {
        MainActivity app = Shop.startAndLoad().get();
        ViewPager newArrivals = pager(section(app, 0), R.id.aisv_section_slider);

        View outOfStock = ((ViewGroup) page(newArrivals, 1)).getChildAt(0);
        assertEquals("Item 104", text(outOfStock, R.id.tv_title));
        // Item 104 is out of stock, so its label stays visible.
        assertEquals(View.VISIBLE, outOfStock.findViewById(R.id.tv_stock).getVisibility());

        View cell = ((ViewGroup) page(newArrivals, 0)).getChildAt(1);
        assertEquals("Item 102", text(cell, R.id.tv_title));
        TextView caption = cell.findViewById(R.id.tv_caption);
        assertEquals("-20%", caption.getText().toString());
        // The colour comes from the item's caption_color through Color.parseColor.
        assertEquals(Color.parseColor("#D32F2F"), caption.getCurrentTextColor());
        assertEquals("12.00", text(cell, R.id.tv_price));
        TextView oldPrice = cell.findViewById(R.id.tv_old_price);
        assertEquals("22.00", oldPrice.getText().toString());
        assertTrue((oldPrice.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        // Item 102 has is_stock "1", so the adapter hides its label with GONE.
        assertEquals(View.GONE, cell.findViewById(R.id.tv_stock).getVisibility());
        assertEquals("ProductDetails {context=home, id=102}", open(app, cell));
    }

    @Test
    public void backToHomeRestoresItsAppBar() throws Exception {
        MainActivity app = Shop.startAndLoad().get();
        app.findViewById(R.id.et_search).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The cart count changes while the search screen is on top, so going back to Home must
        // read it again for the badge to show 5 with no new start.
        prefs().edit().putString("ITEMS_IN_CART", "5").commit();

        app.onBackPressed();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, app.findViewById(R.id.fl_cart_count).getVisibility());
        assertEquals("5", text(app, R.id.tv_cart_count));
    }
}
