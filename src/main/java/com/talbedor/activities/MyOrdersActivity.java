/*
 * Runs a merchant's order screen: a navigation drawer with a profile header, an availability
 * switch and language radio buttons, and a tabbed pager of order-status fragments that a search
 * can replace with a single result page. onCreate reads the stored login credentials and wires
 * every listener. It also runs a version check that may post device details to the server. Turning
 * the switch posts the new availability through PharmacyActivation, which sets the switch back if
 * the server does not answer "true". Fragments call back into the activity to toggle the
 * pull-to-refresh spinner, read isRefresh and put counts on tab labels; setCustomTitles relies on
 * the seven-tab order that setupViewPager builds. A static reference to the newest instance and a
 * static tab layout let other classes reach the live screen.
 */
package com.talbedor.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.talbedor.ChatFiles.ChatMessagesActivity;
import com.talbedor.Models.Constants;
import com.talbedor.Models.LoginCredentials;
import com.talbedor.Models.Order;
import com.talbedor.NewUI.CircleTransform;
import com.talbedor.NewUI.DrawerMediaAdapter;
import com.talbedor.NewUI.ImageUtil;
import com.talbedor.NewUI.RobotoTextView;
import com.talbedor.R;
import com.talbedor.adapters.MyOrdersViewPagerAdapter;
import com.talbedor.fragments.CancelledOrdersFragment;
import com.talbedor.fragments.CompleteOrdersFragment;
import com.talbedor.fragments.ConfirmedOrdersFragment;
import com.talbedor.fragments.DeliveredtOrdersFragment;
import com.talbedor.fragments.DispatchedtOrdersFragment;
import com.talbedor.fragments.PendingOrdersFragment;
import com.talbedor.fragments.SearchedOrdersFragment;
import com.talbedor.fragments.TransitOrdersFragment;
import com.talbedor.utils.AttatchmentsEntity;
import com.talbedor.utils.GraphicsUtil;
import com.talbedor.utils.UserActivityEntity;
import com.talbedor.webserviceHelpers.ConnectivityHelper;
import com.talbedor.webserviceHelpers.GetProfilePicturePost;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import org.apache.commons.lang3.StringUtils;

public class MyOrdersActivity extends AppCompatActivity {

