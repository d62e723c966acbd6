/*
 * Shows the cancelled-orders tab. Stored cancelled orders, plus a count of archived ones, are read
 * through MerchantMainActivity helpers and fill a list that ends with an archive footer. Each time
 * the tab becomes visible it refills from storage and then asks the web service for updates,
 * refilling again when a response callback fires. loginCredentials and mainActivity must be
 * assigned before fillListViewMethode runs, so both are set in setUserVisibleHint and
 * onViewCreated. The host activity must be a MyOrdersActivity, since the scroll and response
 * handlers cast to it.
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

public class CancelledOrdersFragment extends Fragment {
    /**
     * Assigned in both onCreateView and onViewCreated, so it holds the instance whose view was
     * created most recently.
     */
    public static CancelledOrdersFragment cancelledOrdersFragment;

    View rootView;
    ListView listView;
    TextView noOrderText;
    LoginCredentials loginCredentials;
    GetMyOrdersHelperPost getMyOrdersHelperPost;
    MyOrdersListAdapter myOrdersListAdapter;
    ConnectivityHelper connectivityHelper;
    /**
     * Copied from the argument at the start of each GetCancelledOrders call. The first response
     * callback that sees it true clears it and hides the refresh icon.
     */
    boolean isRefresh = false;
    /**
     * Used as the preferences name when the stored cancelled-orders time stamp is read.
     */
    private static final String MyPREFERENCES = null ;
    /**
     * Static copy of the latest visibility hint, written on every call, whether true or false.
     */
    public static boolean isCancelledVisible;
    /**
     * Per-instance copy of the hint, returned by isCancelledOrderScreenVisible.
     */
    boolean isCancelledScreenVisible = false;
    SharedPreferences app_preference = null;
    /**
     * Passed as the first-load flag to callHTTP. It is forced false on a refresh and when the list
     * turns out empty.
     */
    boolean IsFirstTimeLoad = false;
    MerchantMainActivity mainActivity;
    TextView archivedTextView;
    LinearLayout noOrderlayout;


    public CancelledOrdersFragment() {
    }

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
        cancelledOrdersFragment = this;
        // The footer layout is inflated here but not attached. fillListViewMethode adds only
        // archivedTextView as a list footer, and only when archived orders exist.
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View footerView = layoutInflater.inflate(R.layout.footer_archive, null, false);
        archivedTextView = (TextView) footerView.findViewById(R.id.footer_1);

        return rootView;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        try {
            cancelledOrdersFragment = this;
            // A tab tapped from afar was marked visible before it had an activity; it loads now.
            if (getUserVisibleHint() && loginCredentials == null) {
                // Calling the setter again reruns the visible path now that getActivity() returns
                // the host, so credentials are loaded and the network fetch starts.
                setUserVisibleHint(true);
            } else {
                // Before the tab is first shown these are unset; the stored orders need them.
                mainActivity = new MerchantMainActivity();
                loginCredentials = LoginCredentials.getInstance(getActivity());
                // This path fills from local storage only and sends no request.
                fillListViewMethode();
            }
            super.onViewCreated(view, savedInstanceState);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Super is called first so that getUserVisibleHint already reports the new value.
        super.setUserVisibleHint(isVisibleToUser);
        try {
            isCancelledVisible = isVisibleToUser;
            if (isVisibleToUser) {
                isCancelledScreenVisible = isVisibleToUser;
                mainActivity = new MerchantMainActivity();
                loginCredentials = LoginCredentials.getInstance(getActivity());
                connectivityHelper = new ConnectivityHelper(getActivity());
                // The stored list is shown at once; a later response refills it with fresh data.
                fillListViewMethode();
                // When offline, the stored list stays on screen and only a toast is added.
                if (connectivityHelper.isConnected()) {
                    GetCancelledOrders(false);
                } else {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
                }

            } else {
                isCancelledScreenVisible = isVisibleToUser;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Rebuilds the list from storage on every call. It runs once when the view is created or shown
     * and again after each network response, so each step must tolerate being repeated.
     */
    private void fillListViewMethode() {

        try {
            AbsListView.LayoutParams param = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            archivedTextView.setLayoutParams(param);
            archivedTextView.setTextColor(Color.BLACK);
            final ArrayList<UserActivityEntity> cancelledOrders = getCancelledOrdersFromDB();
            final ArrayList<UserActivityEntity> archived_cancelledOrders = getArchivedCancelledOrdersFromDB();
            archivedTextView.setGravity(Gravity.CENTER_HORIZONTAL);
            // The label shows the archive size, for example the archive_cancel string followed by
            // " (3)" when three archived orders exist.
            archivedTextView.setText(getActivity().getResources().getString(R.string.archive_cancel) + " (" + archived_cancelledOrders.size() + ")");
            if(archived_cancelledOrders.size()>0) {
                // Removing before adding means repeated fills leave a single footer rather than
                // stacking copies.
                listView.removeFooterView(archivedTextView);
                listView.addFooterView(archivedTextView);
            }

            // A null list means a storage read threw, because the read helpers return null in that
            // case.
            if (cancelledOrders != null && cancelledOrders.size() != 0) {

                MyOrdersActivity ordersActivity = new MyOrdersActivity();
                // Row titles are set using the cancelled status label before the adapter is built
                // from the same list.
                ordersActivity.setCustomTitles(getActivity(), cancelledOrders, getActivity().getResources().getString(R.string.CancelledspinnerStaus));
                noOrderlayout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                // A new adapter is built on each fill. RefreshOrderChatNotification instead
                // updates the existing one.
                myOrdersListAdapter = new MyOrdersListAdapter(getActivity(), R.layout.my_orders_row_item, cancelledOrders);
                listView.setAdapter(myOrdersListAdapter);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        try {
                            // The archive footer comes after the orders and opens the archives.
                            if (i == cancelledOrders.size()) {
                                startActivity(new Intent(getContext(), ArchivesActivity.class));
                                return;
                            }
                            // With no header views, a position equals the index in
                            // cancelledOrders. With 4 orders, rows 0 to 3 open details and
                            // position 4 is the footer. The selected order travels to the details
                            // screen as Gson JSON.
                            Gson gson =new Gson();
                            String json =gson.toJson(cancelledOrders.get(i));
                            Intent orderDetailsIntent = new Intent(getContext(), OrderDetailsActivity.class);
                            orderDetailsIntent.putExtra("SelectedOrder", json);
                            orderDetailsIntent.putExtra("TabPosition", 0);
                            orderDetailsIntent.putExtra("TabPositionHomeScreen", 6);
                            startActivity(orderDetailsIntent);
                        } catch (Exception ex) {

                            ex.printStackTrace();

                        }
                    }
                });

            } else {
                try {
                    // The inner try swallows failures while setting the message, so the list is
                    // still hidden afterwards.
                    noOrderlayout.setVisibility(View.VISIBLE);
                    noOrderText.setText(getString(R.string.noCancelledOrders));

                } catch (Exception e) {

                }

                listView.setVisibility(View.GONE);
                IsFirstTimeLoad=false;
            }
            // The scroll listener is attached whether or not orders exist.
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                }

                @Override
                public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // Refresh icon is enabled only while the list is scrolled to the top
                    int topRowVerticalPosition =
                            (listView == null || listView.getChildCount() == 0) ?
                                    0 : listView.getChildAt(0).getTop();
                    boolean enable = false;
                    // A first row whose top is at or below 0 has not been scrolled past the top.
                    // An empty list counts as 0, so the icon is enabled.
                    if (topRowVerticalPosition >= 0)
                        enable = true;

                    ((MyOrdersActivity) getActivity()).showRefreshIcon(getActivity(), enable);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns a copy of the archived cancelled orders. It returns null if the helper or the
     * credentials throw. If the helper returns null, the list is already assigned, so the loop's
     * exception leaves an empty list to be returned.
     */
    public ArrayList<UserActivityEntity> getArchivedCancelledOrdersFromDB() {
        ArrayList<UserActivityEntity> finalList = null;
        try {
            // The flag arguments match those used in getCancelledOrdersFromDB; only the source,
            // the archive reader, differs.
            ArrayList<UserActivityEntity> orderFullList = mainActivity.getArchivedActivties(getActivity(), loginCredentials.getPharmacyId(), null, false, false, false, false, true, false, false);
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
     * Same rules as the archive read: null when the read throws, empty when the helper yields
     * null.
     */
    public ArrayList<UserActivityEntity> getCancelledOrdersFromDB() {
        ArrayList<UserActivityEntity> finalList = null;
        try {
            ArrayList<UserActivityEntity> orderFullList = mainActivity.getHomeScreenActivties(getActivity(), loginCredentials.getPharmacyId(), null, false, false, false, false, true, false, false);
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
     * Reads the next batch through loadMoreActivities, with the same null and empty rules as the
     * other readers.
     */
    public ArrayList<UserActivityEntity> loadMoreCancelledOrders() {

        ArrayList<UserActivityEntity> finalList = null;
        try {
            ArrayList<UserActivityEntity> orderFullList = mainActivity.loadMoreActivities(getActivity(), loginCredentials.getPharmacyId(), false, true);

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
     * Builds the GetOrders request and posts it. Only positiveResponse, noConnectivity and
     * connectionFailed act; each refills the list from storage. The other callbacks do nothing.
     */
    private void GetCancelledOrders(final boolean isrefresh) {
        isRefresh=isrefresh;
        try {
            getMyOrdersHelperPost = new GetMyOrdersHelperPost(new WebServiceResponseListener() {
                @Override
                public void positiveResponse() {
                    try {
                        if (isRefresh) {
                            isRefresh = false;
                            ((MyOrdersActivity) getActivity()).hideRefreshIcon(getActivity(),false);
                        }

                        // The backend-hit mark is recorded before the list is refilled with what
                        // the response stored.
                        loginCredentials.setCancelledBackendHit(true);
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
                            ((MyOrdersActivity) getActivity()).hideRefreshIcon(getActivity(),false);
                        }
                        // Both failure paths still show the stored orders before the toast.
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

                @Override
                public void preExecute() {

                }

                @Override
                public void connectionFailed() {
                    try {
                        if (isRefresh) {
                            isRefresh = false;
                            ((MyOrdersActivity) getActivity()).hideRefreshIcon(getActivity(),false);
                        }
                        fillListViewMethode();
                        Toast.makeText(getActivity(), getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }, getActivity());

            String json = null;
            try {
                app_preference=getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
                // When no time stamp has been saved, "0" is returned, which later maps to a null
                // time stamp.
                String timeStamp = app_preference.getString("CurrentTimeStampCancelled", "0");
                OrderEntity orderEntity = new OrderEntity();
                // A pharmacy id that is not numeric throws here; the catch leaves json null, and
                // callHTTP is still invoked with it.
                orderEntity.StoreId = Integer.valueOf(loginCredentials.getPharmacyId());
                orderEntity.PasswordSalt = loginCredentials.getPasswordSalt();
                orderEntity.OrderStatusId = 80;
                // Time stamp choice: a refresh always sends null, and a stored "0" or a blank
                // value sends null. Any other stored value is sent as is, so the request carries
                // it.
                if (isRefresh) {
                    orderEntity.TimeStamp = null;
                }
                else if (!StringUtils.isBlank(timeStamp)) {
                    if (!timeStamp.equalsIgnoreCase("0")){
                        orderEntity.TimeStamp = timeStamp;
                    }
                    else {
                        orderEntity.TimeStamp = null;
                    }
                }
                else {
                    orderEntity.TimeStamp = null;
                }
                orderEntity.APIFor = "GetOrders";
                Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                json = gson.toJson(orderEntity);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            if(isRefresh) {
                IsFirstTimeLoad=false;
            }

            // The flags after the refresh flag follow the same pattern as the local reads, with
            // the fifth set to true.
            getMyOrdersHelperPost.callHTTP(json, IsFirstTimeLoad, isRefresh, false, false, false, false, true, false, false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * The context is ignored; only the instance flag is returned.
     */
    public boolean isCancelledOrderScreenVisible(Context context) {
        return isCancelledScreenVisible;
    }

    /**
     * Entry point for swipe refresh. Passing true drops the stored time stamp and clears the
     * first-load flag.
     */
    public void RefreshCancelledOrderOnSwipe(Context context,boolean isrefresh) {
        GetCancelledOrders(isrefresh);
    }

    /**
     * Re-reads storage and hands the result to the current adapter. If no adapter exists yet,
     * which happens when the list was empty, the exception is caught and printed.
     */
    public void RefreshOrderChatNotification(){
        try{
            ArrayList<UserActivityEntity> cancelledOrders = getCancelledOrdersFromDB();
            myOrdersListAdapter.updateList(cancelledOrders);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

}
