/*
 * Searches products by the typed text and lists each match with its price. A click on the search
 * button trims the text and, if anything is left, starts GetSearchedMedicinesName. Its result
 * reaches showProducts on the main thread. showProducts rebuilds productRows, the list the
 * ArrayAdapter reads, and swaps the list for the no-product text when nothing came back.
 */
package com.talbedor.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talbedor.Models.SearchMedicineEntity;
import com.talbedor.R;
import com.talbedor.webserviceHelpers.GetSearchedMedicinesName;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Product search: the products whose name holds the text, each with its price.
 */
public class SuggestedProductActivity extends AppCompatActivity {

    Toolbar productsToolbar;
    EditText edittext_search;
    Button btn_search;
    ListView productsListV;
    TextView noProductTextV;
    ArrayAdapter<String> productsAdapter;
    /**
     * Owned by productsAdapter from onCreate on: it is changed in place and the adapter told,
     * never replaced, or the ListView would keep showing the old list.
     */
    ArrayList<String> productRows = new ArrayList<String>();
    MerchantMainActivity mainActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mainActivity = new MerchantMainActivity();
        // Applied to this activity before setContentView, as on the sign-in screen, so the
        // inflated layout reflects it.
        mainActivity.updateResources(this);

        setContentView(R.layout.activity_suggested_product);

        productsToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(productsToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.suggestedProductsTitle));

        edittext_search = (EditText) findViewById(R.id.edttxt_search_product);
        btn_search = (Button) findViewById(R.id.btn_search_product);
        productsListV = (ListView) findViewById(R.id.lv_products);
        noProductTextV = (TextView) findViewById(R.id.no_product_TV);

        productsAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, productRows);
        productsListV.setAdapter(productsAdapter);

        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Trimming makes a search of spaces alone count as empty.
                    String searchText = edittext_search.getText().toString().trim();
                    // An empty search sends nothing.
                    if (!searchText.equalsIgnoreCase("")) {
                        searchProducts(searchText);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    private void searchProducts(String searchText) {
        // The overridden onPostExecute is where the task's list arrives; AsyncTask runs it on the
        // main thread, so showProducts may touch the views.
        new GetSearchedMedicinesName(SuggestedProductActivity.this, searchText) {
            @Override
            protected void onPostExecute(ArrayList<SearchMedicineEntity> result) {
                showProducts(result);
            }
        }.execute(searchText);
    }

    private void showProducts(ArrayList<SearchMedicineEntity> products) {
        try {
            // Clearing first means a search with no result also drops the rows of the previous
            // search.
            productRows.clear();
            if (products == null || products.size() == 0) {
                productsListV.setVisibility(View.GONE);
                noProductTextV.setVisibility(View.VISIBLE);
            } else {
                // Groups thousands and keeps at most two decimals, dropping trailing zeros: 1234.5
                // becomes "1,234.5", 12.0 becomes "12" and 0.456 becomes "0.46"; the separators
                // follow the device locale.
                DecimalFormat priceFormat = new DecimalFormat("#,##0.##");
                for (int i = 0; i < products.size(); i++) {
                    SearchMedicineEntity product = products.get(i);
                    // A missing MRP shows as "-" rather than leaving the price empty.
                    String price = product.MRP != null ? priceFormat.format(product.MRP) : "-";
                    // Each row is two lines: the name, then the price put into the productPrice
                    // string.
                    productRows.add(product.Name + "\n" + getString(R.string.productPrice, price));
                }
                noProductTextV.setVisibility(View.GONE);
                productsListV.setVisibility(View.VISIBLE);
            }
            // Needed after every rebuild, the empty case included, since the adapter reads
            // productRows directly.
            productsAdapter.notifyDataSetChanged();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