    private static final String TAG = "MyOrdersActivity";
    public ArrayList<Order> allOrdersList = new ArrayList<>();
    AttatchmentsEntity attatchmentsEntity;
    RobotoTextView bahasaText;
    ConnectivityHelper connectivityHelper;
    Gson gson;
    Boolean isActive;
    LoginCredentials loginCredentials;
    MerchantMainActivity mainActivity;
    ImageView profileImageV;
    GetProfilePicturePost getProfilePicturePost;
    RobotoTextView englisgText;
    RadioButton rb_Bahasa, rb_English;
    Switch toggleLanguageSwitch;
    MyOrdersViewPagerAdapter adapter;
    String pharmacyName = null, emailAddress = null, ownerName = null;
    /**
     * Read from preferences in onCreate, with -1 when the ResponseTimeTicks key is missing.
     */
    long responseTimeTicks = 0;
    /**
     * Page index taken from the launching intent (0 by default). setupViewPager applies it again
     * on every rebuild, search rebuilds included.
     */
    int tabPosition = 0;
    SharedPreferences app_preference = null;
    boolean firstTimeLoad = false;
    /**
     * Comes from the IsRefresh intent extra and is set to true on each pull-to-refresh gesture;
     * fragments read it through isRefreshTrue.
     */
    boolean isRefresh = false;
    boolean firstTimeLoadComplete = false;
    Switch swich_available;
    /**
     * Holds the instance whose onCreate ran most recently; getInstance returns it, and it is null
     * until the first onCreate.
     */
    static Activity activityInstance;
    /**
     * Raised by PharmacyActivation only while it sets the availability switch back, so that flip
     * is not treated as a new request.
     */
    Boolean doNotUpdate = false;
    private ViewPager myOrdersViewPager;
    private CharSequence mDrawerTitle;
    private CharSequence mTitle;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    private SwipeRefreshLayout swipeContainer;
    /**
     * Static so fragments can relabel tabs through setCustomTitles; it refers to the tab layout of
     * whichever instance ran onCreate last.
     */
    public static TabLayout myOrdersTabLayout;
    private Toolbar myOrdersToolbar;
    private Menu menu;
    private static final String MyPREFERENCES = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // All of onCreate sits in one try block. An exception at any step skips every later step,
        // leaving later listeners unset and the pager unbuilt, and the exception is only printed.
        try {
            super.onCreate(savedInstanceState);
            // This MerchantMainActivity instance is used in this class only as a holder for helper
            // calls: locale, attachments, notifications, connectivity, language saving and logout.
            mainActivity = new MerchantMainActivity();
            // Called before setContentView, so whatever it changes is already in place when the
            // layout inflates.
            mainActivity.updateResources(this);
            setContentView(R.layout.activity_my_orders);
            activityInstance = this;
            loginCredentials = LoginCredentials.getInstance(this);
            connectivityHelper = new ConnectivityHelper(this);
            // The returned entity supplies PictureId, which loads the drawer header image further
            // down.
            attatchmentsEntity = mainActivity.getAttachementName(this, loginCredentials.getPharmacyId());
            pharmacyName = loginCredentials.getPharmacyName();
            emailAddress = loginCredentials.getEmailAddress();
            isActive = loginCredentials.isActive();
            ownerName = loginCredentials.getNickName();
            myOrdersToolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(myOrdersToolbar);

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(pharmacyName);

            app_preference = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
            // checkAppVersion may start an UpdateAppVersion request. The VersionControl preference
            // then decides whether the update dialog, which cannot be cancelled, appears.
            checkAppVersion();

            if (app_preference.contains("VersionControl") && app_preference.getBoolean("VersionControl", false))
                show_updateDialog();

            mTitle = mDrawerTitle = getTitle();
            gson = new Gson();
            Intent intent = getIntent();
            // When DeleteNotification is absent it counts as false, so notifications are cleared
            // through the helper with null identifiers unless the launcher set it to true.
            boolean deleteNoti = intent.getBooleanExtra("DeleteNotification", false);
            if (!deleteNoti) {
                mainActivity.removeNotification(null, null, this);
            }

            isRefresh = intent.getBooleanExtra("IsRefresh", false);
            firstTimeLoadComplete = intent.getBooleanExtra("IsFirstTimeLoadComplete", false);
            // Tab index 0 is the Pending page in the pager that setupViewPager builds.
            tabPosition = intent.getIntExtra("TabPositionHomeScreen", 0);
            mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            mDrawerList = (ListView) findViewById(R.id.list_view);
            swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
            mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

            toggleLanguageSwitch = (Switch) findViewById(R.id.toggleLanguage);
            bahasaText = (RobotoTextView) findViewById(R.id.bahasaTextV);
            englisgText = (RobotoTextView) findViewById(R.id.englishTextV);
            rb_Bahasa = (RadioButton) findViewById(R.id.bahasaRBtn);
            rb_English = (RadioButton) findViewById(R.id.englishRBtn);

            // The header is inflated against the list but not attached, then added with
            // addHeaderView. ListView counts it as position 0, which DrawerItemClickListener
            // depends on.
            View headerView = getLayoutInflater().inflate(R.layout.header_navigation_drawer_media, mDrawerList, false);
            profileImageV = (ImageView) headerView.findViewById(R.id.header_navigation_drawer_media_image);
            ImageUtil.displayRoundImage(profileImageV, getResources().getDrawable(R.drawable.profileicon), null);
            TextView ownerNameTextV = (TextView) headerView.findViewById(R.id.header_navigation_drawer_media_username);
            TextView emailTextV = (TextView) headerView.findViewById(R.id.header_navigation_drawer_media_email);
            swich_available = (Switch) headerView.findViewById(R.id.swich_available);
            swich_available.setChecked(isActive);
            mDrawerList.addHeaderView(headerView);
            headerView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MyOrdersActivity.this, ProfileActivity.class);
                    startActivity(intent);
                }
            });
            // add footer view
            View footerView = getLayoutInflater().inflate(R.layout.drawer_footer, mDrawerList, false);
            RelativeLayout footerLayout = (RelativeLayout) footerView.findViewById(R.id.drawerFooter);
            // The footer stays invisible but is still a list item, so it takes a position after
            // the adapter rows.
            footerLayout.setVisibility(View.INVISIBLE);
            mDrawerList.addFooterView(footerView);
            mDrawerList.setFooterDividersEnabled(false);
            mDrawerList.setAdapter(new DrawerMediaAdapter(this));
            mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

            if (ownerName != null && !ownerName.equalsIgnoreCase("")) {
                ownerNameTextV.setText(ownerName);
            }
            if (emailAddress != null && !emailAddress.equalsIgnoreCase("")) {
                emailTextV.setText(emailAddress);
            }

            // Both callbacks invalidate the options menu, so the menu, including the search view
            // and its listener, is rebuilt each time the drawer opens or closes.
            mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, myOrdersToolbar,
                    R.string.drawer_open,   R.string.drawer_close ) {

                public void onDrawerClosed(View view) {
                    invalidateOptionsMenu();
                }

                public void onDrawerOpened(View drawerView) {
                    invalidateOptionsMenu();
                }
            };
            mDrawerLayout.setDrawerListener(mDrawerToggle);
            myOrdersViewPager = (ViewPager) findViewById(R.id.viewpager);

            myOrdersTabLayout = (TabLayout) findViewById(R.id.tabs);

            // Picasso first reads from cache only (OFFLINE). On a cache miss, onError repeats the
            // load with the network allowed and shows the default icon if that also fails.
            if (!StringUtils.isBlank(attatchmentsEntity.PictureId)) {
                // Try the cached picture first, then fall back to the network
                Picasso.with(getApplicationContext())
                        .load(attatchmentsEntity.PictureId)
                        .transform(new CircleTransform())
                        .networkPolicy(NetworkPolicy.OFFLINE)
                        .into(profileImageV,new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError() {
                                Picasso.with(getApplicationContext())
                                        .load(attatchmentsEntity.PictureId)
                                        .transform(new CircleTransform())
                                         .error(R.drawable.profileicon)
                                        .into(profileImageV);
                            }
                        });
            } else {
                // With no picture id, the default icon is set as the background and nothing is
                // loaded.
                profileImageV.setBackgroundResource(R.drawable.profileicon);
            }
            app_preference = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
            responseTimeTicks = app_preference.getLong("ResponseTimeTicks", -1);
            swich_available.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                }
            });

            // When there is a connection, each user flip posts the new state. Without a connection
            // the switch is set back to its previous value and a toast asks the user to check the
            // internet.
            swich_available.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // A flip back after a refusal is not a new request.
                    if (doNotUpdate)
                        return;
                    boolean isConnected = mainActivity.isInternetConnected(MyOrdersActivity.this);
                    if (isConnected) {
                        if (isChecked) {
                            new PharmacyActivation(true).execute();
                        } else {
                            new PharmacyActivation(false).execute();
                        }
                    } else {
                        swich_available.setChecked(!isChecked);
                        Toast.makeText(MyOrdersActivity.this, getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {

                    // Set before dispatching, so the fragment's refresh code sees isRefreshTrue
                    // return true.
                    isRefresh = true;
                    try {
                        // Asks the pager's adapter for the fragment at the current page and calls
                        // that fragment type's refresh method with true. A fragment type not
                        // listed below gets no call, and any exception is only printed.
                        int index = myOrdersViewPager.getCurrentItem();

                        adapter = (MyOrdersViewPagerAdapter) myOrdersViewPager.getAdapter();
                        Fragment currentFragment = adapter.getItem(index);
                        if (currentFragment instanceof PendingOrdersFragment) {
                            PendingOrdersFragment pendingFrag = (PendingOrdersFragment) currentFragment;
                            pendingFrag.RefreshPendingOrderOnSwipe(MyOrdersActivity.this, true);
                        } else if (currentFragment instanceof ConfirmedOrdersFragment) {
                            ConfirmedOrdersFragment confirmFrag = (ConfirmedOrdersFragment) currentFragment;
                            confirmFrag.RefreshConfirmedOrderOnSwipe(MyOrdersActivity.this, true);
                        } else if (currentFragment instanceof TransitOrdersFragment) {
                            TransitOrdersFragment transitFrag = (TransitOrdersFragment) currentFragment;
                            transitFrag.RefreshTransitOrderOnSwipe(MyOrdersActivity.this, true);
                        } else if (currentFragment instanceof DispatchedtOrdersFragment) {
                            DispatchedtOrdersFragment dispatchedFrag = (DispatchedtOrdersFragment) currentFragment;
                            dispatchedFrag.RefreshDispatchedOrderOnSwipe(MyOrdersActivity.this, true);
                        } else if (currentFragment instanceof CompleteOrdersFragment) {
                            CompleteOrdersFragment completeFrag = (CompleteOrdersFragment) currentFragment;
                            completeFrag.RefreshCompleteOrderOnSwipe(MyOrdersActivity.this, true);
                        } else if (currentFragment instanceof CancelledOrdersFragment) {
                            CancelledOrdersFragment cancelledFrag = (CancelledOrdersFragment) currentFragment;
                            cancelledFrag.RefreshCancelledOrderOnSwipe(MyOrdersActivity.this, true);
                        } else if (currentFragment instanceof DeliveredtOrdersFragment) {
                            DeliveredtOrdersFragment deliveredFrag = (DeliveredtOrdersFragment) currentFragment;
                            deliveredFrag.RefreshDeliveredOrderOnSwipe(MyOrdersActivity.this, true);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            swipeContainer.setColorSchemeResources(R.color.AppthemeColor,
                    android.R.color.holo_green_light,
                    android.R.color.holo_orange_light,
                    android.R.color.holo_purple);

            // Pull-to-refresh is turned off while a scroll is under way from any page after the
            // first, and turned back on when a page is selected or the scroll state changes.
            myOrdersViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    swipeContainer.setEnabled(true);
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    if (position > 0) {
                        swipeContainer.setEnabled(false);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    swipeContainer.setEnabled(true);
                }
            });

            // Checking Bahasa styles it as selected, unchecks English, saves the language, applies
            // the resources again and rebuilds the drawer and tabs. Unchecking it only restores
            // the unselected style.
            rb_Bahasa.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        rb_Bahasa.setBackgroundResource(R.drawable.gradient_bg);
                        rb_Bahasa.setTextColor(getResources().getColor(R.color.white));
                        rb_English.setBackgroundColor(getResources().getColor(R.color.white));
                        rb_English.setTextColor(getResources().getColor(R.color.AppthemeColor));
                        // Unchecking English here fires the English listener's else branch, which
                        // restyles English as unselected.
                        rb_English.setChecked(false);
                        mainActivity.saveLanguageToSharePref(MyOrdersActivity.this, getString(R.string.bahasaIndonesia));
                        mainActivity.updateResources(MyOrdersActivity.this);
                        refreshLayout();
                    } else {
                        rb_Bahasa.setBackgroundColor(getResources().getColor(R.color.white));
                        rb_Bahasa.setTextColor(getResources().getColor(R.color.AppthemeColor));

                    }
                }
            });

            // Mirrors the Bahasa listener with the two buttons swapped.
            rb_English.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        rb_English.setBackgroundResource(R.drawable.gradient_bg);
                        rb_English.setTextColor(getResources().getColor(R.color.white));
                        rb_Bahasa.setBackgroundColor(getResources().getColor(R.color.white));
                        rb_Bahasa.setTextColor(getResources().getColor(R.color.AppthemeColor));
                        rb_Bahasa.setChecked(false);
                        mainActivity.saveLanguageToSharePref(MyOrdersActivity.this, getString(R.string.english));
                        mainActivity.updateResources(MyOrdersActivity.this);
                        refreshLayout();
                    } else {
                        rb_English.setBackgroundColor(getResources().getColor(R.color.white));
                        rb_English.setTextColor(getResources().getColor(R.color.AppthemeColor));
                    }
                }
            });

            // Both listeners are registered by now, so this first setChecked runs the full save,
            // updateResources and refreshLayout path once during onCreate. A stored value of "in"
            // (case ignored) or null selects Bahasa. Any other value, including the empty default
            // when nothing is stored, selects English.
            String language = app_preference.getString("Language", "");
            if (language != null && !language.equalsIgnoreCase("in")) {
                rb_English.setChecked(true);
            } else {
                rb_Bahasa.setChecked(true);
            }
            getHomescreenOrders();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Shows a prompt to update that cannot be cancelled. Only the update button can be pressed,
     * because the later button is disabled once the dialog is showing.
     */
    public void show_updateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.versionUpdateMessage));
        builder.setCancelable(false);

        builder.setPositiveButton(
                getResources().getString(R.string.updateNow),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                        try {
                            builder.setCancelable(true);
                            // The flag is committed, synchronously, before the store is opened.
                            // The dialog therefore stays off on the next onCreate even if the
                            // store app cannot be launched.
                            SharedPreferences.Editor edit = app_preference.edit();
                            edit.putBoolean("VersionControl", false);
                            edit.commit();
                            // The market URI needs an installed store app. Without one,
                            // ActivityNotFoundException sends the same package id to the store's
                            // web page instead.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                        }
                    }
                });

        builder.setNegativeButton(
                getResources().getString(R.string.later),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        AlertDialog updateDialog = builder.create();
        updateDialog.show();
        // getButton returns null before the dialog is shown, so the negative button can only be
        // fetched and disabled after show().
        final android.widget.Button negative = updateDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        negative.setEnabled(false);
    }

    /**
     * Detaching the drawer adapter and setting a new one rebuilds its rows with the current
     * resources. setupTabLayout(null) then recreates the seven status tabs, so both drawer and
     * tabs show the newly chosen language.
     */
    private void refreshLayout() {
        try {
            mDrawerList.setAdapter(null);
            mDrawerList.setAdapter(new DrawerMediaAdapter(this));
            setupTabLayout(null);
            mDrawerLayout.closeDrawers();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void getHomescreenOrders() {
    }

    /**
     * After super.onBackPressed handles the back press as usual, a home intent brings the device's
     * home screen to the front. Any failure to start it is only printed.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try {
            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
            homeIntent.addCategory(Intent.CATEGORY_HOME);
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(homeIntent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Builds a new adapter each call. Non-blank search text gives exactly one
     * SearchedOrdersFragment carrying the text as its SearchedText argument. Null or empty text
     * gives the seven status fragments in a fixed order, with fresh instances every time.
     */
    private void setupViewPager(ViewPager viewPager, String searchedText) {

        try {
            adapter = new MyOrdersViewPagerAdapter(getSupportFragmentManager());

            if (searchedText != null && !searchedText.equalsIgnoreCase("")) {
                Bundle bundleSearchedText = new Bundle();
                bundleSearchedText.putString("SearchedText", searchedText);
                SearchedOrdersFragment searchedTextFragment = new SearchedOrdersFragment();
                searchedTextFragment.setArguments(bundleSearchedText);
                // For a search of amox, the tab title is the searchResult string followed by
                // 'amox' in single quotes.
                adapter.addFragment(searchedTextFragment, getString(R.string.searchResult) + "'" + searchedText + "'");
                myOrdersTabLayout.setTabMode(TabLayout.MODE_FIXED);

            } else {
                // The index order here (0 Pending through 6 Cancelled) is what setCustomTitles and
                // the tab index passed in the intent assume.
                adapter.addFragment(new PendingOrdersFragment(), getString(R.string.pending));
                adapter.addFragment(new ConfirmedOrdersFragment(), getString(R.string.confirm));
                adapter.addFragment(new TransitOrdersFragment(), getString(R.string.transit));
                adapter.addFragment(new DispatchedtOrdersFragment(), getString(R.string.dispatched));
                adapter.addFragment(new DeliveredtOrdersFragment(), getString(R.string.Delivered));
                adapter.addFragment(new CompleteOrdersFragment(), getString(R.string.complete));
                adapter.addFragment(new CancelledOrdersFragment(), getString(R.string.cancel));
                // Seven tabs scroll sideways; the single search tab uses fixed mode. Both text
                // colours are white, so selected and unselected tabs look the same.
                myOrdersTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                myOrdersTabLayout.setTabTextColors(getResources().getColor(R.color.white), getResources().getColor(R.color.white));
            }
            // Clearing the adapter first makes the pager drop its current pages before the new
            // adapter is attached.
            viewPager.setAdapter(null);
            viewPager.setAdapter(adapter);
            // In search mode the pager has one page, and ViewPager clamps a larger tabPosition to
            // that page.
            viewPager.setCurrentItem(tabPosition);
            viewPager.getAdapter().notifyDataSetChanged();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The order matters: setupWithViewPager creates tabs from the adapter's page titles, so the
     * pager must have its new adapter before the tabs are linked.
     */
    private void setupTabLayout(String searchedText) {

        try {
            setupViewPager(myOrdersViewPager, searchedText);
            myOrdersTabLayout.setupWithViewPager(myOrdersViewPager);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Resolves the string resource and goes through the CharSequence overload, so mTitle and the
     * action bar stay in sync.
     */
    @Override
    public void setTitle(int titleId) {
        setTitle(getString(titleId));
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitle = title;
        getSupportActionBar().setTitle(mTitle);
    }

    /**
     * syncState runs after the saved state is restored, so the toggle icon matches whether the
     * drawer is open.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        try {
            super.onPostCreate(savedInstanceState);
            mDrawerToggle.syncState();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Passes configuration changes to the drawer toggle so its icon and layout follow the new
     * configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            super.onConfigurationChanged(newConfig);
            mDrawerToggle.onConfigurationChanged(newConfig);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Inflates the menu, keeps a reference to it, shows the refresh item and sets up the search
     * view against this activity's searchable info. Returns true even after an exception, so the
     * menu is still displayed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            getMenuInflater().inflate(R.menu.menu_myorder_activity, menu);
            this.menu = menu;
            menu.findItem(R.id.refresh).setVisible(true);
            SearchManager searchManager = (SearchManager) this.getSystemService(Context.SEARCH_SERVICE);
            SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
            searchView.setSearchableInfo(searchManager
                    .getSearchableInfo(this.getComponentName()));
            searchView.setQueryHint(getString(R.string.searchByName));
            EditText searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);
            searchEditText.setTextColor(getResources().getColor(R.color.white));
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Returning false lets the SearchView carry out its default submit, which
                    // sends a search intent described by the searchable info set above.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Every keystroke rebuilds the whole pager. Typing "a" gives one search tab
                    // for "a"; clearing the box brings back the seven status tabs with new
                    // fragments.
                    if (newText.length() >= 1) {
                        setupTabLayout(newText);
                    } else {
                        setupTabLayout(null);
                    }
                    return true;
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return true;
    }

    /**
     * The refresh item opens chat messages through refresh(). The call still falls through to the
     * superclass, whose result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.refresh:
                refresh();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts ChatMessagesActivity on top of this screen. A launch failure is only printed.
     */
    public void refresh() {
        try {
            Intent intent = new Intent(this, ChatMessagesActivity.class);
            startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Turns the pull gesture on or off; it does not touch the spinner.
     */
    public void showRefreshIcon(Context context, boolean enableRefresh) {

        try {
            swipeContainer.setEnabled(enableRefresh);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sets the spinner's refreshing state: true shows it and false stops it.
     */
    public void hideRefreshIcon(Context context, boolean enableRefresh) {

        try {
            swipeContainer.setRefreshing(enableRefresh);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the flag taken from the launching intent or set to true by a pull-to-refresh
     * gesture.
     */
    public boolean isRefreshTrue(Context context) {
        return isRefresh;
    }

    /**
     * The four lifecycle overrides call the superclass and then only log under TAG.
     */
    @Override
    protected void onStart() {
        try {
            super.onStart();
            Log.i(TAG, "On Start .....");

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        try {
            super.onStop();
            Log.i(TAG, "On Stop .....");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        try {
            super.onPause();
            Log.i(TAG, "On Pause .....");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        try {
            super.onResume();
            Log.i(TAG, "On Resume .....");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Loads an image file into the drawer's profile view. It decodes the bounds, picks a
     * power-of-two sample size, scales the result to 240 by 240 and crops it to a circle. A
     * missing file does nothing; out-of-memory errors show a toast, and other exceptions are
     * printed.
     */
    public void decodeFile(String filePath) throws OutOfMemoryError {
        BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
        boundsOptions.inJustDecodeBounds = true;
        try {
            File f = new File(filePath);
            if (f.exists()) {
                BitmapFactory.decodeFile(filePath, boundsOptions);
                // Keeps halving while both halves stay at or above 500. For a 4000 by 3000 image,
                // halving gives 2000 by 1500 (scale 2) and then 1000 by 750 (scale 4). The next
                // step would give 750 below 500, so the loop stops with scale 4.
                final int REQUIRED_SIZE = 500;
                int width_tmp = boundsOptions.outWidth, height_tmp = boundsOptions.outHeight;
                int scale = 1;
                while (true) {
                    if (width_tmp / 2 < REQUIRED_SIZE
                            || height_tmp / 2 < REQUIRED_SIZE)
                        break;
                    width_tmp /= 2;
                    height_tmp /= 2;
                    scale *= 2;
                }

                BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
                decodeOptions.inSampleSize = scale;
                // With inSampleSize 4, the 4000 by 3000 example decodes at about 1000 by 750, a
                // sixteenth of the pixels.
                Bitmap bitmap = BitmapFactory.decodeFile(filePath, decodeOptions);

                try {
                    ExifInterface exif = new ExifInterface(filePath);
                    exif.getAttribute(ExifInterface.TAG_ORIENTATION);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Width and height are scaled separately, so the aspect ratio is not kept. The
                // 1000 by 750 example is stretched into a square.
                Bitmap resizedBitMapProfile = scaleBitmap(bitmap, 240, 240);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // A null scaled bitmap only produces a toast; the JPEG compression at quality 90
                // runs only when scaling succeeded.
                if (resizedBitMapProfile == null) {
                    Toast.makeText(this, getString(R.string.image_decoding), Toast.LENGTH_LONG).show();
                } else {
                    resizedBitMapProfile.compress(Bitmap.CompressFormat.JPEG, 90, baos);
                }
                GraphicsUtil graphicUtil = new GraphicsUtil();

                Bitmap cropedBitmapProfile = graphicUtil.getCircleBitmap(resizedBitMapProfile, 16);
                // When no circular bitmap comes back, the default icon is set as the background.
                if (cropedBitmapProfile != null) {
                    profileImageV.setImageBitmap(cropedBitmapProfile);
                } else {
                    profileImageV.setBackgroundResource(R.drawable.profileicon);
                }
            }
        } catch (OutOfMemoryError e) {
            Toast.makeText(this, getString(R.string.memory_low), Toast.LENGTH_LONG).show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Draws the source bitmap into a new ARGB_8888 bitmap of the requested size through a scale
     * matrix pivoted at the origin. For 1000 by 750 into 240 by 240, scaleX is 0.24 and scaleY is
     * 0.32.
     */
    public static Bitmap scaleBitmap(Bitmap bitmapToScale, int newWidth, int newHeight) {
        Bitmap scaledBitmap = null;
        try {
            // The target is allocated before the source is read. A null source therefore throws
            // after allocation and returns this blank bitmap, while a failed allocation leaves the
            // result null.
            scaledBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
            float scaleX = newWidth / (float) bitmapToScale.getWidth();
            float scaleY = newHeight / (float) bitmapToScale.getHeight();
            float pivotX = 0;
            float pivotY = 0;
            Matrix scaleMatrix = new Matrix();
            scaleMatrix.setScale(scaleX, scaleY, pivotX, pivotY);
            Canvas canvas = new Canvas(scaledBitmap);
            canvas.setMatrix(scaleMatrix);
            // FILTER_BITMAP_FLAG applies bilinear filtering, which smooths the downscaled pixels.
            canvas.drawBitmap(bitmapToScale, 0, 0, new Paint(
                    Paint.FILTER_BITMAP_FLAG));
        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
        }
        return scaledBitmap;
    }

    private Bitmap rotateImage(int orientation, Bitmap bitmap) {

        Bitmap rotated = bitmap;
        try {
            Matrix matrix = new Matrix();
            switch (orientation) {

                case ExifInterface.ORIENTATION_ROTATE_90:
                    matrix.postRotate(90.0f);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    matrix.postRotate(180.0f);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    matrix.postRotate(270.0f);
                    break;
            }

            rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, true);
        } catch (Exception e) {

        } catch (OutOfMemoryError e) {

        }
        return rotated;
    }

    /**
     * Static access to the instance that ran onCreate most recently; returns null if none has.
     */
    public static Activity getInstance() {
        return activityInstance;
    }

    /**
     * Compares the version stored with the credentials against the last recorded current version.
     * Example: stored 2.1 and current 2.0 means current becomes 2.1 and an UpdateAppVersion
     * request is sent. Values equal ignoring case, or a blank stored version, send nothing.
     */
    private void checkAppVersion() {

        String version = loginCredentials.getAppVersion();

        if (!StringUtils.isBlank(version) && !StringUtils.isBlank(loginCredentials.getCurrentAppVersion())) {
            if (!version.equalsIgnoreCase(loginCredentials.getCurrentAppVersion())) {
                loginCredentials.setCurrentAppVersion(version);
                new UpdateAppVersion().execute();
            }
        } else if (!StringUtils.isBlank(version) && StringUtils.isBlank(loginCredentials.getCurrentAppVersion())) {
            loginCredentials.setCurrentAppVersion(version);
            new UpdateAppVersion().execute();
        }
    }

    /**
     * Relabels the seven status tabs for the given status string, compared without case against
     * the spinner status resources. Each branch resets all seven labels, so a count from an
     * earlier call is cleared; a status matching none of them leaves the tabs unchanged. Tab
     * indices 0 to 6 must exist, as built by setupViewPager without a search.
     */
    public void setCustomTitles(Context context, ArrayList<UserActivityEntity> list, String status) {

        if (status.equalsIgnoreCase(context.getResources().getString(R.string.PendingspinnerStaus))) {
            // Example: a Pending status with three items makes tab 0 read the pending label
            // followed by " (3)".
            myOrdersTabLayout.getTabAt(0).setText(context.getResources().getString(R.string.PendingspinnerStaus) + " (" + list.size() + ")");
            myOrdersTabLayout.getTabAt(1).setText(context.getResources().getString(R.string.ConfirmspinnerStaus));
            myOrdersTabLayout.getTabAt(2).setText(context.getResources().getString(R.string.ProcessingspinnerStaus));
            myOrdersTabLayout.getTabAt(3).setText(context.getResources().getString(R.string.DispatchspinnerStaus));
            myOrdersTabLayout.getTabAt(4).setText(context.getResources().getString(R.string.DeliveredspinnerStaus));
            myOrdersTabLayout.getTabAt(5).setText(context.getResources().getString(R.string.CompletedspinnerStaus));
            myOrdersTabLayout.getTabAt(6).setText(context.getResources().getString(R.string.CancelledspinnerStaus));
        } else if (status.equalsIgnoreCase(context.getResources().getString(R.string.ConfirmspinnerStaus))) {
            myOrdersTabLayout.getTabAt(0).setText(context.getResources().getString(R.string.PendingspinnerStaus));
            myOrdersTabLayout.getTabAt(1).setText(context.getResources().getString(R.string.ConfirmspinnerStaus) + " (" + list.size() + ")");
            myOrdersTabLayout.getTabAt(2).setText(context.getResources().getString(R.string.ProcessingspinnerStaus));
            myOrdersTabLayout.getTabAt(3).setText(context.getResources().getString(R.string.DispatchspinnerStaus));
            myOrdersTabLayout.getTabAt(4).setText(context.getResources().getString(R.string.DeliveredspinnerStaus));
            myOrdersTabLayout.getTabAt(5).setText(context.getResources().getString(R.string.CompletedspinnerStaus));
            myOrdersTabLayout.getTabAt(6).setText(context.getResources().getString(R.string.CancelledspinnerStaus));

        } else if (status.equalsIgnoreCase(context.getResources().getString(R.string.ProcessingspinnerStaus))) {
            myOrdersTabLayout.getTabAt(0).setText(context.getResources().getString(R.string.PendingspinnerStaus));
            myOrdersTabLayout.getTabAt(1).setText(context.getResources().getString(R.string.ConfirmspinnerStaus));
            myOrdersTabLayout.getTabAt(2).setText(context.getResources().getString(R.string.ProcessingspinnerStaus) + " (" + list.size() + ")");
            myOrdersTabLayout.getTabAt(3).setText(context.getResources().getString(R.string.DispatchspinnerStaus));
            myOrdersTabLayout.getTabAt(4).setText(context.getResources().getString(R.string.DeliveredspinnerStaus));
            myOrdersTabLayout.getTabAt(5).setText(context.getResources().getString(R.string.CompletedspinnerStaus));
            myOrdersTabLayout.getTabAt(6).setText(context.getResources().getString(R.string.CancelledspinnerStaus));

        } else if (status.equalsIgnoreCase(context.getResources().getString(R.string.DispatchspinnerStaus))) {
            myOrdersTabLayout.getTabAt(0).setText(context.getResources().getString(R.string.PendingspinnerStaus));
            myOrdersTabLayout.getTabAt(1).setText(context.getResources().getString(R.string.ConfirmspinnerStaus));
            myOrdersTabLayout.getTabAt(2).setText(context.getResources().getString(R.string.ProcessingspinnerStaus));
            myOrdersTabLayout.getTabAt(3).setText(context.getResources().getString(R.string.DispatchspinnerStaus) + " (" + list.size() + ")");
            myOrdersTabLayout.getTabAt(4).setText(context.getResources().getString(R.string.DeliveredspinnerStaus));
            myOrdersTabLayout.getTabAt(5).setText(context.getResources().getString(R.string.CompletedspinnerStaus));
            myOrdersTabLayout.getTabAt(6).setText(context.getResources().getString(R.string.CancelledspinnerStaus));

        } else if (status.equalsIgnoreCase(context.getResources().getString(R.string.DeliveredspinnerStaus))) {
            myOrdersTabLayout.getTabAt(0).setText(context.getResources().getString(R.string.PendingspinnerStaus));
            myOrdersTabLayout.getTabAt(1).setText(context.getResources().getString(R.string.ConfirmspinnerStaus));
            myOrdersTabLayout.getTabAt(2).setText(context.getResources().getString(R.string.ProcessingspinnerStaus));
            myOrdersTabLayout.getTabAt(3).setText(context.getResources().getString(R.string.DispatchspinnerStaus));
            myOrdersTabLayout.getTabAt(4).setText(context.getResources().getString(R.string.DeliveredspinnerStaus) + " (" + list.size() + ")");
            myOrdersTabLayout.getTabAt(5).setText(context.getResources().getString(R.string.CompletedspinnerStaus));
            myOrdersTabLayout.getTabAt(6).setText(context.getResources().getString(R.string.CancelledspinnerStaus));

        } else if (status.equalsIgnoreCase(context.getResources().getString(R.string.CompletedspinnerStaus))) {
            myOrdersTabLayout.getTabAt(0).setText(context.getResources().getString(R.string.PendingspinnerStaus));
            myOrdersTabLayout.getTabAt(1).setText(context.getResources().getString(R.string.ConfirmspinnerStaus));
            myOrdersTabLayout.getTabAt(2).setText(context.getResources().getString(R.string.ProcessingspinnerStaus));
            myOrdersTabLayout.getTabAt(3).setText(context.getResources().getString(R.string.DispatchspinnerStaus));
            myOrdersTabLayout.getTabAt(4).setText(context.getResources().getString(R.string.DeliveredspinnerStaus));
            myOrdersTabLayout.getTabAt(5).setText(context.getResources().getString(R.string.CompletedspinnerStaus));
            myOrdersTabLayout.getTabAt(6).setText(context.getResources().getString(R.string.CancelledspinnerStaus));

        } else if (status.equalsIgnoreCase(context.getResources().getString(R.string.CancelledspinnerStaus))) {
            myOrdersTabLayout.getTabAt(0).setText(context.getResources().getString(R.string.PendingspinnerStaus));
            myOrdersTabLayout.getTabAt(1).setText(context.getResources().getString(R.string.ConfirmspinnerStaus));
            myOrdersTabLayout.getTabAt(2).setText(context.getResources().getString(R.string.ProcessingspinnerStaus));
            myOrdersTabLayout.getTabAt(3).setText(context.getResources().getString(R.string.DispatchspinnerStaus));
            myOrdersTabLayout.getTabAt(4).setText(context.getResources().getString(R.string.DeliveredspinnerStaus));
            myOrdersTabLayout.getTabAt(5).setText(context.getResources().getString(R.string.CompletedspinnerStaus));
            myOrdersTabLayout.getTabAt(6).setText(context.getResources().getString(R.string.CancelledspinnerStaus));

        }
    }

    /**
     * Posts the device's version details to the server's UpdateAppVersion endpoint. The JSON body
     * is built on the calling thread in onPreExecute and sent in the background; the response is
     * read but not acted on.
     */
    public class UpdateAppVersion extends AsyncTask<String, String, String> {
        String json;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Hashtable throws NullPointerException on a null value. Because onPreExecute runs on
            // the thread that called execute, a missing credential would throw out of
            // checkAppVersion into onCreate's catch.
            Hashtable hsDetails = new Hashtable();
            hsDetails.put("PharmacyId", loginCredentials.getPharmacyId());
            hsDetails.put("PasswordSalt", loginCredentials.getPasswordSalt());
            hsDetails.put("DeviceType", "Android");
            hsDetails.put("DeviceId", loginCredentials.getDeviceGuid());
            hsDetails.put("DeviceUniqueId", loginCredentials.getGCMRegID());
            hsDetails.put("Version", loginCredentials.getAppVersion());
            hsDetails.put("DeviceModel", Build.MODEL);
            hsDetails.put("DeviceBrand", Build.BRAND);
            hsDetails.put("DeviceVersion", Build.VERSION.RELEASE);
            Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            json = gson.toJson(hsDetails);
        }

        @Override
        protected String doInBackground(String... args) {
            String result = "";
            try {
                URL url = new URL(Constants.SITE_URL + "api/Pharmacy/UpdateAppVersion");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(15000 /* milliseconds */);
                conn.setConnectTimeout(15000 /* milliseconds */);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(json);
                writer.flush();
                writer.close();
                os.close();
                // getResponseCode sends the request and waits for the status, subject to the
                // 15-second connect and read timeouts set above.
                int responseCode = conn.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    String line;
                    while ((line = br.readLine()) != null) {
                        // Lines are joined with no separators, so a body of two lines arrives as
                        // one string.
                        result += line;
                    }
                    br.close();
                } else {
                    result = "";
                }
                conn.disconnect();
            } catch (Exception e) {
                // On any exception the result becomes the exception's message, which may be null.
                result = e.getMessage();
                Log.d("SignIn", "Error: " + e.getMessage());
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Maps drawer list positions to screens. Position 0 is the header view added in onCreate, so
     * adapter rows begin at 1. Positions 0 and 2 both open ProfileActivity and position 1 starts a
     * new MyOrdersActivity. Any unlisted position, such as the footer, only closes the drawer.
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                if (position == 0) {
                    Intent intent = new Intent(MyOrdersActivity.this, ProfileActivity.class);
                    startActivity(intent);
                } else if (position == 1) {
                    Intent intent = new Intent(MyOrdersActivity.this, MyOrdersActivity.class);
                    startActivity(intent);
                } else if (position == 2) {
                    Intent intent = new Intent(MyOrdersActivity.this, ProfileActivity.class);
                    startActivity(intent);
                } else if (position == 3) {
                    Intent intent = new Intent(MyOrdersActivity.this, ReportsActivity.class);
                    startActivity(intent);
                } else if (position == 4) {
                    Intent intent = new Intent(MyOrdersActivity.this, ArchivesActivity.class);
                    startActivity(intent);
                } else if (position == 5) {
                    Intent intent = new Intent(MyOrdersActivity.this, ChatMessagesActivity.class);
                    startActivity(intent);
                } else if (position == 6) {
                    Intent intent = new Intent(MyOrdersActivity.this, SuggestedProductActivity.class);
                    startActivity(intent);
                } else if (position == 7) {
                    Intent intent = new Intent(MyOrdersActivity.this, WebMoCehatActivity.class);
                    startActivity(intent);
                } else if (position == 8) {
                    Intent intent = new Intent(MyOrdersActivity.this, SettingActivity.class);
                    startActivity(intent);
                } else if (position == 9) {
                    // Position 9 logs out through the helper instead of opening a screen; the
                    // drawer is still closed afterwards.
                    mainActivity.logout(MyOrdersActivity.this);
                }
                mDrawerLayout.closeDrawers();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Posts the pharmacy's active flag to the activestatus endpoint while showing a progress
     * dialog. On success it saves the flag to the credentials; otherwise it sets the availability
     * switch back.
     */
    private class PharmacyActivation extends AsyncTask<String, String, String> {
        String json;
        boolean IsActive;
        ProgressDialog pdialog;

        public PharmacyActivation(boolean isActive) {
            IsActive = isActive;
        }

        @Override
        protected void onPreExecute() {
            // The dialog text depends on the direction: a publishing message when turning on and
            // an unpublishing message when turning off.
            if (IsActive) {
                pdialog = ProgressDialog.show(MyOrdersActivity.this, null,
                        getResources().getString(R.string.pharmacyPublishing));
            } else {
                pdialog = ProgressDialog.show(MyOrdersActivity.this, null,
                        getResources().getString(R.string.pharmacyUnPublishing));
            }

            // This local lookup feeds only the request body; onPostExecute writes through the
            // activity's loginCredentials field.
            LoginCredentials loginCredentials = LoginCredentials.getInstance(MyOrdersActivity.this);
            Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            HashMap<String, Object> hashMap = new HashMap<String, Object>();
            hashMap.put("PharmacyId", loginCredentials.getPharmacyId());
            hashMap.put("PasswordSalt", loginCredentials.getPasswordSalt());
            hashMap.put("IsActive", IsActive);

            json = gson.toJson(hashMap);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... param) {
            // Uses the WEB_API_URL base, not the SITE_URL base that UpdateAppVersion posts to.
            String urlString = Constants.WEB_API_URL + "api/activestatus";
            String result = "";

            try {
                URL url = new URL(urlString);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(15000 /* milliseconds */);
                conn.setConnectTimeout(15000 /* milliseconds */);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(json);
                writer.flush();
                writer.close();
                os.close();
                int responseCode = conn.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    String line;
                    while ((line = br.readLine()) != null) {
                        result += line;
                    }
                    br.close();
                } else {
                    result = "";
                }
                conn.disconnect();
            } catch (Exception e) {
                // An exception leaves result as the empty string, which onPostExecute treats as a
                // failure.
                Log.d("GetPinCode", "Error:" + e.getMessage());
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // Only a body equal to true, ignoring case, counts as success: true or TRUE
                // passes, but a quoted "true" or an empty body from a non-200 reply or a failure
                // does not.
                if (result.equalsIgnoreCase("true")) {
                    loginCredentials.setIsActive(IsActive);
                } else {
                    // The guard is raised around the programmatic flip, so the switch listener
                    // returns at once and does not start another PharmacyActivation.
                    doNotUpdate = true;
                    swich_available.setChecked(!IsActive);
                    doNotUpdate = false;
                    Toast.makeText(MyOrdersActivity.this, "Something went wrong please try again.", Toast.LENGTH_SHORT).show();
                }
                // The progress dialog is dismissed after either branch has finished.
                pdialog.dismiss();
            } catch (Exception ex) {

            }
        }
    }
}
