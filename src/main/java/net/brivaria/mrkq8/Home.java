/*
 * Builds the shop's home screen inside the activity's content container from three parts: an
 * auto-cycling top slider, one row of two banners, and a column of product rows whose sliders show
 * three items per page. Slides, banners and sections are kept in static lists, so a recreated
 * fragment can redraw from them. When no sections are cached, a getHome request refills the lists
 * and the offer band. The view is inflated first, initViews runs 100 ms after onViewCreated, and
 * setupSections is the last step of initViews. Toolbar buttons, the cart badge and the top margin
 * are reset on each resume and whenever the back stack returns to a Home fragment.
 */
package net.brivaria.mrkq8;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType;
import com.smarteist.autoimageslider.SliderAnimations;
import com.smarteist.autoimageslider.SliderView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives taps on the top slider through onItemSelected. The position it gets indexes
 * data_list_slideshow, which is filled in the same order as the slider's items.
 */
public class Home extends Fragment implements HomeTopSliderAdapter.ItemAdapterListener{

    /**
     * Root of home_screen, inflated in onCreateView. initViews looks up the fragment's own
     * children through it, and the banner images bind Glide to it.
     */
    View v;
    HomeTopSliderAdapter adapter_top;

    /**
     * Adapter given to each row that add_autoimageslider_section creates. It starts as the
     * placeholder adapter and is replaced by a new one on every populate call, so a row added
     * later gets whatever adapter was built last.
     */
    AutoImageSliderSectionAdapter adapter_section;

    /**
     * Set to the hosting activity in onCreateView. It is used afterwards for preferences,
     * resources, inflation and the request queue, so methods that rely on it must run after
     * onCreateView.
     */
    Context ctx;

    /**
     * Activity toolbar controls, looked up again in every onResume; fl_cart_count is looked up
     * both in this layout and in the activity.
     */
    FrameLayout fl_add, fl_back, fl_cart_count, fl_content_container,
            fl_country, fl_drawer, fl_filter, fl_search,
            fl_share, fl_shoppingcart;
    private ProgressBar pb_spinner;
    GridLayoutManager mLayoutManager;

    EditText et_search;
    LinearLayout ll_banner_container, ll_band_text, ll_menu_root, ll_search, ll_sections_container;
    TextView toolbarTextView, tv_band_text, tv_cart_count, tv_product_section_title;

    SliderView aisv_home_top_slider;

    /**
     * Height of the app bar in dp. showAppBar converts it to pixels and stores the result in
     * marginInDp, which then holds a pixel count, not dp.
     */
    final int sizeInDP = 50;
    int marginInDp = 0;

    FragmentManager fragmentManager;
    FirebaseAnalytics analytics;
    SharedPreferences sharedPrefs;
    SharedPreferences.Editor editor;
    /**
     * The single banners row made in initViews. The getHome handler fills it once banners arrive.
     */
    View bannerRow;
    /**
     * Only the value "home" lets toggleToolbarCtrlsVisibility change the toolbar.
     * onBackStackChanged sets it to "home" again when this fragment is back on top.
     */
    String flag_screen = "home";

    //the slider of the section row being set up
    SliderView sectionSliderView ;

    /**
     * Static, so they outlive a fragment instance and let setupSections rebuild rows without a
     * request. Each getHome response reallocates both to its section count. They are indexed like
     * sections_items, so slots past sections_items.size() can stay null.
     */
    static String[] sections_ids, sections_titles;

    //menu data
    private ArrayList<SectionDataModel> data_list_sections = new ArrayList<>();

    /**
     * Static banner cache. getHome adds to it only while it is empty, so once it is filled it
     * keeps the first response's banners for later instances and for later responses.
     */
    static List<BannerDataModel> data_list_banners = new ArrayList<>();
    /**
     * Static slide cache read by initViews and onItemSelected. Every getHome response clears it
     * and refills it.
     */
    static List<SlideShowDataModel> data_list_slideshow = new ArrayList<>();

    /**
     * Replaced by each getHome response. Only sections that had at least one item are stored, and
     * sections_ids and sections_titles are indexed the same way.
     */
    static ArrayList<ArrayList<SectionDataModel.SectionItem>> sections_items =  new ArrayList<>();

    /**
     * Last page object given to adapter_section. It is rebuilt for each page, so it holds no
     * lasting state.
     */
    AutoImageSliderSectionItem autoImageSliderSectionItem;

    private BannerListingAdapter adapter;
    private RecyclerView recyclerView;

    /**
     * Page being built in populate_autoimageslider_section. It is replaced with a fresh list after
     * each completed page, and the last item always completes a page, so it is empty again when
     * that method returns.
     */
    ArrayList<SectionDataModel.SectionItem> subset = new  ArrayList<>();
    /**
     * The three blank items made by create_section_placeholder and shown on every placeholder row.
     */
    ArrayList<SectionDataModel.SectionItem> placeholder_subset = new  ArrayList<>();

