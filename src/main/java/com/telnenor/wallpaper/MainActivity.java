/*
 * Runs the app's main screen: it hosts the wallpaper lists, the side drawer, billing and ads.
 * onCreate asks the server for the app config, and its callback `first` does the real setup: the
 * toolbar, the premium tracker, the billing sync, the drawer and bottom tabs, the splash
 * animation, and, once a config has arrived, the drawer menus and the ads. Billing callbacks
 * consume purchases. They turn hour packs into timed premium in `PremiumControl` and mark the
 * premium subscription as lasting premium, then post purchases to the server and refresh the
 * screen. `appReward` and `premiumControl` only exist after `first` runs, so methods that use them
 * assume the config callback has already fired.
 */
package com.telnenor.wallpaper;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.Toast;

import com.telnenor.api.ManraApi;
import com.telnenor.api.ad.AdHelper;
import com.telnenor.api.android.PurchaseActivity;
import com.telnenor.api.classes.NewPurchase;
import com.telnenor.api.classes.SkuItem;
import com.telnenor.api.request.Request;
import com.telnenor.api.request.RequestConfig;
import com.telnenor.api.request.interfaces.Listener;
import com.telnenor.api.toast.ToastMessage;
import com.telnenor.wallpaper.classes.App;
import com.telnenor.wallpaper.classes.AppConfig;
import com.telnenor.wallpaper.classes.Category;
import com.telnenor.wallpaper.classes.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends PurchaseActivity implements NavigationView.OnNavigationItemSelectedListener, AppKeys {
    final String TAG = "MainActivity";
    private Toolbar toolbar;
    private NavigationView navigationView;
    private DrawerLayout drawer;
    private BottomNavigationView bottomNavigationView;
    private ActionBarDrawerToggle toggle;
    private RelativeLayout splash, splashBack;
    /**
     * Billing catalogue, appended to by `onBillingSync` and searched linearly by the two lookup
     * methods below; empty until the first sync arrives.
     */
    List<SkuItem> skus = new ArrayList<>();
    /**
     * The last purchase list handed to `onInventory`; null until then.
     */
    List<NewPurchase> inventory = null;

    /**
     * Returns the first catalogue entry whose id matches, or null when none matches or billing has
     * not synced yet.
     */
    public SkuItem getSkuItem(String skuId) {
        for (int i = 0; i < skus.size(); i++) {
            if (skus.get(i).getSkuId().equals(skuId)) {
                return skus.get(i);
            }
        }
        return null;
    }

    /**
     * Same linear search, but it formats the price through `R.string.price`; it returns an empty
     * string when the id is not found, so the offer cards in `removeAdsFree` show no price before
     * the sync.
     */
    public String getSkuItemPrice(String skuId) {
        for (int i = 0; i < skus.size(); i++) {
            if (skus.get(i).getSkuId().equals(skuId)) {
                return getString(R.string.price, skus.get(i).getPrice());
            }
        }
        return "";
    }

    @Override
    public void onBillingSync(List<SkuItem> inApps, List<SkuItem> subscriptions) {
        super.onBillingSync(inApps, subscriptions);
        // In-app items and subscriptions share one list, so lookups by id do not need to know the
        // type.
        skus.addAll(inApps);
        skus.addAll(subscriptions);
        for (int i = 0; i < skus.size(); i++) {
            Log.d(TAG, "onBillingSync: " + skus.get(i).getSkuId());

        }
    }

    @Override
    public void onNewPurchase(NewPurchase purchase) {
        super.onNewPurchase(purchase);
        consumePurchase(purchase);
        // sku type 2 is a subscription
        boolean premium = purchase.getSkuItem().getSkuType() == 2
                && purchase.getSkuId().equals("premium");
        if (premium) {
            premiumSave(premium);
        }
    }

    @Override
    public void onInventory(List<NewPurchase> inventory) {
        super.onInventory(inventory);
        this.inventory = inventory;
        boolean premium = false;
        for (int i = 0; i < inventory.size(); i++) {
            Log.d(TAG, "onInventory: " + inventory.get(i).getSkuItem().getSkuId() + " " + inventory.get(i).getToken());
            consumePurchase(inventory.get(i));
            // sku type 1 is an in-app product, 2 a subscription
            if (inventory.get(i).getSkuItem().getSkuType() != 1 && inventory.get(i).getSkuItem().getSkuType() == 2 && inventory.get(i).getSkuId().equals("premium")) {
                premium = true;
            }
        }
        premiumSave(premium);

    }

    /**
     * Persists the lasting-premium flag through `PremiumControl`, which `isPremium`, `setAdHelper`
     * and `removeAdsFree` read.
     */
    public void premiumSave(boolean premium) {
        Log.d(TAG, "premiumSave: " + premium);
        premiumControl.setRealPremium(premium);
        Map<String, Object> params = new HashMap<>();
        params.put("vip_".concat("1"), premium);

    }

    /**
     * The id must match the subscription registered with `addSubscriptions` in `first`.
     */
    public void buyPremium() {
        Log.d(TAG, "buyPremium: ");
        buySubscription("premium");
    }

    /**
     * The in-app ids used by these three methods match those registered in `first` and the hour
     * table in `onConsume`.
     */
    public void buyAutoRight1() {
        Log.d(TAG, "buyAutoRight1: ");
        buy("auto_right_1");
    }

    public void buyAutoRight3() {
        Log.d(TAG, "buyAutoRight3: ");
        buy("auto_right_3");
    }

    public void buyAutoRight5() {
        Log.d(TAG, "buyAutoRight5: ");
        buy("auto_right_5");
    }

    public void consumePurchase(NewPurchase purchase) {
        consume(purchase);
    }

    @Override
    public void onConsume(NewPurchase purchase) {
        super.onConsume(purchase);
        int time = 0;
        if (purchase.getSkuId().equals("auto_right_1")) {
            time = 24;
        } else if (purchase.getSkuId().equals("auto_right_3")) {
            time = 24 * 3;
        } else if (purchase.getSkuId().equals("auto_right_5")) {
            time = 24 * 5;
        }
        if (time > 0) {
            premiumControl.addPremiumTime(time);
            Toast.makeText(this, getString(R.string.add_premium_hour, String.valueOf(time)), Toast.LENGTH_SHORT).show();
        }
        if (purchase != null) {
            new Request<User>().listener(User.class, new Listener<User>() {
                @Override
                public void onData(User data) {
                    // A returned user replaces the stored one and all request caches are dropped.
                    // If a banner was already installed, the activity restarts, so `setAdHelper`
                    // runs again against the new premium state; otherwise only the visible list is
                    // refreshed.
                    if (data != null) {
                        AppHelper.setUser(data);
                        new Request().clearAllCaches();
                        if (bannerAdd) {
                            finish();
                            startActivity(getIntent());
                        } else {
                            notifyBottom();
                        }
                    }
                }
            }).addParam("data", ManraApi.getGson().toJson(purchase)).setTAG(TAG).post("https://wallpapers.example/wallpaper/googlePurchase");

        }
        Log.d(TAG, "newPurchase: " + ManraApi.getGson().toJson(purchase));
    }

    /**
     * The fragment most recently shown through `_setFragment`; `notifyBottom` reads it to decide
     * between a redraw and a rebuild.
     */
    private Fragment lastFragment;

    /**
     * Wraps `setFragment` so that `lastFragment` stays in step with what is on screen.
     */
    public void _setFragment(Fragment fragment) {
        setFragment(fragment);
        lastFragment = fragment;
    }

    /**
     * Maps a bottom tab to a new fragment. The auto tab only opens when
     * `AppHelper.permissionControl` passes. When no fragment is built, the listener returns false,
     * so the tab is not marked selected and the current fragment stays.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            Fragment fragment = null;
            switch (item.getItemId()) {
                case R.id.navigation_last:
                    fragment = ItemFragment.newInstance(LAST);
                    break;
                case R.id.navigation_like:
                    fragment = ItemFragment.newInstance(LIKES);
                    break;
                case R.id.navigation_auto:
                    if (AppHelper.permissionControl(MainActivity.this))
                        fragment = AutoFragment.newInstance();
                    break;
                case R.id.navigation_popular:
                    fragment = ItemFragment.newInstance(POPULAR);
                    break;
            }
            if (fragment != null) {
                clearFragments();
                _setFragment(fragment);
                return true;
            } else return false;
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setFrameLayoutId(R.id.main_frame);
        toolbar = findViewById(R.id.toolbar);
        drawer = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        bottomNavigationView = findViewById(R.id.navigation);
        splash = findViewById(R.id.splash);
        splashBack = findViewById(R.id.splash_back);

        AppHelper.syncApp();

        new Request<AppConfig>(RequestConfig.SOFT_CACHE).listener(AppConfig.class, new Listener<AppConfig>() {
            @Override
            public void onData(AppConfig data) {
                MainActivity.this.first(data);
            }
        }).setGroup("https://wallpapers.example/wallpaper/getAppConfig").post("https://wallpapers.example/wallpaper/getAppConfig");
        // Posting to the main loop makes `GetScreenSize` run after onCreate has returned, rather
        // than during it.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                new GetScreenSize(MainActivity.this);
            }
        });

    }


    /**
     * Set once ads have been installed. It stops a second install, and it makes purchase and
     * reward handlers restart the activity instead of refreshing in place.
     */
    boolean bannerAdd = false;

    /**
     * Runs from the config callback, after `onResume` has already run once, so anything `onResume`
     * skipped is redone here. The toolbar, trackers, billing, drawer toggle and splash are set up
     * even when the config is null. The menus, tabs and ads need a config.
     */
    private void first(final AppConfig appConfig) {
        setSupportActionBar(toolbar);
        appReward = new AppReward(this);
        premiumControl = new PremiumControl(this);

        // Billing sync starts with the license key; the three hour packs are registered as in-app
        // products and "premium" as a subscription.
        startPurchaseSync(getString(R.string.app_license_key));
        addInApps("auto_right_1");
        addInApps("auto_right_3");
        addInApps("auto_right_5");
        addSubscriptions("premium");

        // The `onResume` call ran while `appReward` was still null and returned early, so rewards
        // are checked here once it exists.
        appRewardControl();

        toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.app_name, R.string.app_name);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);
        bottomNavigationView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        // The tabs and the drawer icon stay hidden until a config has arrived; both are re-enabled
        // further down.
        bottomNavigationView.setVisibility(View.GONE);
        toggle.setDrawerIndicatorEnabled(false);
        Animation fadeOut = AnimationUtils.loadAnimation(this, R.anim.splash_alpha);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Once the fade finishes, the splash background is removed so it no longer covers
                // the content.
                splashBack.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        splash.setAnimation(AnimationUtils.loadAnimation(this, R.anim.splash_scale));
        splashBack.setAnimation(fadeOut);
        // Without a config, the screen keeps only the splash and the hidden tabs.
        if (appConfig == null)
            return;
        AppHelper.setUser(appConfig.getUser());

        // A config carrying a new-version URL opens it and shows a toast, but setup still carries
        // on.
        if (appConfig.getNewVersionUrl() != null) {
            AppHelper.intentView(appConfig.getNewVersionUrl());
            Toast.makeText(this, getString(R.string.new_version), Toast.LENGTH_SHORT).show();
        }
        toggle.setDrawerIndicatorEnabled(true);

        bottomNavigationView.setVisibility(View.VISIBLE);
        // Selecting the tab runs the bottom listener above, which loads the LAST list as the first
        // content.
        bottomNavigationView.setSelectedItemId(R.id.navigation_last);
        List<App> recommendedApps = appConfig.getRecommendedApps();
        List<Category> categories = appConfig.getCategories();
        SubMenu appsMenu = navigationView.getMenu().findItem(R.id.nav_recommended_apps).getSubMenu();
        // The submenus are cleared before being filled, so only items from this config appear.
        appsMenu.clear();
        SubMenu categoriesMenu = navigationView.getMenu().findItem(R.id.nav_categories).getSubMenu();
        categoriesMenu.clear();
        // `Collections.sort` uses the natural ordering that `App` defines; the ad app list is
        // sorted before `setAdApps` reads it.
        Collections.sort(recommendedApps);
        Collections.sort(appConfig.getAdApps());
        setAdApps(appConfig.getAdApps());
        // The top-level categories are wrapped in one "all categories" node, and `_setCats` walks
        // it recursively.
        if (categories.size() > 0)
            _setCats(categoriesMenu, Arrays.asList(new Category(getString(R.string.all_categories), categories)));
        if (recommendedApps.size() > 0)
            for (int i = 0; i < recommendedApps.size(); i++) {
                final App app = recommendedApps.get(i);
                // Each recommended app becomes a drawer item. Returning false lets the click also
                // reach `onNavigationItemSelected`, which closes the drawer.
                MenuItem item = appsMenu.add(app.getName()).setIcon(R.drawable.ic_menu_slideshow);
                item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        showApp(app);
                        return false;
                    }
                });
            }
        // Ads come last, once the user and premium state are known.
        setAdHelper();
    }

    /**
     * Does nothing for premium users, whether by subscription or by time, or when ads are already
     * installed. Otherwise it fills the banner container using both banner unit ids and tries an
     * interstitial at once.
     */
    public void setAdHelper() {
        if (premiumControl.isPremium() || bannerAdd)
            return;
        bannerAdd = true;
        LinearLayout linearLayout = findViewById(R.id.banner_view);
        adHelper = new AdHelper(this);
        adHelper.setInterstitialTimeLimit(60);
        adHelper.bannerRANDOM(linearLayout, getString(R.string.banner_admob), getString(R.string.banner_facebook));
        showInterstitial();
    }

    /**
     * Skipped for premium users, and also while `adHelper` is null, that is, before `setAdHelper`
     * has installed ads.
     */
    public void showInterstitial() {
        if (!premiumControl.isPremium() && adHelper != null) {
            adHelper.interstitialRANDOM(getString(R.string.interstitial_admob), getString(R.string.interstitial_facebook), 3);
        }
    }

    /**
     * Depth-first walk that flattens the whole category tree into one submenu. Only categories
     * with a positive count get an item, but recursion into children happens either way, so an
     * empty parent can still list children. `getSubCats` must return a list, which may be empty.
     */
    public void _setCats(SubMenu subMenu, List<Category> categories) {
        for (int i = 0; i < categories.size(); i++) {
            final Category cat = categories.get(i);
            if (cat.getCount() > 0) {
                MenuItem item = subMenu.add(cat.getName()).setIcon(R.drawable.ic_menu_gallery);
                item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        showCat(cat);
                        return false;
                    }
                });
            }
            _setCats(subMenu, cat.getSubCats());
        }
    }

    /**
     * Launches the app when it is installed; otherwise the package has no launch intent and the
     * app's URL is opened.
     */
    public void showApp(App app) {
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launchIntent != null) {
            startActivity(launchIntent);//null pointer check in case package name was not found
        } else {
            AppHelper.intentView(app.getUrl());
        }
    }

    private AppReward appReward;
    private PremiumControl premiumControl;
    /**
     * Reward apps whose reward can still be claimed, offered by `removeAdsFree`; filled
     * asynchronously by `setAdApps`.
     */
    private List<App> adApps = new ArrayList<>();

    /**
     * Empties the list at once but refills it on a later main-loop message, so it stays empty
     * until then. Each app is registered with `AppReward`. Claimable ones are kept, and the
     * packages of the rest are sent to the server in one JSON array; no request is made when there
     * are none.
     */
    public void setAdApps(final List<App> apps) {
        adApps.clear();
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                List<String> packages = new ArrayList<>();
                for (int i = 0; i < apps.size(); i++) {
                    appReward.addApp(apps.get(i).getPackageName(), apps.get(i).getReward());
                    if (appReward.isReceivable(apps.get(i).getPackageName())) {
                        adApps.add(apps.get(i));
                    } else {
                        packages.add(apps.get(i).getPackageName());
                    }
                }
                if (packages.size() > 0)
                    new Request().addParam("packages", ManraApi.getGson().toJson(packages)).post("https://wallpapers.example/wallpaper/addPackages");
            }
        });
    }

    /**
     * Builds the offer list. It holds the reward apps that are still claimable, the premium
     * subscription only while lasting premium is off, and the three hour packs priced from the
     * billing catalogue. The list is sorted by App's ordering and shown in `FreePremiumFragment`.
     */
    public void removeAdsFree() {
        List<App> apps = new ArrayList<>();
        for (int i = 0; i < adApps.size(); i++) {
            appReward.addApp(adApps.get(i).getPackageName(), adApps.get(i).getReward());
            if (appReward.isReceivable(adApps.get(i).getPackageName())) {
                apps.add(adApps.get(i));
            }
        }
        if (!premiumControl.isRealPremium())
            apps.add(new App("premium", getString(R.string.sku_premium), getString(R.string.sku_premium_info), R.drawable.no_ad, getSkuItemPrice("premium"), 900));

        apps.add(new App("auto_right_5", getString(R.string.sku_auto_right_5), getString(R.string.sku_auto_right_info, "5", "5"), R.drawable.snack, getSkuItemPrice("auto_right_5"), 850));
        apps.add(new App("auto_right_3", getString(R.string.sku_auto_right_3), getString(R.string.sku_auto_right_info, "3", "3"), R.drawable.coffee, getSkuItemPrice("auto_right_3"), 800));
        apps.add(new App("auto_right_1", getString(R.string.sku_auto_right_1), getString(R.string.sku_auto_right_info, "1", "1"), R.drawable.tea, getSkuItemPrice("auto_right_1"), 700));

        Collections.sort(apps);
        ToastMessage.create().setFragment(FreePremiumFragment.newInstance(apps, this)).setDurationMillis(0).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: ");
        appRewardControl();
    }

    /**
     * Does nothing until `first` has created `appReward`. When the check reports a positive total,
     * the rewarded packages are posted with "add_auto_right" set.
     */
    public void appRewardControl() {
        Log.d(TAG, "appRewardControl: ");
        if (appReward == null)
            return;
        appReward.control(new AppReward.RewardListener() {
            @Override
            public void onRewards(final List<String> list, final int totalReward) {
                Log.d(TAG, "onRewards: totalReward " + totalReward);
                for (int i = 0; i < list.size(); i++) {
                    Log.d(TAG, "onRewards: package " + list.get(i));
                }
                if (totalReward > 0) {
                    new Request<User>().listener(User.class, new Listener<User>() {
                        @Override
                        public void onData(User data) {
                            // The reward hours are granted as soon as the request answers, even
                            // when no user came back.
                            premiumControl.addPremiumTime(totalReward);
                            Toast.makeText(MainActivity.this, getString(R.string.add_premium_hour, String.valueOf(totalReward)), Toast.LENGTH_SHORT).show();
                            // Any increase in auto rights is reported against the stored user. For
                            // example, 2 stored and 5 returned shows 3 added of 5.
                            if (data != null && data.getAutoRight() - AppHelper.getUser().getAutoRight() > 0) {
                                showAutoRightInfo(data.getAutoRight() - AppHelper.getUser().getAutoRight(), data.getAutoRight());
                            }
                            // With a banner present the activity restarts after clearing the
                            // caches, without storing the returned user; otherwise the user is
                            // stored and the list refreshed.
                            if (bannerAdd) {
                                new Request().clearAllCaches();
                                finish();
                                startActivity(getIntent());
                            } else if (data != null) {
                                AppHelper.setUser(data);
                                notifyBottom();
                            }
                        }
                    }).addParam("packages", ManraApi.getGson().toJson(list)).addParam("add_auto_right", true).post("https://wallpapers.example/wallpaper/addPackages");
                }
            }
        });
    }

    /**
     * An `ItemFragment` (matched by simple class name) is asked to redraw itself. Otherwise the
     * current tab is selected again, which runs the bottom listener and rebuilds the fragment. Any
     * exception is printed and swallowed.
     */
    public void notifyBottom() {
        try {
            if (lastFragment != null) {
                Log.d(TAG, "onCheckedChanged: " + lastFragment.getClass().getSimpleName());
                if (lastFragment.getClass().getSimpleName().equals(ItemFragment.class.getSimpleName())) {
                    ((ItemFragment) lastFragment).notifyView();
                    return;
                }
            }
            bottomNavigationView.setSelectedItemId(bottomNavigationView.getSelectedItemId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showAutoRightInfo(int add, int totalRight) {
        Toast.makeText(this, getString(R.string.add_auto_right, String.valueOf(add), String.valueOf(totalRight)), Toast.LENGTH_SHORT).show();
    }

    Switch hdSwitch;

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer, and only then falls through to the default handling.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    AdHelper adHelper;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        hdSwitch = (Switch) menu.findItem(R.id.hd).getActionView();
        hdSwitch.setText("HD");
        hdSwitch.setChecked(AppHelper.isHD());
        hdSwitch
                .setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        Log.d(TAG, "onCheckedChanged: " + isChecked);
                        AppHelper.setHD(isChecked);
                        notifyBottom();
                    }
                });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.rate) {
            AppHelper.rateApp();
        } else if (item.getItemId() == R.id.remove_ads) {
            buyPremium();
        } else if (item.getItemId() == R.id.share_app) {
            AppHelper.shareApp();
        } else if (item.getItemId() == R.id.remove_ads_free) {
            removeAdsFree();
        }

        // Every item still goes on to the superclass after the matching action runs.
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_share_app) {
            AppHelper.shareApp();
        } else if (id == R.id.nav_rate) {
            AppHelper.rateApp();
        } else if (id == R.id.nav_remove_ads) {
            buyPremium();
        } else if (id == R.id.remove_ads_free) {
            removeAdsFree();
        } else if (id == R.id.sku_auto_right_1) {
            buyAutoRight1();
        } else if (id == R.id.sku_auto_right_3) {
            buyAutoRight3();
        } else if (id == R.id.sku_auto_right_5) {
            buyAutoRight5();
        }

        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * The category id is stored first, so re-selecting the LAST tab rebuilds that list after the
     * change; then an interstitial is tried.
     */
    public void showCat(Category category) {
        AppHelper.setCatId(category.getId());
        bottomNavigationView.setSelectedItemId(R.id.navigation_last);
        showInterstitial();
    }

}
