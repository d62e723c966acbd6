/*
 * Configures the shared order list for the confirmed tab with status id 30, the CONFIRM flag, its
 * own stored timestamp key and home tab index 1. The base class calls the two overrides to keep
 * the static instance and visibility flag current.
 */
package com.talbedor.fragments;

import android.content.Context;

import com.talbedor.R;

/**
 * Lists confirmed orders (status 30): the local store first, then the server's updates when the tab
 * becomes visible. The list work is in StatusOrdersFragment.
 */
public class ConfirmedOrdersFragment extends StatusOrdersFragment {

    /**
     * The most recently created view's fragment, reached statically by the notification service.
     */
    public static ConfirmedOrdersFragment confirmedOrdersFragment;
    /**
     * Mirrors the last setUserVisibleHint value.
     */
    public static boolean isConfirmVisible;

    public ConfirmedOrdersFragment() {
        super(30, CONFIRM, "CurrentTimeStampConfirmed", 1, R.string.noConfirmedOrders, R.string.ConfirmspinnerStaus);
    }

    @Override
    void setCurrentInstance() {
        confirmedOrdersFragment = this;
    }

    @Override
    void setVisibleFlag(boolean isVisible) {
        isConfirmVisible = isVisible;
    }

    /**
     * Pull-to-refresh entry point; passing true requests the full list and hides the refresh icon
     * once a reply or failure arrives.
     */
    public void RefreshConfirmedOrderOnSwipe(Context context, boolean isrefresh) {
        GetOrders(isrefresh);
    }
}
