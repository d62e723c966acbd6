/*
 * Counts the orders in the local store for each status once, when the screen is created, and shows
 * each count after its label. Every count is the size of a list returned by MerchantMainActivity's
 * query methods, with exactly one status flag set per call. Nothing is fetched from the server,
 * and the numbers are not refreshed while the screen stays open.
 */
package com.talbedor.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.talbedor.Models.LoginCredentials;
import com.talbedor.R;

/**
 * The number of orders of each of the seven statuses in the local store. Completed and cancelled
 * orders count their archived ones too.
 */
public class ReportsActivity extends AppCompatActivity {

    Toolbar reportsToolbar;
    TextView pendingTextV, confirmedTextV, transitTextV, dispatchedTextV, deliveredTextV, completeTextV, cancelledTextV;
    LoginCredentials loginCredentials;
    /**
     * Created with new and used here only for its resource and query methods.
     */
    MerchantMainActivity mainActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mainActivity = new MerchantMainActivity();
        mainActivity.updateResources(this);

        setContentView(R.layout.activity_reports);

        loginCredentials = LoginCredentials.getInstance(this);
        reportsToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(reportsToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.reportsTitle));

        pendingTextV = (TextView) findViewById(R.id.report_pending);
        confirmedTextV = (TextView) findViewById(R.id.report_confirmed);
        transitTextV = (TextView) findViewById(R.id.report_transit);
        dispatchedTextV = (TextView) findViewById(R.id.report_dispatched);
        deliveredTextV = (TextView) findViewById(R.id.report_delivered);
        completeTextV = (TextView) findViewById(R.id.report_complete);
        cancelledTextV = (TextView) findViewById(R.id.report_cancelled);

        try {
            // Every query below takes this same id, and the third argument is null in all of them.
            String pharmacyId = loginCredentials.getPharmacyId();
            // Flag order: pending, confirm, transit, complete, cancelled, delivered, dispatched.
            int pending = mainActivity.getHomeScreenActivties(this, pharmacyId, null, true, false, false, false, false, false, false).size();
            int confirmed = mainActivity.getHomeScreenActivties(this, pharmacyId, null, false, true, false, false, false, false, false).size();
            int transit = mainActivity.getHomeScreenActivties(this, pharmacyId, null, false, false, true, false, false, false, false).size();
            // Sums the home screen and archive queries with the same flag set; for example, 4
            // current and 10 archived completed orders show 14.
            int complete = mainActivity.getHomeScreenActivties(this, pharmacyId, null, false, false, false, true, false, false, false).size()
                    + mainActivity.getArchivedActivties(this, pharmacyId, null, false, false, false, true, false, false, false).size();
            int cancelled = mainActivity.getHomeScreenActivties(this, pharmacyId, null, false, false, false, false, true, false, false).size()
                    + mainActivity.getArchivedActivties(this, pharmacyId, null, false, false, false, false, true, false, false).size();
            int delivered = mainActivity.getHomeScreenActivties(this, pharmacyId, null, false, false, false, false, false, true, false).size();
            // Dispatched is the last of the seven flags.
            int dispatched = mainActivity.getHomeScreenActivties(this, pharmacyId, null, false, false, false, false, false, false, true).size();

            // The texts are set only after every count has succeeded; if any query throws, the
            // catch leaves all seven views with their layout text. Each reads as the label, a
            // colon and the count, for example the pending label followed by ": 3".
            pendingTextV.setText(getString(R.string.pending) + ": " + pending);
            confirmedTextV.setText(getString(R.string.confirm) + ": " + confirmed);
            transitTextV.setText(getString(R.string.transit) + ": " + transit);
            dispatchedTextV.setText(getString(R.string.dispatched) + ": " + dispatched);
            deliveredTextV.setText(getString(R.string.Delivered) + ": " + delivered);
            completeTextV.setText(getString(R.string.complete) + ": " + complete);
            cancelledTextV.setText(getString(R.string.cancel) + ": " + cancelled);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen and returns to the activity beneath it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