    /**
     * Filled from preferences in onCreateView only when LOGGED_IN_STATUS is 1; otherwise each of
     * them stays null.
     */
    String id, name, email, mobile, image, username,is_active,password_token, api_token, created_at, updated_at;

    /**
     * Stops the top slider's automatic paging while the fragment is stopped. The null check covers
     * a stop before initViews has run, because the slider is looked up there.
     */
    @Override
    public void onStop() {
        super.onStop();

        if(aisv_home_top_slider!=null) {
            aisv_home_top_slider.setAutoCycle(false);
        }

        Log.d("DEBUGAPI", "home  on stop>>> ");
    }

    /**
     * Looks up the activity's toolbar controls on every resume, because
     * toggleToolbarCtrlsVisibility and showAppBar work on these activity-level views, not on this
     * fragment's layout. The lookups must come before that call, or it would act on null fields
     * the first time.
     */
    @Override
    public void onResume() {
        super.onResume();

        fl_content_container = getActivity().findViewById(R.id.content_container);

        fl_back = getActivity().findViewById(R.id.fl_back);
        fl_country = getActivity().findViewById(R.id.fl_country);
        fl_drawer = getActivity().findViewById(R.id.fl_drawer);
        fl_filter = getActivity().findViewById(R.id.fl_filter);
        fl_search = getActivity().findViewById(R.id.fl_search);
        fl_shoppingcart = getActivity().findViewById(R.id.fl_shoppingcart);
        fl_cart_count = getActivity().findViewById(R.id.fl_cart_count);
        fl_share = getActivity().findViewById(R.id.fl_share);
        fl_add = getActivity().findViewById(R.id.fl_add);

        ll_menu_root  = getActivity().findViewById(R.id.ll_menu_root);
        ll_menu_root.setVisibility(View.VISIBLE);

        toggleToolbarCtrlsVisibility();
    }

    /**
     * Inflates the layout without attaching it, since the fragment manager adds it to the
     * container. Preferences are opened here from the package-named file, and the editor is kept
     * for the checkout note that the getHome response writes later.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.home_screen, container, false);

        ctx = getActivity();
        sharedPrefs = ctx.getSharedPreferences("net.brivaria.mrkq8", Context.MODE_PRIVATE);
        editor = sharedPrefs.edit();

        // goToScreen adds screens through this manager, while the back-stack listener is
        // registered on the activity's support manager.
        fragmentManager = getFragmentManager();

        // The contains check together with the default of 0 means that a missing key, or any value
        // other than 1, leaves the user fields null.
        if(sharedPrefs.contains("LOGGED_IN_STATUS") && sharedPrefs.getInt("LOGGED_IN_STATUS",0) == 1){
            id = sharedPrefs.getString("ID", null);
            name =sharedPrefs.getString("NAME", null);
            email = sharedPrefs.getString("EMAIL", null);
            mobile = sharedPrefs.getString("MOBILE", null);
            image = sharedPrefs.getString("IMAGE", null);
            username = sharedPrefs.getString("USERNAME", null);
            is_active = sharedPrefs.getString("IS_ACTIVE", null);
            password_token = sharedPrefs.getString("PASSWORD_TOKEN", null);
            api_token = sharedPrefs.getString("API_TOKEN", null);
            created_at = sharedPrefs.getString("CREATED_AT", null);
            updated_at = sharedPrefs.getString("UPDATED_AT", null);

            // Logs only whether a token exists, never the token itself.
            Log.d("DEBUGAPI", "API api_token present>>> " + (api_token != null));
        }


        // The title view belongs to the activity toolbar, so it is set back to the app title each
        // time this view is created.
        toolbarTextView = getActivity().findViewById(R.id.toolbar_title);
        toolbarTextView.setText(ctx.getString(R.string.main_app_title));

        return v;
    }

    /**
     * Posts initViews 100 ms later on the main looper instead of calling it directly. analytics is
     * already set by then, because onAttach comes earlier in the fragment lifecycle.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        //lest wait a sec until view has been displayed for initViews
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                initViews();
            }
        }, 100);
    }

    /**
     * Gets the analytics instance here so that initViews can log its home_view event. onAttach
     * runs before onCreateView and onViewCreated.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        analytics = FirebaseAnalytics.getInstance(context);

    }

    /**
     * For the home screen, shows the drawer and cart buttons and hides back, filter, search, share
     * and add. It then refreshes the cart badge and pushes the content container below the app
     * bar. Any other flag_screen value leaves the toolbar as it is.
     */
    private void toggleToolbarCtrlsVisibility(){
        if(flag_screen.equalsIgnoreCase("home")){
            fl_drawer.setVisibility(View.VISIBLE);
            fl_shoppingcart.setVisibility(View.VISIBLE);
            fl_back.setVisibility(View.GONE);
            fl_filter.setVisibility(View.GONE);
            fl_search.setVisibility(View.GONE);
            fl_share.setVisibility(View.GONE);
            fl_add.setVisibility(View.GONE);

            ll_menu_root.setVisibility(View.VISIBLE);

            toggle_CartCount_Visibility();

            showAppBar();
        }

    }

