/*
 * Checks which order statuses the new details screen lets the user pick. statuses() builds the
 * screen from a SelectedOrder JSON extra and renders every drop-down row of the status spinner. It
 * then checks that each row's text colour matches whether the adapter enables it, and encodes the
 * result as one letter per status.
 */
package com.talbedor.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.talbedor.AppTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class OrderDetailsActivityNewTest {

    Context context;

    @Before
    public void setUp() {
        AppTestSupport.startBackend();
        context = RuntimeEnvironment.getApplication();
    }

    /** "E" enabled and black, "g" disabled and grey, one letter per status of the list. */
    private String statuses(String selectedOrder) {
        Intent intent = new Intent(context, OrderDetailsActivityNew.class).putExtra("SelectedOrder", selectedOrder);
        OrderDetailsActivityNew activity = Robolectric.buildActivity(OrderDetailsActivityNew.class, intent).setup().get();
        SpinnerAdapter adapter = activity.statusSpinner.getAdapter();
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView row = (TextView) adapter.getDropDownView(i, null, activity.statusSpinner);
            // The cast needs the spinner's adapter to be an ArrayAdapter, whose isEnabled decides
            // which rows can be chosen.
            boolean enabled = ((android.widget.ArrayAdapter<?>) adapter).isEnabled(i);
            assertEquals(enabled ? Color.BLACK : Color.GRAY, row.getCurrentTextColor());
            shown.append(enabled ? "E" : "g");
        }
        return shown.toString();
    }

    @Test
    public void emptyCartBlocksConfirmProcessingAndDispatch() {
        // Without OrderItems, the second to fourth statuses are disabled ("EgggEE"); one item with
        // quantity 3 enables all six.
        assertEquals("EgggEE", statuses("{\"OrderId\":\"5002\"}"));
        assertEquals("EEEEEE", statuses("{\"OrderId\":\"5002\",\"OrderItems\":[{\"ProductId\":3,"
                + "\"ProductName\":\"Vitamin C 1000mg\",\"Quantity\":3,\"Price\":\"35000\"}]}"));
    }
}
