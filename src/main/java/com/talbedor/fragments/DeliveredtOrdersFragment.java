/*
 * Shows the delivered orders tab by reading orders from the local store into a ListView, and
 * starts a server fetch when the tab becomes visible or a swipe refresh asks for one.
 * setUserVisibleHint and onViewCreated set mainActivity and loginCredentials, which
 * getDeliveredOrdersFromDB needs, then call fillListViewMethode to bind the local rows.
 * GetDeliveredOrders builds a JSON request from the saved delivered timestamp and the credentials.
 * Each response callback that does work refills the list from the local store, so what the list
 * shows always comes from that store. isRefresh is shared between the request and its callbacks so
 * that the host's refresh icon gets hidden.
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

public class DeliveredtOrdersFragment extends Fragment {


    View rootView;
    ListView listView;
    /**
     * Static, so it holds the visibility of whichever instance last received setUserVisibleHint;
     * isDeliveredScreenVisible below is the per-instance copy that isDeliveredOrderScreenVisible
     * returns.
     */
    public static boolean isDeliveredVisible;
    ConnectivityHelper connectivityHelper;
    GetMyOrdersHelperPost getMyOrdersHelperPost;
    LoginCredentials loginCredentials;
    MerchantMainActivity mainActivity;
    private MyOrdersListAdapter myOrdersListAdapter;
    /**
     * Static handle to the latest instance whose view was created; both onCreateView and
     * onViewCreated set it.
     */
    public static DeliveredtOrdersFragment deliveredtOrdersFragment;
    TextView noOrderText;
    LinearLayout noOrderlayout;
    /**
     * Carried from GetDeliveredOrders into the response callbacks, which clear it after hiding the
     * host's refresh icon.
     */
    boolean isRefresh = false;
    boolean isDeliveredScreenVisible = false;
    SharedPreferences app_preference = null;
    private static final String MyPREFERENCES = null;
    /**
     * Set to true when the local store yields no delivered orders, cleared before a refresh
     * request, and passed to callHTTP as its first flag.
     */
    boolean IsFirstTimeLoad = false;

    public DeliveredtOrdersFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.my_orders_fragment, container, false);
        noOrderText = (TextView) rootView.findViewById(R.id.no_order_TV);
        noOrderlayout = (LinearLayout) rootView.findViewById(R.id.noOrderlayout);
        listView = (ListView) rootView.findViewById(R.id.lv_my_orders);
        deliveredtOrdersFragment = this;
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        try {

            deliveredtOrdersFragment = this;
            // This can run before setUserVisibleHint has set mainActivity and loginCredentials,
            // so the local read sets them first. A tab tapped from afar was marked visible before
            // it had an activity; it loads now.
            if (getUserVisibleHint() && loginCredentials == null) {
                // Re-enters setUserVisibleHint so that a tab already marked visible does the full
                // load, including the server fetch.
                setUserVisibleHint(true);
            } else {
                // Before the tab is first shown these are unset; the stored orders need them.
                mainActivity = new MerchantMainActivity();
                loginCredentials = LoginCredentials.getInstance(getActivity());
                // Only local rows are bound on this path; no server request starts here.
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
            //if fragment is visible than only User Activities should be called
            isDeliveredVisible = isVisibleToUser;
            if (isVisibleToUser) {
                // Both branches mirror the hint into the per-instance flag.
                isDeliveredScreenVisible = isVisibleToUser;
                mainActivity = new MerchantMainActivity();
                loginCredentials = LoginCredentials.getInstance(getActivity());
                // A new helper is made each time the tab is shown; it is used once, for the
                // connectivity check below.
                connectivityHelper = new ConnectivityHelper(getActivity());

                // Local rows are bound before the connectivity check, so stored orders still show
                // when offline and only a toast follows.
                fillListViewMethode();

                if(connectivityHelper.isConnected()){
                    //get orders from server
                    GetDeliveredOrders(false);
                }else{
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
                }
            } else {
                isDeliveredScreenVisible = isVisibleToUser;
            }
        } catch (Exception ex) {
            ex.printStackTrace();

        }
    }


    private void fillListViewMethode() {
        try {
            final ArrayList<UserActivityEntity> deliveredOrders = getDeliveredOrdersFromDB();
            // A null result (the store read failed) and an empty one both take the no-orders
            // branch.
            if (deliveredOrders != null && deliveredOrders.size() != 0) {
                // The MyOrdersActivity made with new serves only to call setCustomTitles, which
                // receives the attached activity, the list and the delivered label.
                MyOrdersActivity ordersActivity = new MyOrdersActivity();
                ordersActivity.setCustomTitles(getActivity(), deliveredOrders,getActivity().getResources().getString(R.string.DeliveredspinnerStaus));
                noOrderlayout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                // Each fill makes a new adapter, and the click and scroll listeners below are set
                // again on the same ListView.
                myOrdersListAdapter = new MyOrdersListAdapter(getActivity(), R.layout.my_orders_row_item, deliveredOrders);
                listView.setAdapter(myOrdersListAdapter);

                //setting on click listeners to listview
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                        try {

                            // Plain Gson with default HTML escaping, unlike the request builder in
                            // GetDeliveredOrders.
                            Gson gson = new Gson();
                            // Position indexes the list captured when this listener was set; the
                            // adapter's updateList refills that same list.
                            String json = gson.toJson(deliveredOrders.get(position));
                            Intent orderDetailsIntent = new Intent(getContext(),
                                    OrderDetailsActivity.class);
                            orderDetailsIntent.putExtra("SelectedOrder", json);
                            // Fixed tab indexes travel with the order to OrderDetailsActivity;
                            // this fragment does not read them back.
                            orderDetailsIntent.putExtra("TabPosition", 0);
                            orderDetailsIntent.putExtra("TabPositionHomeScreen", 4);
                            startActivity(orderDetailsIntent);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            /*for scroll listener*/
                listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView absListView, int i) {

                    }

                    @Override
                    public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount,
                                         int totalItemCount) {
                        // an empty list counts as scrolled to the top
                        boolean enable = true;
                        // The top of the first attached child gives the scroll offset. At rest it
                        // is 0, and once that row is partly scrolled off it is negative, e.g. -24,
                        // which turns refresh off.
                        if (listView != null && listView.getChildCount() != 0) {
                            int firstVisibleItemCurrent = listView.getChildAt(0).getTop();
                            enable = (firstVisibleItemCurrent >= 0);
                        }
                        ((MyOrdersActivity)getActivity()).showRefreshIcon(getActivity(),enable);
                    }
                });

            } else {
                // The no-orders views are set in their own try, so a failure there still hides the
                // list and sets IsFirstTimeLoad.
                try{
                    noOrderlayout.setVisibility(View.VISIBLE);
                    noOrderText.setText(getString(R.string.noDeliveredOrders));
                }catch(Exception ex){

                }
                listView.setVisibility(View.GONE);
                IsFirstTimeLoad = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /*This method is to get orders from Local DB*/
    public ArrayList<UserActivityEntity> getDeliveredOrdersFromDB() {
        // Stays null if the store read throws. If the read returns null, the new list is already
        // assigned, so the loop's exception leaves it empty.
        ArrayList<UserActivityEntity> finalList = null;
        try {
            //fetching activties from local DB
            ArrayList<UserActivityEntity> orderFullList = mainActivity.getHomeScreenActivties(getActivity(), loginCredentials.getPharmacyId(), null, false, false, false, false, false, true, false);
            finalList = new ArrayList<>();
            // Copying gives the caller a fresh list rather than the one the store returned.
            for (UserActivityEntity userEntity : orderFullList) {
                finalList.add(userEntity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return finalList;
    }


    private void GetDeliveredOrders(boolean isrefresh) {
        // Stored in the field because the listener callbacks read it there, not from the
        // parameter.
        isRefresh = isrefresh;
        try {
            getMyOrdersHelperPost = new GetMyOrdersHelperPost(new WebServiceResponseListener() {
                @Override
                public void noConnectivity() {
                    try
                    {
                        //hide pull to refresh
                        if(isRefresh) {
                            // The flag is cleared before the icon is hidden, so later callbacks
                            // see no refresh in progress.
                            isRefresh = false;
                            ((MyOrdersActivity)getActivity()).hideRefreshIcon(getActivity(),false);
                        }
                        //get localList and bind it
                        fillListViewMethode();
                        Toast.makeText(getActivity(), getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }

                }

                @Override
                public void preExecute() {

                }

                @Override
                public void positiveResponse() {
                    try {
                        //hide pull to refresh
                        if(isRefresh) {
                            isRefresh = false;
                            ((MyOrdersActivity)getActivity()).hideRefreshIcon(getActivity(),false);
                        }
                        // Only a successful response marks the shared credentials, and it does so
                        // before rebinding.
                        loginCredentials.setTransitBackendHit(true);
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
                    try
                    {
                        //hide pull to refresh
                        if(isRefresh) {
                            isRefresh = false;
                            ((MyOrdersActivity)getActivity()).hideRefreshIcon(getActivity(),false);
                        }
                        //get localList and bind it
                        fillListViewMethode();
                        Toast.makeText(getActivity(), getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void unpublished() {

                }
            }, getActivity());

            String json = null;
            try {
                app_preference = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
                // The default "0" stands for no saved timestamp and is treated like a blank value
                // below.
                String timeStamp = app_preference.getString("CurrentTimeStampDelivered", "0");
                OrderEntity orderEntity = new OrderEntity();
                // Integer.valueOf throws on a non-numeric pharmacy id. The catch below then leaves
                // json null, and callHTTP is still called with it.
                orderEntity.StoreId = Integer.valueOf(loginCredentials.getPharmacyId());
                orderEntity.PasswordSalt = loginCredentials.getPasswordSalt();
                // Fixed status id sent with every request made here.
                orderEntity.OrderStatusId = 60;
                // TimeStamp is sent only for an incremental fetch. A refresh, a blank saved value
                // or "0" all send null; e.g. a saved "0" gives null, while a saved non-zero value
                // is sent unchanged on a visibility load.
                if(isRefresh)
                {
                    orderEntity.TimeStamp=null;
                }
                else if (!StringUtils.isBlank(timeStamp)) {

                    if (!timeStamp.equalsIgnoreCase("0")) {
                        orderEntity.TimeStamp = timeStamp;
                    } else {
                        orderEntity.TimeStamp = null;
                    }

                } else {
                    orderEntity.TimeStamp = null;
                }
                orderEntity.APIFor = "GetOrders";
                // disableHtmlEscaping keeps characters such as <, > and & literal in the JSON
                // rather than as Unicode escapes.
                Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                json = gson.toJson(orderEntity);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            if(isRefresh)
            {
                // A refresh always sends IsFirstTimeLoad as false, even when the last fill found
                // no orders.
                IsFirstTimeLoad = false;
            }
            getMyOrdersHelperPost.callHTTP(json, IsFirstTimeLoad, isRefresh,false,false,false,false,false,true,false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public boolean isDeliveredOrderScreenVisible(Context context) {
        // The context argument is ignored; the method returns the per-instance flag set in
        // setUserVisibleHint.
        return isDeliveredScreenVisible;
    }

    public void RefreshDeliveredOrderOnSwipe(Context context, boolean isrefresh) {
        // Only the flag is forwarded. When it is true, no timestamp is sent and the callbacks hide
        // the refresh icon.
        GetDeliveredOrders(isrefresh);
    }


    public void RefreshOrderChatNotification() {
        try {
            // Re-reads the store. If the last fill found no orders, no adapter exists, so
            // updateList throws and the catch swallows it, leaving the empty view shown.
            final ArrayList<UserActivityEntity> deliveredOrders = getDeliveredOrdersFromDB();
            //bind the list here
            myOrdersListAdapter.updateList(deliveredOrders);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
