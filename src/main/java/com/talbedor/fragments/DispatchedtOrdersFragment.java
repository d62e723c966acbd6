/*
 * Configures the shared order list for the dispatched tab with status id 50, the DISPATCHED flag,
 * its own stored timestamp key and home tab index 3. The base class calls the two overrides to
 * keep the static instance and visibility flag current.
 */
package com.talbedor.fragments;

import android.content.Context;

import com.talbedor.R;

/**
 * Lists dispatched orders (status 50): the local store first, then the server's updates when the tab
 * becomes visible. The list work is in StatusOrdersFragment.
 */
public class DispatchedtOrdersFragment extends StatusOrdersFragment {

    /**
     * The most recently created view's fragment, reached statically by the notification service.
     */
    public static DispatchedtOrdersFragment dispatchedtOrdersFragment;
    /**
     * Mirrors the last setUserVisibleHint value.
     */
    public static boolean isDispatchedVisible;

    public DispatchedtOrdersFragment() {
        super(50, DISPATCHED, "CurrentTimeStampDispatched", 3, R.string.noDispatchedOrders, R.string.DispatchspinnerStaus);
    }

    @Override
    void setCurrentInstance() {
        dispatchedtOrdersFragment = this;
    }

    @Override
    void setVisibleFlag(boolean isVisible) {
        isDispatchedVisible = isVisible;
    }

    /**
     * Pull-to-refresh entry point; passing true requests the full list and hides the refresh icon
     * once a reply or failure arrives.
     */
    public void RefreshDispatchedOrderOnSwipe(Context context, boolean isrefresh) {
        GetOrders(isrefresh);
    }
}
