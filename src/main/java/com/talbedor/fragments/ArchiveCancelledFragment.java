/*
 * Shows the archived orders returned by MerchantMainActivity.getArchivedActivties in a list, or a
 * no-orders message when there are none. onCreateView inflates the layout and keeps the list and
 * empty-state views. onViewCreated and each setUserVisibleHint(true) then build a
 * MerchantMainActivity, fetch LoginCredentials and call fillListViewMethode. That method reads the
 * orders through getCancelledOrdersFromDB and binds them to a fresh adapter. Tapping a row turns
 * that order into JSON with Gson and opens OrderDetailsActivity, and two static fields expose the
 * latest instance and whether its tab is visible.
 */
package com.talbedor.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talbedor.Models.LoginCredentials;
import com.talbedor.R;
import com.talbedor.activities.MerchantMainActivity;
import com.talbedor.activities.OrderDetailsActivity;
import com.talbedor.adapters.MyOrdersListAdapter;
import com.talbedor.utils.UserActivityEntity;
import com.talbedor.webserviceHelpers.ConnectivityHelper;
import com.talbedor.webserviceHelpers.GetMyOrdersHelperPost;
import com.google.gson.Gson;

import java.util.ArrayList;

public class ArchiveCancelledFragment extends Fragment {
    private static final String MyPREFERENCES = null;
    LinearLayout noOrderlayout;

    TextView noOrderText;

    LoginCredentials loginCredentials;
    View rootView;
    ListView listView;

    ConnectivityHelper connectivityHelper;
    boolean isRefresh = false;

    MyOrdersListAdapter myOrdersListAdapter;
    boolean isCancelledScreenVisible = false;
    MerchantMainActivity mainActivity;

    SharedPreferences app_preference = null;


    /**
     * Overwritten in onCreateView and onViewCreated, so it refers to whichever instance last
     * created its view.
     */
    public static ArchiveCancelledFragment archiveCancelledFragment;
    boolean IsFirstTimeLoad = false;
    /**
     * Static, so every instance shares it and it holds the value from the last setUserVisibleHint
     * call, true or false.
     */
    public static boolean isArchiveCancelledVisible;

    GetMyOrdersHelperPost getMyOrdersHelperPost;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.my_orders_fragment, container, false);
        noOrderText = (TextView) rootView.findViewById(R.id.no_order_TV);
        noOrderlayout = (LinearLayout) rootView.findViewById(R.id.noOrderlayout);
        listView = (ListView) rootView.findViewById(R.id.lv_my_orders);
        archiveCancelledFragment = this;

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        try {
            archiveCancelledFragment = this;
            // May run before setUserVisibleHint(true); the stored orders are read now with their
            // own helpers.
            mainActivity = new MerchantMainActivity();
            loginCredentials = LoginCredentials.getInstance(getActivity());
            fillListViewMethode();
            super.onViewCreated(view, savedInstanceState);


        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The base call runs first, so the framework's visible hint is updated even when the body
        // below throws.
        super.setUserVisibleHint(isVisibleToUser);
        try {
            isArchiveCancelledVisible = isVisibleToUser;
            if (isVisibleToUser) {

                isCancelledScreenVisible = isVisibleToUser;

                mainActivity = new MerchantMainActivity();
                loginCredentials = LoginCredentials.getInstance(getActivity());
                // Created only on this path; onViewCreated never sets it.
                connectivityHelper = new ConnectivityHelper(getActivity());

                // Each time the tab becomes visible the orders are read again and a new adapter
                // replaces the old one, so the list matches the store at that moment.
                fillListViewMethode();
            } else {
                isCancelledScreenVisible = isVisibleToUser;
            }
        } catch (Exception ex) {
            ex.printStackTrace();

        }


    }

    /**
     * Needs the views from onCreateView; without them the exception is printed by the outer catch
     * and the screen is left as it was. A missing mainActivity or loginCredentials instead makes
     * getCancelledOrdersFromDB return null, which shows the empty state.
     */
    private void fillListViewMethode() {
        try {
            final ArrayList<UserActivityEntity> cancelledOrders = getCancelledOrdersFromDB();
            // A null result (the fetch threw) and an empty list both take the no-orders branch.
            if (cancelledOrders != null && cancelledOrders.size() != 0) {
                noOrderlayout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                myOrdersListAdapter = new MyOrdersListAdapter(getActivity(), R.layout.my_orders_row_item, cancelledOrders);
                listView.setAdapter(myOrdersListAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                        try {
                            Gson gson = new Gson();
                            // Index i addresses cancelledOrders, the same list the adapter shows;
                            // the order is passed on as a JSON string.
                            String json = gson.toJson(cancelledOrders.get(i));
                            Intent orderDetailsIntent = new Intent(getContext(), OrderDetailsActivity.class);

                            orderDetailsIntent.putExtra("SelectedOrder", json);
                            orderDetailsIntent.putExtra("TabPosition", 0);
                            orderDetailsIntent.putExtra("TabPositionHomeScreen", 5);
                            startActivity(orderDetailsIntent);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });


            } else {
                try {
                    noOrderlayout.setVisibility(View.VISIBLE);
                    // getString needs the fragment attached to a context; if this throws, the
                    // exception is dropped without printing and the list below is still hidden.
                    noOrderText.setText(getString(R.string.noarchivedCancelledOrders));
                } catch (Exception ex) {

                }
                listView.setVisibility(View.GONE);
                IsFirstTimeLoad = true;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns a new list holding every fetched entry in the fetched order. If the fetch throws,
     * the result is null; if the fetch returns null, the loop throws after the new list exists, so
     * an empty list comes back. Both cases reach the empty state.
     */
    public ArrayList<UserActivityEntity> getCancelledOrdersFromDB() {
        ArrayList<UserActivityEntity> orderFullList;
        ArrayList<UserActivityEntity> finalList = null;
        try {
            // Of the seven boolean flags only the fifth is true; the completed tab passes the same
            // arguments with the fourth true instead.
            orderFullList = mainActivity.getArchivedActivties(getActivity(), loginCredentials.getPharmacyId(), null, false, false, false, false, true, false, false);
            finalList = new ArrayList<>();

            for (UserActivityEntity userEntity : orderFullList) {
                finalList.add(userEntity);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return finalList;
    }


}
