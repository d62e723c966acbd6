/*
 * Lists the items of one order through a BaseAdapter over the given list, inflating
 * order_cart_row_item and filling in the name, quantity and price for each position.
 */
package com.talbedor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talbedor.R;
import com.talbedor.utils.OrderItems;

import java.util.List;

/**
 * The cart of an order: one row per item with its name, quantity and price.
 */
public class OrderCartListAdapter extends BaseAdapter {

    private final Context context;
    private final List<OrderItems> orderItems;

    public OrderCartListAdapter(Context context, List<OrderItems> orderItems) {
        this.context = context;
        // Kept by reference: later changes to the list show only after notifyDataSetChanged.
        this.orderItems = orderItems;
    }

    @Override
    public int getCount() {
        return orderItems.size();
    }

    @Override
    public OrderItems getItem(int position) {
        return orderItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            // Rows are reused, so all three texts are set on every call.
            row = LayoutInflater.from(context).inflate(R.layout.order_cart_row_item, parent, false);
        }
        OrderItems item = orderItems.get(position);
        TextView productNameText = (TextView) row.findViewById(R.id.cart_product_name_TV);
        TextView quantityText = (TextView) row.findViewById(R.id.cart_quantity_TV);
        TextView priceText = (TextView) row.findViewById(R.id.cart_price_TV);
        productNameText.setText(item.ProductName);
        // Quantity is put into the lists_cart_quantity string; Price is shown as it comes.
        quantityText.setText(context.getString(R.string.lists_cart_quantity, item.Quantity));
        priceText.setText(item.Price);
        return row;
    }
}
