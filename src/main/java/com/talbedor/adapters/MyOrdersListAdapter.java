/*
 * Adapter for the order list that draws each UserActivityEntity as a row and lets the list be
 * swapped in place from any thread. It keeps the same list object it gave ArrayAdapter, so
 * updateList and getView read and write what the base adapter counts. Each row shows the order id,
 * the customer, the created time converted to local time by formatCreatedOn, and an unread-chat
 * badge whose count is looked up per order while the row is drawn.
 */
package com.talbedor.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talbedor.R;
import com.talbedor.activities.MerchantMainActivity;
import com.talbedor.utils.UserActivityEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * One row per order: order id, customer name, the created date in local time and the number of
 * unread chat messages of that order (hidden when there are none).
 */
public class MyOrdersListAdapter extends ArrayAdapter<UserActivityEntity> {

    private final Context context;
    private final int layoutResourceId;
    /**
     * The very list passed to the base class and by the caller, so changing it changes the
     * caller's list as well.
     */
    private final ArrayList<UserActivityEntity> ordersList;

    public MyOrdersListAdapter(Context context, int layoutResourceId, ArrayList<UserActivityEntity> ordersList) {
        super(context, layoutResourceId, ordersList);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.ordersList = ordersList;
    }

    /**
     * Replaces the rows. The notification service calls this from its worker thread, so the change
     * is made on the main thread.
     */
    public void updateList(final ArrayList<UserActivityEntity> newList) {
        Runnable update = new Runnable() {
            @Override
            public void run() {
                // Clearing before copying means that passing this adapter's own list leaves it
                // empty.
                ordersList.clear();
                ordersList.addAll(newList);
                notifyDataSetChanged();
            }
        };
        // On the main thread the swap runs at once; otherwise it is posted and happens later, so
        // newList must not be changed meanwhile.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            update.run();
        } else {
            new Handler(Looper.getMainLooper()).post(update);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // Rows are reused, so every view below is set on each call, the badge included; otherwise
        // a reused row would keep another order's values.
        if (row == null) {
            row = LayoutInflater.from(context).inflate(layoutResourceId, parent, false);
        }
        try {
            UserActivityEntity order = ordersList.get(position);
            TextView orderIdText = (TextView) row.findViewById(R.id.order_id_TV);
            TextView customerNameText = (TextView) row.findViewById(R.id.customer_name_TV);
            TextView createdOnText = (TextView) row.findViewById(R.id.created_on_TV);
            TextView chatCountText = (TextView) row.findViewById(R.id.chat_count_TV);

            orderIdText.setText(context.getString(R.string.lists_order_id, order.OrderId));
            customerNameText.setText(order.CustomerName);
            createdOnText.setText(formatCreatedOn(order.CreatedOn));

            // Looked up every time the row is drawn, so the badge follows the stored count after
            // each notifyDataSetChanged.
            int unreadChats = new MerchantMainActivity().GetChatActivityMessageNotification(context, order.OrderId);
            if (unreadChats > 0) {
                chatCountText.setText(String.valueOf(unreadChats));
                chatCountText.setVisibility(View.VISIBLE);
            } else {
                chatCountText.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return row;
    }

    /**
     * CreatedOn comes as UTC "yyyy-MM-dd'T'HH:mm:ss"; it is shown in the device's time zone. A
     * value that does not parse is shown as it is.
     */
    private String formatCreatedOn(String createdOn) {
        try {
            SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            serverFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            // parse reads only the start of the text, so a value with trailing fractional seconds
            // or a Z still parses. A null or another format throws and is returned unchanged. A
            // UTC time of 10:30, for example, shows as 16:00 on a device at UTC+5:30.
            Date date = serverFormat.parse(createdOn);
            SimpleDateFormat shownFormat = new SimpleDateFormat("dd MMM yyyy, HH:mm", Locale.getDefault());
            return shownFormat.format(date);
        } catch (Exception ex) {
            return createdOn;
        }
    }
}
