/*
 * Shows the orders that match a search text passed in through the fragment arguments. The views
 * are looked up when the layout is inflated, and the search runs once they exist. Results come
 * from getHomeScreenActivties on a MerchantMainActivity that this fragment creates itself, using
 * the stored pharmacy id and the search text, and are copied into a new list. A non-empty result
 * fills the list view, and tapping a row opens its details as JSON. Otherwise a message quoting
 * the search text is shown.
 */
package com.talbedor.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.talbedor.Models.LoginCredentials;
import com.talbedor.R;
import com.talbedor.activities.MerchantMainActivity;
import com.talbedor.activities.MyOrdersActivity;
import com.talbedor.activities.OrderDetailsActivity;
import com.talbedor.adapters.MyOrdersListAdapter;
import com.talbedor.utils.UserActivityEntity;
import com.talbedor.webserviceHelpers.ConnectivityHelper;
import com.google.gson.Gson;

import java.util.ArrayList;

public class SearchedOrdersFragment extends Fragment {
    ListView listView;
    View rootView;
    LoginCredentials loginCredentials;
    MerchantMainActivity mainActivity;
    ConnectivityHelper connectivityHelper;
    TextView noOrderText;
    /**
     * Read from the "SearchedText" argument in onViewCreated. It is passed both to the fetch and
     * to the no-result message.
     */
    String searchedText=null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.my_orders_fragment, container, false);
        // Both views are found once here. onViewCreated toggles their visibility and relies on
        // them being set.
        noOrderText = (TextView) rootView.findViewById(R.id.no_order_TV);
        listView = (ListView) rootView.findViewById(R.id.lv_my_orders);
        return rootView;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Any failure, such as missing arguments, is caught and printed. The views then stay as
        // the layout declares them, and super.onViewCreated is skipped.
        try {
            // A new instance is used only to call getHomeScreenActivties. It is not the host
            // activity.
            mainActivity = new MerchantMainActivity();
            connectivityHelper = new ConnectivityHelper(getActivity());
            loginCredentials = LoginCredentials.getInstance(getActivity());
            // This must be set before getSearchedOrders runs, because the fetch filters by it.
            searchedText = getArguments().getString("SearchedText");
            final ArrayList<UserActivityEntity>  searchOrders = getSearchedOrders();
            // A null or empty result both take the else branch. For example, a search for "abc"
            // with no match shows the noOrderWith text followed by " 'abc'".
            if (searchOrders != null && searchOrders.size() != 0) {
                noOrderText.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);

                MyOrdersListAdapter myOrdersListAdapter = new MyOrdersListAdapter(getActivity(), R.layout.my_orders_row_item, searchOrders);
                listView.setAdapter(myOrdersListAdapter);
                myOrdersListAdapter.notifyDataSetChanged();

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        try {
                            // The keyboard is hidden only when some view holds focus, since
                            // hideSoftInputFromWindow needs that view's window token.
                            View viewKeyBoard = getActivity().getCurrentFocus();
                            if (viewKeyBoard != null) {
                                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(viewKeyBoard.getWindowToken(), 0);
                            }
                            Gson gson = new Gson();
                            // The position i indexes searchOrders directly, because the adapter
                            // was built from that same list.
                            String selectedOrderJson = gson.toJson(searchOrders.get(i));

                            Intent intent = new Intent(getContext(), OrderDetailsActivity.class);
                            intent.putExtra("SelectedOrder", selectedOrderJson);
                            intent.putExtra("TabPosition", 0);
                            intent.putExtra("TabPositionHomeScreen", 0);
                            startActivity(intent);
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
                    public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        int topRowVerticalPosition = 0;
                        if (listView == null || listView.getChildCount() == 0) {
                            topRowVerticalPosition = 0;
                        } else {
                            // Holds the top row's offset, which is 0 when no rows are laid out.
                            topRowVerticalPosition = listView.getChildAt(0).getTop();
                        }
                        ((MyOrdersActivity) getActivity()).showRefreshIcon(getActivity(), false);

                    }
                });

            } else {
                noOrderText.setVisibility(View.VISIBLE);
                noOrderText.setText(getString(R.string.noOrderWith)+" '"+searchedText+"'");
                listView.setVisibility(View.GONE);
            }
            super.onViewCreated(view, savedInstanceState);
        }catch (Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * Needs mainActivity, loginCredentials and searchedText set first, so it only works after the
     * opening steps of onViewCreated. Returns null if the fetch throws. If the fetch returns null,
     * the loop throws after the new list exists, so an empty list is returned.
     */
    public ArrayList<UserActivityEntity> getSearchedOrders() {
        ArrayList<UserActivityEntity> searchedOrdersList = null;
        try {
            ArrayList<UserActivityEntity> orderFullList = mainActivity.getHomeScreenActivties(getActivity(), loginCredentials.getPharmacyId(), searchedText, false, false, false, false, false, false, false);

            searchedOrdersList = new ArrayList<UserActivityEntity>();
            for (UserActivityEntity userEntity : orderFullList) {
                searchedOrdersList.add(userEntity);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        return  searchedOrdersList;
    }

}
