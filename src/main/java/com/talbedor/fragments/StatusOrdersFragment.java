/*
 * Implements one order tab, configured entirely by the arguments a subclass constructor passes.
 * The list always shows what the local store holds: fillListViewMethode reads this tab's rows
 * through getOrdersFromDB and binds them, or shows the empty state. Becoming visible runs
 * loadVisibleTab, which binds the stored rows and, when online, calls GetOrders. This happens
 * through setUserVisibleHint, or through onViewCreated for a page marked visible before it had an
 * activity. GetOrders posts the request through GetMyOrdersHelperPost, and every success or
 * failure callback rebinds from the store again, with isRefresh and IsFirstTimeLoad carrying state
 * between request and callbacks.
 */
package com.talbedor.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talbedor.Models.LoginCredentials;
import com.talbedor.Models.OrderEntity;
import com.talbedor.R;
import com.talbedor.activities.MerchantMainActivity;
import com.talbedor.activities.MyOrdersActivity;
import com.talbedor.activities.OrderDetailsActivity;
import com.talbedor.adapters.MyOrdersListAdapter;
import com.talbedor.listeners.WebServiceResponseListener;
import com.talbedor.utils.UserActivityEntity;
import com.talbedor.webserviceHelpers.ConnectivityHelper;
import com.talbedor.webserviceHelpers.GetMyOrdersHelperPost;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

/**
 * The work shared by the pending, confirmed, transit and dispatched tabs: binds the tab's orders
 * from the local store and, when the tab becomes visible, asks the server for updates and rebinds
 * once a response or failure comes back. A subclass gives its status id, its tab flag, its
 * timestamp key, its strings and its home tab index, and keeps its own static handles.
 */
public abstract class StatusOrdersFragment extends Fragment {

    /* Tab flags, in the order of getHomeScreenActivties and callHTTP. */
    static final int PENDING = 0;
    static final int CONFIRM = 1;
    static final int TRANSIT = 2;
    static final int COMPLETE = 3;
    static final int CANCELLED = 4;
    static final int DELIVERED = 5;
    static final int DISPATCHED = 6;

    View rootView;
    ListView listView;
    ConnectivityHelper connectivityHelper;
    GetMyOrdersHelperPost getMyOrdersHelperPost;
    LoginCredentials loginCredentials;
    MerchantMainActivity mainActivity;
    MyOrdersListAdapter myOrdersListAdapter;
    TextView noOrderText;
    LinearLayout noOrderlayout;
    /**
     * Set by GetOrders and cleared by whichever callback first hides the refresh icon, so each
     * refresh hides it at most once.
     */
    boolean isRefresh = false;
    boolean isScreenVisible = false;
    /**
     * Opened in GetOrders to read this tab's stored timestamp.
     */
    SharedPreferences app_preference = null;
    private static final String MyPREFERENCES = null;
    /**
     * Set when the stored list comes up empty and cleared by any refresh; passed to callHTTP as
     * its first-load argument.
     */
    boolean IsFirstTimeLoad = false;

    /**
     * Sent as OrderStatusId in the request body.
     */
    private final int orderStatusId;
    /**
     * Index of the single true entry that tabFlags builds; one of the constants above.
     */
    private final int tabFlag;
    /**
     * Preferences key whose stored value becomes the request TimeStamp.
     */
    private final String timeStampKey;
    /**
     * Passed to OrderDetailsActivity as TabPositionHomeScreen when a row is tapped.
     */
    private final int tabPositionHomeScreen;
    /**
     * noOrdersStringId fills the empty-state text and spinnerStatusStringId is passed to
     * setCustomTitles.
     */
    private final int noOrdersStringId;
    private final int spinnerStatusStringId;

    StatusOrdersFragment(int orderStatusId, int tabFlag, String timeStampKey, int tabPositionHomeScreen,
                         int noOrdersStringId, int spinnerStatusStringId) {
        this.orderStatusId = orderStatusId;
        this.tabFlag = tabFlag;
        this.timeStampKey = timeStampKey;
        this.tabPositionHomeScreen = tabPositionHomeScreen;
        this.noOrdersStringId = noOrdersStringId;
        this.spinnerStatusStringId = spinnerStatusStringId;
    }

    /**
     * Stores this instance in the subclass's static field.
     */
    abstract void setCurrentInstance();