    /**
     * Builds the screen in a fixed order: top slider adapter, banner row, placeholder adapter,
     * cached slides and banners, then the section rows. setupSections comes last because its
     * placeholder rows need the adapter from create_section_placeholder, and its request handler
     * writes into bannerRow, tv_band_text and the slider set up earlier.
     */
    private void initViews() {
        //firebase analytics
        Bundle bundle = new Bundle();
        bundle.putString("home", "Home Screen");
        bundle.putString("device_type", "android");
        analytics.logEvent("home_view", bundle);

        pb_spinner = v.findViewById(R.id.pb_spinner);
        et_search =  v.findViewById(R.id.et_search);
        fl_cart_count = v.findViewById(R.id.fl_cart_count);
         ll_band_text = v.findViewById(R.id.ll_band_text);
        ll_banner_container =  v.findViewById(R.id.ll_banner_container);
        ll_sections_container =  v.findViewById(R.id.ll_sections_container);
        ll_search =  v.findViewById(R.id.ll_search);
        tv_band_text =  v.findViewById(R.id.tv_band_text);
        tv_product_section_title = v.findViewById(R.id.tv_product_section_title);

        aisv_home_top_slider =  v.findViewById(R.id.aisv_home_top_slider);

        // Refreshes the badge from ITEMS_IN_CART. The method looks up the activity's badge views
        // itself, replacing the fl_cart_count just found in this layout.
        toggle_CartCount_Visibility();

        // Tapping the search field opens SearchFragment on top of this screen and passes context
        // "home".
        et_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("context", "home");
                goToScreen(new SearchFragment(), bundle);
            }
        });

        //top slides
        setupHomeTopSlider();

        //create banners section
        bannerRow = add_banner_section();

        //create a placeholder temporarly
        create_section_placeholder();

        // Cached slides and banners are shown at once. Without them both are filled by the getHome
        // response.
        if(data_list_slideshow.size() > 0){
            // Each cached slide is appended to adapter_top in list order, which keeps slider
            // positions aligned with data_list_slideshow for onItemSelected.
            for (final SlideShowDataModel element : data_list_slideshow) {
                populate_slideshow(element.image);
            }
        }

        // Called even when no banners are cached, because populate_banner_section returns early on
        // an empty list. The getHome response calls it again once banners arrive.
        populate_banner_section(bannerRow);

        //update the layout
        setupSections();

        // Registers the back-stack listener on the activity's fragment manager; each call adds
        // another listener there.
        setupOnBackStackChangedListener();
    }

    /**
     * With cached sections, rebuilds one row per stored section 400 ms later and fills each row
     * from sections_items, sections_titles and sections_ids at the same index. Without cached
     * sections, it shows placeholder rows and fetches getHome, whose response fills those rows in
     * place.
     */
    private void setupSections(){
        if(sections_items.size() > 0){
            //lest wait a sec until view has been displayed for initViews
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    int i = 0;
                    for(final ArrayList<SectionDataModel.SectionItem> element : sections_items) {

                        // The row is inserted at index i, so arr_autoImageSliderSection.get(i) on
                        // the next line returns the row just added.
                        add_autoimageslider_section(i);
                        populate_autoimageslider_section(arr_autoImageSliderSection.get(i), element, sections_titles[i], sections_ids[i] );

                        i++;
                    }
                }
            }, 400);
        } else {
            // Ten empty rows are shown while the request runs. They use the placeholder adapter_section,
            // so create_section_placeholder must have run first.
            for(int i = 0; i < 10; i++){
                add_autoimageslider_section(i);
            }

            try {
                // call_api_getHome declares JSONException. If it is thrown, it is only printed and
                // the placeholder rows stay blank.
                call_api_getHome();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * One placeholder page of three blank items, matching the three-per-page layout. The fourth
     * field, the stock flag, is set to "1". Every row created after this shares this adapter_section
     * until populate_autoimageslider_section replaces it.
     */
    private void create_section_placeholder(){
        SectionDataModel.SectionItem sectionItem0 = new SectionDataModel.SectionItem("", "", "", "1", "", "", "", "");
        placeholder_subset.add(sectionItem0);

        SectionDataModel.SectionItem sectionItem1 = new SectionDataModel.SectionItem("", "", "", "1", "", "", "", "");
        placeholder_subset.add(sectionItem1);

        SectionDataModel.SectionItem sectionItem2 = new SectionDataModel.SectionItem("", "", "", "1", "", "", "", "");
        placeholder_subset.add(sectionItem2);

        adapter_section = new AutoImageSliderSectionAdapter(ctx, "home");
        autoImageSliderSectionItem = new AutoImageSliderSectionItem(placeholder_subset);

        adapter_section.addItem(autoImageSliderSectionItem);
    }

    /**
     * Adds the fragment on top of content_container instead of replacing, so Home stays underneath
     * and shows again when the back stack pops. The null back-stack name makes each call a
     * separate entry, and arguments are set only when a bundle is given.
     */
    private void goToScreen(Fragment fragment, Bundle bundle){
        //open the given fragment on top of the content container
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        if(bundle != null){
            fragment.setArguments(bundle);
        }

        // The same slide-up pair is used for the pop animations, so going back plays the enter and
        // exit animations again.
        transaction.setCustomAnimations(
                R.anim.slide_in_up,  // enter
                R.anim.slide_out_up,  // exit
                R.anim.slide_in_up,   // popEnter
                R.anim.slide_out_up  // popExit
        );

        transaction.add(R.id.content_container, fragment).addToBackStack(null).commit();
    }


//initialize the top slideshow data and adapter
    private void setupHomeTopSlider(){
        // The adapter starts empty. populate_slideshow appends the slides later, either from the
        // cache or from the response.
        adapter_top = new HomeTopSliderAdapter(ctx, this);
        aisv_home_top_slider.setSliderAdapter(adapter_top);
        aisv_home_top_slider.setIndicatorAnimation(IndicatorAnimationType.SLIDE); //set indicator animation by using SliderLayout.IndicatorAnimations. :WORM or THIN_WORM or COLOR or DROP or FILL or NONE or SCALE or SCALE_DOWN or SLIDE and SWAP!!
        aisv_home_top_slider.setSliderTransformAnimation(SliderAnimations.SIMPLETRANSFORMATION);
        aisv_home_top_slider.setScrollTimeInSec(4); //set scroll delay in seconds :
        aisv_home_top_slider.startAutoCycle();

        // Infinite adapter mode lets paging wrap from the last slide back to the first.
        aisv_home_top_slider.setInfiniteAdapterEnabled(true);
    }

    /**
     * Section row views, indexed like the sections of the response: index a is the row for the
     * a-th section. Rows are inserted by index, so an index can be added only when every smaller
     * index already exists.
     */
    ArrayList<View> arr_autoImageSliderSection = new ArrayList<View>();

    /**
     * Inflates one section row, stores it at idx and appends it to the sections container. The row
     * shows adapter_section as it is at the time of the call: the placeholder page before any
     * section is populated, or the last section's adapter after that.
     */
    private void add_autoimageslider_section(int idx){
        View autoImageSliderSection = View.inflate(ctx, R.layout.autoimageslider_section, null);

        //keep a ref of the views
        arr_autoImageSliderSection.add(idx, autoImageSliderSection);

        //set the slider adapter
        sectionSliderView = autoImageSliderSection.findViewById(R.id.aisv_section_slider);
        sectionSliderView.setSliderAdapter(adapter_section);

        //add the section to the sections container
        ll_sections_container.addView(autoImageSliderSection);
    }

    /**
     * Used as the view id of each banner card and incremented afterwards, so the first card gets
     * id 0.
     */
    int banners_counter = 0;

    /**
     * Sets the row's title and its More link, which opens CategoryListing for section_id. It then
     * builds a new adapter whose pages hold up to three items and binds it to the row's slider.
     * For 7 items the pages hold items 0-2, 3-5 and 6: the first two close on (i+1) % 3 == 0, the
     * last because remaining reaches 0. An empty list gives an adapter with no pages.
     */
    private void populate_autoimageslider_section(View autoImageSliderSection, ArrayList<SectionDataModel.SectionItem> targetData, String sectionTitle, String section_id){
        sectionSliderView = autoImageSliderSection.findViewById(R.id.aisv_section_slider);

        final TextView tv_section_title = autoImageSliderSection.findViewById(R.id.tv_section_title);
        tv_section_title.setText(sectionTitle);

        final LinearLayout ll_more = autoImageSliderSection.findViewById(R.id.ll_more);
        ll_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("secid", section_id);
                bundle.putString("section_title", sectionTitle);
                AppHelper.openScreenUp(ctx, new CategoryListing(), bundle);
            }
        });

        //create an empty adapter object
        adapter_section = new AutoImageSliderSectionAdapter(ctx, "home");

        int remaining = targetData.size();
        for(int i = 0; i < targetData.size(); i++){
            subset.add(targetData.get(i));
            remaining--;

            //the adapter accepts only 3 images per item for grid default layout!
            if( (i+1) % 3 == 0 || remaining == 0) {
                autoImageSliderSectionItem = new AutoImageSliderSectionItem(subset);
                adapter_section.addItem(autoImageSliderSectionItem);

                subset = new ArrayList<>();
            }
        }

        sectionSliderView.setSliderAdapter(adapter_section);
    }

    /**
     * Inflates a banners row into the banner container and returns it, so that
     * populate_banner_section can fill it now or once getHome delivers banners.
     */
    private View add_banner_section(){
        View bannersRow = View.inflate(getActivity(), R.layout.banners_row, null);
        ll_banner_container.addView(bannersRow);

        final CardView cv_root = bannersRow.findViewById(R.id.cv_root);
        cv_root.setId(banners_counter);

        banners_counter++;

        return bannersRow;
    }

    private void populate_banner_section(View bannersRow){
        ImageView iv_banner_left = bannersRow.findViewById(R.id.iv_banner_left);
        ImageView iv_banner_right = bannersRow.findViewById(R.id.iv_banner_right);

        // With no banners, both image views are left untouched; the lookups above happen before
        // this check.
        if (data_list_banners.isEmpty()) {
            return;
        }

        //lets random the result
        Random random = new Random();

        // The left and right indexes are each drawn at random from the whole cache.
        int randomLeft = random.nextInt(data_list_banners.size());

        String image_left = data_list_banners.get(randomLeft).image;
        String link_type_left = data_list_banners.get(randomLeft).link_type;
        String link_id_left = data_list_banners.get(randomLeft).link_id;
        String link_left = data_list_banners.get(randomLeft).link;

        // Glide is bound to the fragment's root view, so the load follows that view's lifecycle.
        Glide.with(v).load(image_left).into(iv_banner_left);
        // Sets a new click handler on each call, replacing any earlier one on the same image.
        goToLink(iv_banner_left, link_type_left, link_id_left, link_left);

        //right
        int randomRight = random.nextInt(data_list_banners.size());

        //get another random right: make sure the right image is diff from left image
        while(randomLeft == randomRight && data_list_banners.size() > 1){
            randomRight = random.nextInt(data_list_banners.size());
        }

        // The right index now differs from the left whenever there are two or more banners. The
        // size check in the loop stops a single banner from looping forever; in that case both
        // sides show banner 0.
        String image_right = data_list_banners.get(randomRight).image;
        String link_type_right = data_list_banners.get(randomRight).link_type;
        String link_id_right = data_list_banners.get(randomRight).link_id;
        String link_right = data_list_banners.get(randomRight).link;

        Glide.with(v).load(image_right).into(iv_banner_right);
        goToLink(iv_banner_right, link_type_right, link_id_right, link_right);
    }

    /**
     * Logs the link fields and sets a click handler that routes by link_type, compared
     * case-insensitively. "product" opens ProductDetails with link_id, "category" opens
     * CategoryListing with link_id and a title from AppHelper.getTitleFromLink, and "web" opens
     * link as a web page. Any other type does nothing on tap.
     */
    private void goToLink(ImageView targetElement, String link_type, String link_id, String link){

        Log.d("DEBUGAPI", "link_type  >>> " + link_type );
        Log.d("DEBUGAPI", "link_id  >>> " + link_id );
        Log.d("DEBUGAPI", "link  >>> " + link );

        targetElement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                Log.d("DEBUGAPI", "link_type  >>> " + link_type );
                Log.d("DEBUGAPI", "link  >>> " + link );
                Log.d("DEBUGAPI", "link_id  >>> " + link_id );

                if (link_type.equalsIgnoreCase("product")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("context", "home");
                    bundle.putString("id", link_id);
                    AppHelper.openScreen(ctx, new ProductDetails(), bundle);
                }  else if (link_type.equalsIgnoreCase("category")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("context", "MenuFragment");
                    bundle.putString("section_title", AppHelper.getTitleFromLink(link));
                    bundle.putString("secid", link_id);
                    AppHelper.openScreen(ctx, new CategoryListing(), bundle);
                } else if (link_type.equalsIgnoreCase("web")) {
                    //open the page on default webview
                    AppHelper.openWebPage(ctx, link);
                } else if (link_type.equalsIgnoreCase("web") && !AppHelper.isEmptyString("link_id") && !link.contains("allsections") && !link.contains("products")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("context", "home");
                    bundle.putString("id", link_id);
                    AppHelper.openScreen(ctx, new ProductDetails(), bundle);
                } else if (link_type.equalsIgnoreCase("web") && !AppHelper.isEmptyString("link_id") && link.contains("allsections")) {
                    Log.d("DEBUGAPI", "right choice  >>> " );
                    Bundle bundle = new Bundle();

                    bundle.putString("section_title", AppHelper.getTitleFromLink(link));
                    bundle.putString("secid", link_id);
                    AppHelper.openScreen(ctx, new CategoryListing(), bundle);
                } else if (link_type.equalsIgnoreCase("web") && !AppHelper.isEmptyString("link_id") && link.contains("products")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("context", "MenuFragment");
                    bundle.putString("section_title", AppHelper.getTitleFromLink(link));
                    bundle.putString("secid", link_id);
                    AppHelper.openScreen(ctx, new CategoryListing(), bundle);
                } else if (link_type.equalsIgnoreCase("web")) {
                    //open the page on default webview
                    AppHelper.openWebPage(ctx, link);
                }
            }
        });
    }

    /**
     * Appends one slide and sets the adapter on the slider again so it picks up the new count.
     * Called once per slide, it resets the adapter once per slide.
     */
    public void populate_slideshow(String slideShowImage) {
        //add items to slider
        HomeTopSliderItem sliderItem = new HomeTopSliderItem(slideShowImage);
        adapter_top.addItem(sliderItem);

        //set the sliders adapter
        aisv_home_top_slider.setSliderAdapter(adapter_top);
    }

    /**
     * Queues a GET to getHome with a localization header. The success handler updates the offer
     * band, replaces the slides, fills banners only when none are cached, rebuilds section data
     * and rows, and stores the checkout note. A JSONException anywhere stops parsing at that
     * point, and the updates made before it stay in place.
     */
    private void call_api_getHome() throws  JSONException{

        // The body is the empty JSON object "{}", which getBody sends with the JSON content type.
        JSONObject parameters = new JSONObject();
        final String requestBody = parameters.toString();

        StringRequest strReq = new StringRequest(Request.Method.GET,
                "https://www.shop.example/api/getHome", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d("DEBUGAPI", "getHome API >>> " + response);
                    try {
                        // getJSONObject, getJSONArray and getString throw JSONException when a key
                        // is missing, which ends the handler in the catch below.
                        JSONObject jsonObj = new JSONObject(response);

                         //populate the slideshow
                        JSONObject ObjData = jsonObj.getJSONObject("data");

                        final JSONArray slideshowArray = ObjData.getJSONArray("slideshow");

                        //update the offer text
                        String offertext = ObjData.getString("offertext");
                        // The band is expanded only for non-empty offer text; otherwise it keeps
                        // the state the layout gives it.
                        if(!AppHelper.isEmptyString(offertext)){
                            tv_band_text.setText(offertext);

                            AppHelper.expand(ll_band_text);
                        }


                        // The slideshow and the slider's adapter are cleared first, so the isEmpty
                        // check below always passes and each response replaces the slides.
                        data_list_slideshow.clear();
                        // Slides appended below go into this new adapter in array order, so slider
                        // position i matches data_list_slideshow index i for onItemSelected.
                        adapter_top = new HomeTopSliderAdapter(ctx, Home.this);
                        aisv_home_top_slider.setSliderAdapter(adapter_top);

                        if( slideshowArray!= null && slideshowArray.length() > 0) {
                            if(data_list_slideshow.isEmpty()) {
                                for (int i = 0; i < slideshowArray.length(); i++) {
                                    JSONObject obj = slideshowArray.getJSONObject(i);


                                    String id = obj.getString("id");
                                    String link = obj.getString("link");
                                    String link_id = obj.getString("link_id");
                                    String link_type = obj.getString("link_type");
                                    String image = obj.getString("image");

                                    final SlideShowDataModel slideshowDataModel = new SlideShowDataModel(id, link, link_id, link_type, image);

                                    data_list_slideshow.add(slideshowDataModel);

                                    //populate the slideshow
                                    populate_slideshow(image);
                                }
                            }
                        }

                        JSONArray bannerArray = ObjData.getJSONArray("banner");

                        if( bannerArray!= null && bannerArray.length() > 0) {
                            // Banners cached from an earlier response are kept, and this
                            // response's banners are ignored.
                            if(data_list_banners.isEmpty()) {
                                int cnt = bannerArray.length();
                                for (int i = 0; i < cnt; i++) {
                                    JSONObject obj = bannerArray.getJSONObject(i);

                                    final String id = obj.getString("id");
                                    final String link = obj.getString("link");
                                    final String link_id = obj.getString("link_id");
                                    final String link_type = obj.getString("link_type");
                                    final String image = obj.getString("image");

                                    final BannerDataModel dataModel = new BannerDataModel(id, link, link_id, link_type, image);

                                    data_list_banners.add(dataModel);
                                }

                                // Fills the row made in initViews once every banner of this
                                // response is stored.
                                populate_banner_section(bannerRow);
                            }
                        }


                        //get sections
                        JSONArray sectionsArray = ObjData.getJSONArray("sections");

                        if( sectionsArray!= null && sectionsArray.length() > 0) {
                            int cnt_s = sectionsArray.length();

                            // Sized to this response's section count, replacing the arrays and
                            // the stored items from any earlier response.
                            sections_ids = new String[cnt_s];
                            sections_titles = new String[cnt_s];
                            sections_items.clear();

                            //sectionsArray
                            for (int a = 0; a < cnt_s; a++) {
                                // Rows 0 to 9 were made as placeholders by setupSections, so only
                                // sections from index 10 onward need a new row, inserted at the
                                // matching index. With 12 sections, for example, rows 10 and 11
                                // are added here.
                                if(a > 9 ) {
                                    add_autoimageslider_section(a);
                                }

                                final ArrayList<SectionDataModel.SectionItem> allProducts = new  ArrayList<>();

                                JSONObject sectionObj = sectionsArray.getJSONObject(a);

                                final String section_id = sectionObj.getString("id");
                                final String section_title = sectionObj.getString("title");

                                // At the index its items get in sections_items, if it has any.
                                sections_ids[sections_items.size()] = section_id;
                                sections_titles[sections_items.size()] = section_title;

                                //section products

                                JSONArray sectionItems = sectionObj.getJSONArray("items");
                                int cnt = sectionItems.length();

                                for (int i = 0; i < cnt; i++) {

                                    JSONObject productsObj = sectionItems.getJSONObject(i);

                                    String item_id = productsObj.getString("id");
                                    String item_image = productsObj.getString("image");
                                    String item_title = productsObj.getString("title");
                                    String item_is_stock = productsObj.getString("is_stock");
                                    String item_caption_title = productsObj.getString("caption_title");
                                    String item_caption_color = productsObj.getString("caption_color");
                                    String item_retail_price = productsObj.getString("retail_price");
                                    String item_old_price = productsObj.getString("old_price");

                                    final SectionDataModel.SectionItem singleItem = new SectionDataModel.SectionItem(item_id,  item_image,  item_title,  item_is_stock,  item_caption_title,  item_caption_color,  item_retail_price,  item_old_price);

                                    allProducts.add(singleItem);
                                    // The row is rebuilt after each item, so after the last item
                                    // it shows the whole section. Row a matches section a of this
                                    // response, even when an earlier section was skipped.
                                    populate_autoimageslider_section(arr_autoImageSliderSection.get(a), allProducts, section_title, section_id );
                                }


                                //store the products in this section, or hide its blank row
                                if(cnt > 0) {
                                    // Only non-empty sections are stored. For sections A with 2
                                    // items, B with none and C with 5, A's id and title go to
                                    // index 0 and B's to index 1, then C's overwrite index 1.
                                    // sections_items then holds A and C with matching ids and
                                    // titles, and the third array slot stays null.
                                    sections_items.add(allProducts);
                                } else {
                                    // An empty section keeps its row index, but its row is hidden.
                                    arr_autoImageSliderSection.get(a).setVisibility(View.GONE);
                                }
                            }
                        }

                        // Placeholder rows that no section of this response took are hidden.
                        for (int a = sectionsArray.length(); a < arr_autoImageSliderSection.size(); a++) {
                            arr_autoImageSliderSection.get(a).setVisibility(View.GONE);
                        }

                        //set order notes
                        JSONObject ObjOtherOptions = ObjData.getJSONObject("otheroptions");
                        String android_old_version = ObjOtherOptions.getString("android_old_version");
                        String android_new_version = ObjOtherOptions.getString("android_new_version");
                        String checkout_note = ObjOtherOptions.getString("checkout_note");

                        //store the note in the prefs for later use in checkout
                        editor.putString("CHECKOUT_NOTE", checkout_note);
                        // commit writes the note synchronously before the handler ends; checkout
                        // reads it later from CHECKOUT_NOTE.
                        editor.commit();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
        }, new Response.ErrorListener() {
                @Override
                 public void onErrorResponse(VolleyError error) {
                    Log.e("VOLLEY", error.toString());

                // A server body that parses as JSON with a data string is shown in an alert and
                // ends the handler. Any other failure, including one with no network response, is
                // only logged.
                if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        String responseBody = new String(error.networkResponse.data, "UTF-8");
                        JSONObject jsonObj = new JSONObject(responseBody);
                        AppHelper.showBasicMessageAlertDialog(ctx, jsonObj.getString("data"));
                        return;

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }



                }
        }
        ) {

        @Override
        public byte[] getBody() throws AuthFailureError {
            try {
                return requestBody == null ? null : requestBody.getBytes("utf-8");
            } catch (UnsupportedEncodingException uee) {
                VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                return null;
            }
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            Map<String, String>  params = new HashMap<String, String>();

            // Sends "ar" when the device locale's display name contains the word for Arabic, in
            // English or in Arabic script, and "en" for every other locale.
            if(ctx.getResources().getConfiguration().locale.getDisplayName().contains("Arabic") ||
                    ctx.getResources().getConfiguration().locale.getDisplayName().contains("العربية") ) {
                params.put("X-Localization", "ar");
            } else {
                params.put("X-Localization", "en");
            }

            return params;
        }

        @Override
        public String getBodyContentType() {
            return "application/json; charset=utf-8";
        }
    };

        // Adding request to request queue
        strReq.setShouldCache(true);
        // Caching is turned on before the request is queued; the handlers above run later, when
        // the response is delivered.
        MySingleton.getInstance(ctx).addToRequestque(strReq);
    }


    /**
     * Routes a top-slide tap by the link_type of the slide at the same position in
     * data_list_slideshow. "product" opens ProductDetails, "category" opens CategoryListing with a
     * title taken from the link, and "web" opens the link; any other type does nothing.
     */
    @Override
    public void onItemSelected(HomeTopSliderItem item, int position) {
        //open the page related to the top clicked

        Log.d("DEBUGAPI", "link_type  >>> " + data_list_slideshow.get(position).link_type.equalsIgnoreCase("category") );
        Log.d("DEBUGAPI", "link_id  >>> " + data_list_slideshow.get(position).link_id );

        if (data_list_slideshow.get(position).link_type.equalsIgnoreCase("product")) {
            Bundle bundle = new Bundle();
            bundle.putString("context", "home");
            bundle.putString("id", data_list_slideshow.get(position).link_id);
            AppHelper.openScreen(ctx, new ProductDetails(), bundle);
        } else if (data_list_slideshow.get(position).link_type.equalsIgnoreCase("category")) {
            String link = data_list_slideshow.get(position).link;

            Bundle bundle = new Bundle();
            bundle.putString("context", "MenuFragment");
            bundle.putString("secid", data_list_slideshow.get(position).link_id);
            bundle.putString("section_title", AppHelper.getTitleFromLink(link));
            AppHelper.openScreen(ctx, new CategoryListing(), bundle);
        } else if (data_list_slideshow.get(position).link_type.equalsIgnoreCase("web")) {
            //open the page on default webview
            AppHelper.openWebPage(ctx, data_list_slideshow.get(position).link);
        }
    }

    //restore the home toolbar when returning to this fragment
    private void setupOnBackStackChangedListener() {
        // Skipped when the fragment has no activity, since there is then no manager to register
        // on.
        if(getActivity() != null)
            getActivity().getSupportFragmentManager().addOnBackStackChangedListener(this::onBackStackChanged);
    }

    /**
     * Runs on every back-stack change. Only when the topmost fragment in content_container is a
     * Home does it restore the title and the toolbar, so screens added by goToScreen keep their
     * own toolbar setup.
     */
    private void onBackStackChanged() {
        if(getActivity() != null) {
            Fragment f = getActivity().getSupportFragmentManager().findFragmentById(R.id.content_container);

            if(f != null) {
                if (f instanceof Home) {
                    Log.d("DEBUGAPI","onBackStackChanged two home>>>>");
                    flag_screen = "home";
                    toolbarTextView.setText(ctx.getString(R.string.main_app_title));
                    toggleToolbarCtrlsVisibility();
                }
            }
        }
    }

    /**
     * ITEMS_IN_CART is stored as a string. A missing key defaults to "0", and "0" hides the badge;
     * any other value is shown as the badge text.
     */
    private void toggle_CartCount_Visibility() {
        tv_cart_count = getActivity().findViewById(R.id.tv_cart_count);
        fl_cart_count = getActivity().findViewById(R.id.fl_cart_count);

        if(sharedPrefs.getString("ITEMS_IN_CART", "0").equalsIgnoreCase("0")) {
            fl_cart_count.setVisibility(View.GONE);
        } else {
            fl_cart_count.setVisibility(View.VISIBLE);
            tv_cart_count.setText(sharedPrefs.getString("ITEMS_IN_CART", "0"));
        }
    }


    /**
     * Converts 50 dp to pixels for the current density and sets the result as the content
     * container's top margin, which keeps the content below the app bar. At density 2.0 this gives
     * 100 px; the cast truncates any fraction.
     */
    private void showAppBar(){

        marginInDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sizeInDP, this.getResources()
                .getDisplayMetrics());

        setMargins(fl_content_container, 0, marginInDp, 0, 0);
    }

    /**
     * Does nothing when the view's layout params do not support margins. Otherwise it sets all
     * four margins in pixels and requests a layout so they take effect. The parameter v shadows
     * the root-view field of the same name.
     */
    private void setMargins (View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

}
