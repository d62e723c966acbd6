/*
 * Shows the logged-in store's completed orders, read from local data through helper methods on a
 * MerchantMainActivity object. It also adds a footer that counts archived completed orders and
 * opens the archives screen. When the tab becomes visible, or a swipe refresh is requested, it
 * posts a GetOrders request with status id 70 and a stored timestamp. The response callbacks then
 * rebuild the list from local data with fillListViewMethode. Fields carry state between these
 * steps: mainActivity and loginCredentials must be set before any list read, and isRefresh passes
 * the swipe mode to the callbacks.
 */
package com.talbedor.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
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
import com.talbedor.activities.ArchivesActivity;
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

public class CompleteOrdersFragment extends Fragment {
    /**
     * Static pointer to the newest instance, reassigned in both onCreateView and onViewCreated.
     */
    public static CompleteOrdersFragment completeOrdersFragment;
    ListView listView;
    View rootView;
    MyOrdersListAdapter myOrdersListAdapter;
    MerchantMainActivity mainActivity;
    TextView noOrderText;
    LinearLayout noOrderlayout;
    LoginCredentials loginCredentials;
    ConnectivityHelper connectivityHelper;
    GetMyOrdersHelperPost getMyOrdersHelperPost;
    /**
     * Swipe mode of the latest request; set by GetCompleteOrders and cleared by whichever callback
     * runs, so only one request's mode is tracked at a time.
     */
    boolean isRefresh = false;
    /**
     * Per-instance visibility returned by isCompleteOrderScreenVisible; updated on both show and
     * hide hints.
     */
    boolean isCompleteScreenVisible = false;
    private static final String MyPREFERENCES = null;
    SharedPreferences app_preference = null;
    /**
     * Set true when fillListViewMethode finds no completed orders, reset to false before a swipe
     * request, and passed as the second argument to callHTTP.
     */
    boolean IsFirstTimeLoad = false;
    /**
     * Static copy of the last visibility hint, shared by every instance.
     */
    public static boolean isCompleteVisible;
    TextView archive_textView;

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
        completeOrdersFragment = this;
        LayoutInflater layoutInflater
                = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent and attached to the list only in fillListViewMethode, which is
        // why its layout params are set there.
        View footerView = layoutInflater.inflate(R.layout.footer_archive, null, false);
        archive_textView = (TextView) footerView.findViewById(R.id.footer_1);


        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        try {
            completeOrdersFragment = this;

            // Shows only what the local store already holds. The backend request is started only
            // from setUserVisibleHint or a swipe refresh. A tab tapped from afar was marked visible
            // before it had an activity, so it loads now.
            if (getUserVisibleHint() && loginCredentials == null) {
                // Going through the override sets the credentials and, when connected, also starts
                // the backend request.
                setUserVisibleHint(true);
            } else {
                // Before the tab is first shown these are unset; the stored orders need them.
                mainActivity = new MerchantMainActivity();
                loginCredentials = LoginCredentials.getInstance(getActivity());
                fillListViewMethode();
            }

            super.onViewCreated(view, savedInstanceState);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        try {
            // Recorded before the visibility check, so this flag also follows hides.
            isCompleteVisible = isVisibleToUser;
            if (isVisibleToUser) {

                isCompleteScreenVisible = isVisibleToUser;
                // These are refreshed on every show because fillListViewMethode and
                // GetCompleteOrders both read them.
                mainActivity = new MerchantMainActivity();
                loginCredentials = LoginCredentials.getInstance(getActivity());
                connectivityHelper = new ConnectivityHelper(getActivity());
                // Local data is drawn first so the list appears at once; the request's callback
                // redraws it later.
                fillListViewMethode();
                if (connectivityHelper.isConnected()) {

                    // false means not a swipe, so the stored timestamp may be sent.
                    this.GetCompleteOrders(false);
                } else {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();

                }

            } else {
                isCompleteScreenVisible = isVisibleToUser;


            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Re-reads both lists, sets the footer text, binds the adapter and click handler or shows the
     * empty layout, then installs the scroll handler; it runs again after every response.
     */
    private void fillListViewMethode() {
        try {
            AbsListView.LayoutParams param = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            archive_textView.setLayoutParams(param);
            archive_textView.setTextColor(Color.BLACK);
            archive_textView.setGravity(Gravity.CENTER_HORIZONTAL);
            final ArrayList<UserActivityEntity> completedOrders = getCompletedOrdersFromDB();
            final ArrayList<UserActivityEntity> archived_completedOrders = getArchivedCompletedOrdersFromDB();
            // With three archived orders the footer reads the label followed by " (3)". If the
            // archived read returned null, size() throws here and the outer catch skips the rest
            // of the setup.
            archive_textView.setText(getActivity().getResources().getString(R.string.arhived_complete) + " (" + archived_completedOrders.size() + ")");

            if (archived_completedOrders.size() > 0)

            {
                // Removing before adding keeps a single footer across repeated calls.
                listView.removeFooterView(archive_textView);
                listView.addFooterView(archive_textView);
            }

            // A null list (failed read) and an empty one both take the empty-layout branch.
            if (completedOrders != null && completedOrders.size() != 0) {
                MyOrdersActivity myOrdersActivity = new MyOrdersActivity();
                myOrdersActivity.setCustomTitles(getActivity(), completedOrders, getActivity().getResources().getString(R.string.CompletedspinnerStaus));
                noOrderlayout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                // A new adapter replaces any earlier one on each call.
                myOrdersListAdapter = new MyOrdersListAdapter(getActivity(), R.layout.my_orders_row_item, completedOrders);
                listView.setAdapter(this.myOrdersListAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        try {
                            // The archive footer comes after the orders and opens the archives.
                            if (position == completedOrders.size()) {
                                // With four orders, positions 0–3 are orders and 4 is the footer;
                                // when no footer is attached, no position reaches size(), so this
                                // branch is never taken.
                                startActivity(new Intent(getContext(), ArchivesActivity.class));
                                return;
                            }
                            Gson gson = new Gson();
                            // The click handler captures this call's list, so positions map to the
                            // list that was read when the adapter was bound.
                            String json = gson.toJson(completedOrders.get(position));
                            Intent i = new Intent(getContext(), OrderDetailsActivity.class);
                            i.putExtra("SelectedOrder", json);
                            i.putExtra("TabPosition", 0);
                            // The order travels as JSON under "SelectedOrder" together with the
                            // fixed tab values 0 and 5.
                            i.putExtra("TabPositionHomeScreen", 5);
                            startActivity(i);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            } else
            {
                try {
                    noOrderlayout.setVisibility(View.VISIBLE);

                    // getString has its own try, so a failure here still lets the list be hidden
                    // below.
                    noOrderText.setText(getString(R.string.noCompleteOrders));
                } catch (Exception ex) {
                }
                listView.setVisibility(View.GONE);

                IsFirstTimeLoad = true;
            }
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                // The cast requires the host activity to be a MyOrdersActivity; this callback runs
                // outside the surrounding try.
                @Override
                public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount,
                                     int totalItemCount) {
                    // An empty list counts as scrolled to the top
                    boolean enable = true;
                    if (listView != null && listView.getChildCount() != 0) {
                        // Check if the first item is already reached to top.
                        int firstVisibleY = listView.getChildAt(0).getTop();
                        // A first row with top -12 is partly scrolled off, so refresh is disabled;
                        // a top of 0 enables it.
                        enable = firstVisibleY >= 0;
                    }
                    ((MyOrdersActivity) getActivity()).showRefreshIcon(getActivity(), enable);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Asks mainActivity for the store's activities with the seventh flag set and copies them into
     * a new list. It returns an empty list when there are none and null if anything throws, such
     * as when mainActivity or loginCredentials is still unset.
     */
    public ArrayList<UserActivityEntity> getCompletedOrdersFromDB() {
        ArrayList<UserActivityEntity> finalList = null;
        try {
            ArrayList<UserActivityEntity> orderFullList = mainActivity.getHomeScreenActivties(getActivity(), loginCredentials.getPharmacyId(), null, false, false, false, true, false, false, false);
            finalList = new ArrayList<UserActivityEntity>();
            for (UserActivityEntity userEntity : orderFullList) {
                finalList.add(userEntity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return finalList;
    }

    /**
     * Same shape and flags as getCompletedOrdersFromDB, but reads from getArchivedActivties; the
     * footer count comes from it.
     */
    public ArrayList<UserActivityEntity> getArchivedCompletedOrdersFromDB() {
        ArrayList<UserActivityEntity> finalList = null;
        try {
            ArrayList<UserActivityEntity> orderFullList = mainActivity.getArchivedActivties(getActivity(), loginCredentials.getPharmacyId(), null, false, false, false, true, false, false, false);
            finalList = new ArrayList<UserActivityEntity>();
            for (UserActivityEntity userEntity : orderFullList) {
                finalList.add(userEntity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return finalList;
    }

    /**
     * Reads through loadMoreActivities with the flags true and false, and returns null on failure
     * like the other readers.
     */
    public ArrayList<UserActivityEntity> loadMoreCompletedOrders() {
        ArrayList<UserActivityEntity> finalList = null;
        try {
            ArrayList<UserActivityEntity> orderFullList = mainActivity.loadMoreActivities(getActivity(), loginCredentials.getPharmacyId(), true, false);

            finalList = new ArrayList<UserActivityEntity>();
            for (UserActivityEntity userEntity : orderFullList) {
                finalList.add(userEntity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return finalList;
    }

    /**
     * isRefresh is set first because both the request body below and the callbacks read it.
     */
    private void GetCompleteOrders(boolean isrefresh) {
        isRefresh = isrefresh;
        try {
            getMyOrdersHelperPost = new GetMyOrdersHelperPost(new WebServiceResponseListener() {
                @Override
                public void preExecute() {

                }

                @Override
                public void positiveResponse() {
                    try {
                        // Only a swipe request hides the refresh icon, and clearing the flag first
                        // stops a later callback from hiding it again.
                        if (isRefresh) {
                            isRefresh = false;
                            ((MyOrdersActivity) getActivity()).hideRefreshIcon(getActivity(), false);
                        }
                        // Marks on the credentials that the completed-orders backend call
                        // succeeded, before the local data is re-read.
                        loginCredentials.setCompleteBackendHit(true);
                        fillListViewMethode();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }

                @Override
                public void noConnectivity() {
                    try {
                        if (isRefresh) {
                            isRefresh = false;
                            ((MyOrdersActivity) getActivity()).hideRefreshIcon(getActivity(), false);
                        }
                        // On failure the list is still redrawn from local data before the
                        // no-connection toast.
                        fillListViewMethode();
                        Toast.makeText(getActivity(), getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }

                @Override
                public void connectionFailed() {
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

                @Override
                public void unpublished() {

                }

                @Override
                public void jsonParsingError() {

                }


            }, getActivity());

            String json = null;
            try {
                app_preference = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
                // Falls back to "0" when nothing is stored.
                String timeStamp = app_preference.getString("CurrentTimeStampComplete", "0");
                OrderEntity orderEntity = new OrderEntity();
                // If the id is not numeric this throws, json stays null, and callHTTP below still
                // runs with that null.
                orderEntity.StoreId = Integer.valueOf(loginCredentials.getPharmacyId());
                orderEntity.PasswordSalt =  loginCredentials.getPasswordSalt();
                orderEntity.OrderStatusId = 70;
                // Timestamp choice: a swipe sends null; a blank or "0" stored value sends null;
                // any other stored value is sent as it is.
                if (isRefresh) {
                    orderEntity.TimeStamp = null;
                } else if (!StringUtils.isBlank(timeStamp)) {
                    if (!timeStamp.equalsIgnoreCase("0")) {
                        orderEntity.TimeStamp = timeStamp;
                    } else {
                        orderEntity.TimeStamp = null;
                    }
                } else {
                    orderEntity.TimeStamp = null;
                }
                orderEntity.APIFor = "GetOrders";
                Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                json = gson.toJson(orderEntity);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // A swipe never sends the first-load flag, and the reset remains for later calls until
            // an empty list sets it again.
            if(isRefresh){
                IsFirstTimeLoad = false;
            }
            getMyOrdersHelperPost.callHTTP(json, IsFirstTimeLoad, isRefresh, false, false, false, true, false, false,false);

        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    public boolean isCompleteOrderScreenVisible(Context context) {
        return isCompleteScreenVisible;
    }

    /**
     * Entry point for the host's swipe gesture; passing true sends the request with a null
     * timestamp.
     */
    public void RefreshCompleteOrderOnSwipe(Context context, boolean isrefresh) {

        this.GetCompleteOrders(isrefresh);
    }

    /**
     * Re-reads completed orders into the existing adapter without rebinding the click handler; it
     * needs fillListViewMethode to have created an adapter first, otherwise the catch absorbs the
     * null access.
     */
    public void RefreshOrderChatNotification() {
        try {

            ArrayList<UserActivityEntity> completedOrders = getCompletedOrdersFromDB();
            myOrdersListAdapter.updateList(completedOrders);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


}