    /**
     * Mirrors the last setUserVisibleHint value in the subclass's static flag.
     */
    abstract void setVisibleFlag(boolean isVisible);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.my_orders_fragment, container, false);
        noOrderText = (TextView) rootView.findViewById(R.id.no_order_TV);
        noOrderlayout = (LinearLayout) rootView.findViewById(R.id.noOrderlayout);
        listView = (ListView) rootView.findViewById(R.id.lv_my_orders);
        // Set here and again in onViewCreated, so the static handle ends up on the instance whose
        // view was created last.
        setCurrentInstance();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        try {
            setCurrentInstance();
            // The pager marks its first page visible before the page is attached, when there is
            // no activity to load with yet; that page loads here instead.
            if (getUserVisibleHint() && mainActivity == null) {
                loadVisibleTab();
            } else {
                // Before the tab is first shown these are unset; the stored orders need them.
                mainActivity = new MerchantMainActivity();
                loginCredentials = LoginCredentials.getInstance(getActivity());
                fillListViewMethode();
            }
            // super runs after the load inside the same try, so an exception from the load also
            // skips it.
            super.onViewCreated(view, savedInstanceState);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        try {
            // The static flag and isScreenVisible follow every hint, including false, before the
            // load check.
            setVisibleFlag(isVisibleToUser);
            isScreenVisible = isVisibleToUser;
            // A hint delivered before attachment has no activity and loads nothing here;
            // onViewCreated covers that page.
            if (isVisibleToUser && getActivity() != null) {
                loadVisibleTab();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Recreates the helpers on every visible transition, so showing the tab again repeats both the
     * local bind and the server call.
     */
    private void loadVisibleTab() {
        mainActivity = new MerchantMainActivity();
        loginCredentials = LoginCredentials.getInstance(getActivity());
        connectivityHelper = new ConnectivityHelper(getActivity());

        // Binds local data first so the list is populated before the server call returns.
        fillListViewMethode();

        if (connectivityHelper.isConnected()) {
            GetOrders(false);
        } else {
            // Offline, the stored list stays shown and only the toast reports it; no request is
            // queued for later.
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a new adapter and new listeners on each call rather than updating the old adapter, so
     * the click handler always indexes the list it was created with.
     */
    private void fillListViewMethode() {
        try {
            final ArrayList<UserActivityEntity> orders = getOrdersFromDB();
            // A null result (the read failed) and an empty list both show the "no orders" state.
            if (orders != null && orders.size() != 0) {
                MyOrdersActivity ordersActivity = new MyOrdersActivity();
                ordersActivity.setCustomTitles(getActivity(), orders, getActivity().getResources().getString(spinnerStatusStringId));
                noOrderlayout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                myOrdersListAdapter = new MyOrdersListAdapter(getActivity(), R.layout.my_orders_row_item, orders);
                listView.setAdapter(myOrdersListAdapter);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                        try {
                            Gson gson = new Gson();
                            // The whole row is serialized as JSON under SelectedOrder, and
                            // TabPosition is always 0.
                            String json = gson.toJson(orders.get(position));
                            Intent orderDetailsIntent = new Intent(getContext(), OrderDetailsActivity.class);
                            orderDetailsIntent.putExtra("SelectedOrder", json);
                            orderDetailsIntent.putExtra("TabPosition", 0);
                            orderDetailsIntent.putExtra("TabPositionHomeScreen", tabPositionHomeScreen);
                            startActivity(orderDetailsIntent);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
                listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView absListView, int i) {

                    }

                    @Override
                    public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount,
                                         int totalItemCount) {
                        // Pull-to-refresh only while the list is scrolled fully up; an empty list
                        // counts as scrolled up.
                        boolean enable = true;
                        if (listView != null && listView.getChildCount() != 0) {
                            enable = listView.getChildAt(0).getTop() >= 0;
                        }
                        ((MyOrdersActivity) getActivity()).showRefreshIcon(getActivity(), enable);
                    }
                });
            } else {
                try {
                    // Caught separately so that a failure while setting the text still lets the
                    // list be hidden and IsFirstTimeLoad be set.
                    noOrderlayout.setVisibility(View.VISIBLE);
                    noOrderText.setText(getString(noOrdersStringId));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                listView.setVisibility(View.GONE);
                // An empty local list marks the next server call as a first-time load.
                IsFirstTimeLoad = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns a copy of this tab's orders in the local store, or null if the read throws.
     */
    public ArrayList<UserActivityEntity> getOrdersFromDB() {
        // Stays null if the credentials or getHomeScreenActivties throw; fillListViewMethode
        // treats that like an empty list.
        ArrayList<UserActivityEntity> finalList = null;
        try {
            // Exactly one flag is true; for example TransitOrdersFragment passes false, false,
            // true, false, false, false, false.
            boolean[] flags = tabFlags();
            ArrayList<UserActivityEntity> orderFullList = mainActivity.getHomeScreenActivties(getActivity(),
                    loginCredentials.getPharmacyId(), null, flags[PENDING], flags[CONFIRM], flags[TRANSIT],
                    flags[COMPLETE], flags[CANCELLED], flags[DELIVERED], flags[DISPATCHED]);
            // If getHomeScreenActivties returns null, the loop throws after this list exists, so
            // the result is an empty list, not null.
            finalList = new ArrayList<>();
            for (UserActivityEntity userEntity : orderFullList) {
                finalList.add(userEntity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return finalList;
    }

    /**
     * Seven entries indexed by the PENDING..DISPATCHED constants; a tabFlag outside 0..6 throws
     * here.
     */
    private boolean[] tabFlags() {
        boolean[] flags = new boolean[7];
        flags[tabFlag] = true;
        return flags;
    }

    /**
     * Builds the request body from the credentials and the stored timestamp, then starts callHTTP.
     * The reply arrives later through the listener, which rebinds from the store.
     */
    void GetOrders(boolean isrefresh) {
        // Kept in a field so the response callbacks know whether to hide the refresh icon.
        isRefresh = isrefresh;
        try {
            // A fresh listener is made per call. noConnectivity and connectionFailed share the
            // local fallback, while preExecute, jsonParsingError and unpublished do nothing,
            // leaving the current list and any refresh icon as they are.
            getMyOrdersHelperPost = new GetMyOrdersHelperPost(new WebServiceResponseListener() {
                @Override
                public void noConnectivity() {
                    showLocalAfterFailure();
                }

                @Override
                public void preExecute() {

                }

                @Override
                public void positiveResponse() {
                    try {
                        if (isRefresh) {
                            isRefresh = false;
                            ((MyOrdersActivity) getActivity()).hideRefreshIcon(getActivity(), false);
                        }
                        // Only the transit tab records that the backend was reached.
                        if (tabFlag == TRANSIT) {
                            loginCredentials.setTransitBackendHit(true);
                        }
                        // positiveResponse carries no data, so the list is rebuilt from the store.
                        fillListViewMethode();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void jsonParsingError() {

                }

                @Override
                public void connectionFailed() {
                    showLocalAfterFailure();
                }

                @Override
                public void unpublished() {

                }
            }, getActivity());

            // If building the body throws, json stays null and callHTTP is still made with it.
            String json = null;
            try {
                app_preference = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
                // A missing key reads as "0", which the check below turns into a null TimeStamp.
                String timeStamp = app_preference.getString(timeStampKey, "0");
                OrderEntity orderEntity = new OrderEntity();
                // The stored id is text; "101" becomes 101, and a non-numeric id throws here,
                // leaving json null.
                orderEntity.StoreId = Integer.valueOf(loginCredentials.getPharmacyId());
                orderEntity.PasswordSalt = loginCredentials.getPasswordSalt();
                orderEntity.OrderStatusId = orderStatusId;
                // A refresh, a blank or a "0" stored value sends a null TimeStamp (the full list).
                if (isRefresh || StringUtils.isBlank(timeStamp) || timeStamp.equalsIgnoreCase("0")) {
                    orderEntity.TimeStamp = null;
                } else {
                    orderEntity.TimeStamp = timeStamp;
                }
                orderEntity.APIFor = "GetOrders";
                // HTML escaping is off so characters such as <, > or = in the salt or timestamp go
                // out unescaped.
                Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                json = gson.toJson(orderEntity);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // A refresh is never sent as a first-time load, even after an empty list set
            // IsFirstTimeLoad.
            if (isRefresh) {
                IsFirstTimeLoad = false;
            }
            boolean[] flags = tabFlags();
            getMyOrdersHelperPost.callHTTP(json, IsFirstTimeLoad, isRefresh, flags[PENDING], flags[CONFIRM],
                    flags[TRANSIT], flags[COMPLETE], flags[CANCELLED], flags[DELIVERED], flags[DISPATCHED]);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shared by noConnectivity and connectionFailed: it hides a pending refresh icon, shows
     * whatever the store holds, then toasts the connection message.
     */
    private void showLocalAfterFailure() {
        try {
            if (isRefresh) {
                isRefresh = false;
                ((MyOrdersActivity) getActivity()).hideRefreshIcon(getActivity(), false);
            }
            fillListViewMethode();
            Toast.makeText(getActivity(), getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Rebinds the unread chat counts of the shown rows (called when a chat push arrives).
     */
    public void RefreshOrderChatNotification() {
        try {
            // Re-reads the store; on a tab that only ever showed the empty state there is no
            // adapter, so this throws and is only logged.
            final ArrayList<UserActivityEntity> orders = getOrdersFromDB();
            myOrdersListAdapter.updateList(orders);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
