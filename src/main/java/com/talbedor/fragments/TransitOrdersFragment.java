/*
 * Configures the shared order list for the in-process tab with status id 40, the TRANSIT flag, its
 * own stored timestamp key and home tab index 2. A successful reply on this tab also records that
 * the backend was hit.
 */
package com.talbedor.fragments;

import android.content.Context;

import com.talbedor.R;

/**
 * Lists orders in process (status 40): the local store first, then the server's updates when the tab
 * becomes visible. The list work is in StatusOrdersFragment.
 */
public class TransitOrdersFragment extends StatusOrdersFragment {

    /**
     * The most recently created view's fragment, reached statically by the notification service.
     */
    public static TransitOrdersFragment transitOrdersFragment;
    /**
     * Mirrors the last setUserVisibleHint value.
     */
    public static boolean isTransitVisible;

    public TransitOrdersFragment() {
        super(40, TRANSIT, "CurrentTimeStampTransit", 2, R.string.noTransitOrders, R.string.ProcessingspinnerStaus);
    }

    @Override
    void setCurrentInstance() {
        transitOrdersFragment = this;
    }

    @Override
    void setVisibleFlag(boolean isVisible) {
        isTransitVisible = isVisible;
    }

    /**
     * Pull-to-refresh entry point; passing true requests the full list and hides the refresh icon
     * once a reply or failure arrives.
     */
    public void RefreshTransitOrderOnSwipe(Context context, boolean isrefresh) {
        GetOrders(isrefresh);
    }
}
