/*
 * Configures the shared order list for the pending tab with status id 10, the PENDING flag, its
 * own stored timestamp key and home tab index 0. The base class calls the two overrides to keep
 * the static instance and visibility flag current.
 */
package com.talbedor.fragments;

import android.content.Context;

import com.talbedor.R;

/**
 * Lists pending orders (status 10): the local store first, then the server's updates when the tab
 * becomes visible. The list work is in StatusOrdersFragment.
 */
public class PendingOrdersFragment extends StatusOrdersFragment {

    /**
     * The most recently created view's fragment, reached statically by the notification service.
     */
    public static PendingOrdersFragment pendingOrdersFragment;
    /**
     * Mirrors the last setUserVisibleHint value.
     */
    public static boolean isPendingVisible;

    public PendingOrdersFragment() {
        super(10, PENDING, "CurrentTimeStampPending", 0, R.string.noPendingOrders, R.string.PendingspinnerStaus);
    }

    @Override
    void setCurrentInstance() {
        pendingOrdersFragment = this;
    }

    @Override
    void setVisibleFlag(boolean isVisible) {
        isPendingVisible = isVisible;
    }

    /**
     * Pull-to-refresh entry point; passing true requests the full list and hides the refresh icon
     * once a reply or failure arrives.
     */
    public void RefreshPendingOrderOnSwipe(Context context, boolean isrefresh) {
        GetOrders(isrefresh);
    }
}
