/*
 * Shows archived orders in two tabs, completed and cancelled, under a toolbar whose home arrow
 * acts as back. onCreate applies the runtime language through MerchantMainActivity.updateResources
 * before inflating the layout, then setupTabLayout builds the pager adapter and links the tab
 * strip to it. Each step catches and prints its own exceptions, so a failure leaves a partly built
 * screen open instead of closing it.
 */
package com.talbedor.activities;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.talbedor.R;
import com.talbedor.adapters.MyOrdersViewPagerAdapter;
import com.talbedor.fragments.ArchiveCancelledFragment;
import com.talbedor.fragments.ArchiveCompletedFragment;

public class ArchivesActivity extends AppCompatActivity {

    private Toolbar archivesToolbar;
    private TabLayout archivesTabLayout;
    private ViewPager archivesViewPager;
    private MerchantMainActivity mainActivity;
    MyOrdersViewPagerAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            //mainActivity to change language at runtime
            mainActivity = new MerchantMainActivity();
            // The language must be applied before setContentView, so that the layout and the
            // strings read below come out in the chosen language.
            mainActivity.updateResources(this);

            setContentView(R.layout.archives_activity);

            archivesToolbar = (Toolbar) findViewById(R.id.toolbar);
            archivesViewPager = (ViewPager) findViewById(R.id.viewpager);
            archivesTabLayout = (TabLayout) findViewById(R.id.tabs);

            setSupportActionBar(archivesToolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // Set the name of the toolbar
            getSupportActionBar().setTitle(getString(R.string.archives));

            //send no search string
            setupTabLayout(null);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds a new adapter on each call; the order of addFragment sets the tab order, with
     * completed first and cancelled second.
     */
    private void setupViewPager(ViewPager viewPager, String searchedText) {
        try {
            adapter = new MyOrdersViewPagerAdapter(getSupportFragmentManager());
            adapter.addFragment(new ArchiveCompletedFragment(), getString(R.string.complete));
            adapter.addFragment(new ArchiveCancelledFragment(), getString(R.string.cancel));

            // Both the normal and the selected colour are white, so the selected tab is not marked
            // by its text colour.
            archivesTabLayout.setTabTextColors(getResources().getColor(R.color.white), getResources().getColor(R.color.white));

            viewPager.setAdapter(null);
            viewPager.setAdapter(adapter);
            viewPager.getAdapter().notifyDataSetChanged();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void setupTabLayout(String searchedText) {
        try {
            setupViewPager(archivesViewPager, searchedText);
            // setupWithViewPager reads the pager's adapter, so it must run after setupViewPager
            // has set one.
            archivesTabLayout.setupWithViewPager(archivesViewPager);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow behaves like the back key, and the item is still passed on to the
        // superclass afterwards.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
