/*
 * Full-screen order detail that reads the cart from the "SelectedOrder" JSON extra and fills a
 * status spinner with six statuses. The spinner adapter asks the cart adapter for its count each
 * time it is queried. With an empty cart, positions 1 to 3 are disabled and drawn gray, and
 * drawing the row at position 1 shows a toast. A selected status triggers no action in this
 * activity.
 */
package com.talbedor.activities;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.talbedor.R;
import com.talbedor.adapters.OrderCartListAdapter;
import com.talbedor.utils.OrderItems;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

//This activity is used for showing the detail of an order
public class OrderDetailsActivityNew extends Activity {

    /**
     * Cart size as last read by the spinner adapter; it is read again on every isEnabled or
     * getDropDownView call rather than kept up to date.
     */
    int countListViewItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, which is why the window flags
        // are set first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_order_details_new);

        statusSpinner = (Spinner) findViewById(R.id.spinner_myOrder_status);
        // The cart of the passed order; an empty one when the extra has no OrderItems.
        ArrayList<OrderItems> cartItems = new ArrayList<>();
        try {
            // A missing extra or malformed JSON throws and is caught below, so these cases also
            // end with an empty cart.
            JSONArray orderItems = new JSONObject(getIntent().getStringExtra("SelectedOrder")).optJSONArray("OrderItems");
            if (orderItems != null)
                cartItems = new Gson().fromJson(orderItems.toString(), new TypeToken<ArrayList<OrderItems>>() {}.getType());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The cart adapter must exist before FillSpinnerItem, because the spinner callbacks call
        // its getCount.
        cartListAdapter = new OrderCartListAdapter(this, cartItems);
        // Set here and cleared the first time a drop-down row is drawn.
        isScreenLaunch = true;
        FillSpinnerItem();
    }

    ArrayList<String> availableStatus, spinnerColorName;
    public Spinner statusSpinner;
    OrderCartListAdapter cartListAdapter;
    boolean isScreenLaunch = false;

    private void FillSpinnerItem() {
        try {
            // The order of the adds fixes the positions, pending at 0 through cancelled at 5, and
            // the position checks below depend on that order.
            availableStatus = new ArrayList<>();

            availableStatus.add(getString(R.string.PendingspinnerStaus));
            availableStatus.add(getString(R.string.ConfirmspinnerStaus));
            availableStatus.add(getString(R.string.ProcessingspinnerStaus));
            availableStatus.add(getString(R.string.DispatchspinnerStaus));
            availableStatus.add(getString(R.string.DeliveredspinnerStaus));
            availableStatus.add(getString(R.string.CancelledspinnerStaus));

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item_new, availableStatus) {
                @Override
                public boolean isEnabled(int position) {
                    // While the cart list is empty, the statuses at positions 1 to 3 cannot be chosen.
                    countListViewItems = cartListAdapter.getCount();
                    // Example: with zero cart items, positions 0, 4 and 5 stay selectable while 1,
                    // 2 and 3 do not; with any items, all six can be chosen.
                    if (countListViewItems == 0 && position > 0 && position <= 3) {
                        return false;
                    } else {
                        return true;
                    }
                }

                // Showing the disabled items of spinner in Gray.
                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    View view = super.getDropDownView(position, convertView, parent);
                    TextView tv = (TextView) view;

                    isScreenLaunch = false;
                    // This code is for making the restriction on spinner.
                    countListViewItems = cartListAdapter.getCount();
                    if (countListViewItems == 0) {
                        // Fires whenever the row at position 1 is drawn with an empty cart, so the
                        // toast can appear each time the list opens.
                        if (position == 1) {
                            Toast.makeText(getApplicationContext(), getString(R.string.presDecodToast), Toast.LENGTH_SHORT).show();
                        }
                        if (position > 0 && position <= 3) {
                            // The gray follows the same 1 to 3 range as isEnabled, so the rows
                            // drawn gray are the ones that cannot be chosen.
                            tv.setTextColor(Color.GRAY);

                        } else {
                            // Black is set explicitly because rows are reused through convertView,
                            // and a reused row could otherwise keep an earlier gray.
                            tv.setTextColor(Color.BLACK);
                        }
                    } else {
                        tv.setTextColor(Color.BLACK);
                    }
                    return view;
                }
            };

            // The drop-down layout is set before the adapter is attached to the spinner.
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            statusSpinner.setAdapter(dataAdapter);

            statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
