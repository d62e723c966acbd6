/*
 * Supplies the drawer's nine text rows to a list view. The constructor resolves every title once
 * from ROW_TITLES. getView fills a recycled or newly inflated row with the title at its position,
 * and item ids equal positions. The array order is the click order, so moving an entry changes
 * which action a row triggers.
 */
package com.talbedor.NewUI;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talbedor.R;

/**
 * The rows of the navigation drawer under its header. The header is list position 0, so these
 * rows are positions 1 to 9 in MyOrdersActivity's DrawerItemClickListener: My orders, Profile,
 * Reports, Archives, Chat, Suggested products, MoCehat, Settings, Logout. The texts are read when
 * the adapter is built, so a new adapter follows a language change.
 */
public class DrawerMediaAdapter extends BaseAdapter {

    /**
     * The order here fixes the row positions, and getCount grows with every entry added.
     */
    private static final int[] ROW_TITLES = {
            R.string.drawer_my_orders,
            R.string.drawer_profile,
            R.string.drawer_reports,
            R.string.drawer_archives,
            R.string.drawer_chat,
            R.string.drawer_suggested_products,
            R.string.drawer_mocehat,
            R.string.drawer_settings,
            R.string.drawer_logout
    };

    private final Context context;
    private final String[] titles;

    public DrawerMediaAdapter(Context context) {
        this.context = context;
        titles = new String[ROW_TITLES.length];
        for (int i = 0; i < ROW_TITLES.length; i++) {
            titles[i] = context.getString(ROW_TITLES[i]);
        }
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public String getItem(int position) {
        return titles[position];
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions within this adapter and start at 0, even though the header shifts list
        // positions by one.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // Reuses the recycled row when the list offers one and inflates only otherwise; the title
        // is set every time because a reused row still shows its old text.
        if (row == null) {
            row = LayoutInflater.from(context).inflate(R.layout.drawer_row_item, parent, false);
        }
        TextView titleText = (TextView) row.findViewById(R.id.drawer_row_title);
        titleText.setText(titles[position]);
        return row;
    }
}
