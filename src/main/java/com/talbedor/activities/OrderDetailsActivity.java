/*
 * Shows one order, passed in as JSON in the "SelectedOrder" intent extra, and lets the merchant
 * change its status. onCreate wires the views and the two tabs, then loadOrderDetails asks
 * GetOrderDetailsHelperPost for fresh data; whatever the outcome, showOrderDetails reads the
 * stored ActivityEntity, selects the current status and may fetch the prescription image.
 * saveOrderStatus writes the chosen status to the local database first and only then posts it,
 * together with a separate cancel-reason request when Cancelled is chosen. Static fields expose
 * the open order id, this instance and its tab layout, while isScreenVisible follows onResume and
 * onPause.
 */
package com.talbedor.activities;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.talbedor.ChatFiles.ChatFragment1;
import com.talbedor.Models.LoginCredentials;
import com.talbedor.R;
import com.talbedor.listeners.WebServiceResponseListener;
import com.talbedor.utils.ActivityEntity;
import com.talbedor.utils.MerchantDBHelper;
import com.talbedor.utils.UserActivityEntity;
import com.talbedor.webserviceHelpers.CancelOrderFeedbackPost;
import com.talbedor.webserviceHelpers.ConnectivityHelper;
import com.talbedor.webserviceHelpers.GetOrderDetailsHelperPost;
import com.talbedor.webserviceHelpers.GetPrescriptionFile;
import com.talbedor.webserviceHelpers.PersistBackendChanges;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * One order in two tabs: its details (with the status choice) and its chat (ChatFragment1).
 */
public class OrderDetailsActivity extends AppCompatActivity {

    // Read by BMNotificationIntentService to update the chat tab title of the open order.
    public static boolean isScreenVisible = false;
    /**
     * Id of the order on screen, taken from the SelectedOrder JSON in onCreate; being static, it
     * holds the id of the last order opened.
     */
    public static String orderId;
    /**
     * Set in both onCreate and onResume, so it points at the screen that most recently came to the
     * front.
     */
    public static OrderDetailsActivity orderDetailsActivity;
    /**
     * Static handle on this screen's tabs, set in onCreate; index 1 is always the chat tab.
     */
    public static TabLayout orderDetailsTabLayout;

    // Spinner positions: Pending, Confirmed, Processing, Dispatched, Delivered, Completed,
    // Cancelled, with their status ids and the Option flag (1..7) each status sets.
    private static final int[] STATUS_IDS = {10, 30, 40, 50, 60, 70, 80};
    /**
     * Index i here pairs with STATUS_IDS[i] and the spinner entry at i; for example Dispatched at
     * position 3 has id 50 and flag 7, so its Option7Value is the one set to 1. Both arrays must
     * keep the same length and order as the list built in fillStatusSpinner.
     */
    private static final int[] STATUS_OPTIONS = {1, 2, 3, 7, 6, 4, 5};
    /**
     * Index of Cancelled in the spinner and in both arrays; it decides when the reason field shows
     * and when the cancel feedback is sent.
     */
    private static final int CANCELLED_POSITION = 6;

    private static final String MyPREFERENCES = null;
    SharedPreferences app_preference = null;

    private Toolbar orderDetailsToolbar;
    /**
     * Created here and used only to call its helper methods (resources, stored activity,
     * notification counts).
     */
    private MerchantMainActivity mainActivity;
    LoginCredentials loginCredentials;
    /**
     * The order as passed in; it supplies the name, phone, status id and delivery fee whenever the
     * stored entity lacks them.
     */
    JSONObject selectedOrder;
    /**
     * Tab to open first: 0 for details, 1 for chat, from the "TabPosition" extra with 0 as the
     * default.
     */
    int tabPosition;

    View detailsLayout;
    View chatContainer;
    TextView customerNameText, phoneText, addressText, itemsText, totalText, noteText, prescriptionLabel;
    ImageView prescriptionImage;
    Spinner statusSpinner;
    EditText cancelReasonEdit;
    Button saveButton;
    /**
     * Kept in a field because the listener created inside loadPrescription reads its resp once the
     * reply arrives.
     */
    GetPrescriptionFile getPrescriptionFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All setup shares one try block; any exception, such as a missing extra or an order JSON
        // without OrderId, is only printed and leaves the screen partly built.
        try {
            mainActivity = new MerchantMainActivity();
            // Runs before setContentView so the layout is inflated with the resources it applies.
            mainActivity.updateResources(this);
            setContentView(R.layout.activity_order_details);
            // Assigned before any request starts, so static callers reach this instance from the
            // first reply onward.
            orderDetailsActivity = this;
            loginCredentials = LoginCredentials.getInstance(this);

            Intent intent = getIntent();
            // Parsing throws when the extra is absent or not valid JSON, which ends onCreate
            // through the catch below.
            selectedOrder = new JSONObject(intent.getStringExtra("SelectedOrder"));
            // getString throws JSONException when the order has no OrderId key.
            orderId = selectedOrder.getString("OrderId");
            tabPosition = intent.getIntExtra("TabPosition", 0);

            // PersistBackendChanges opens the home screen on this tab after a saved status.
            app_preference = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = app_preference.edit();
            editor.putInt("tabPos", intent.getIntExtra("TabPositionHomeScreen", 0));
            // commit writes synchronously, so the tab position is stored before a later save can
            // read it back.
            editor.commit();

            orderDetailsToolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(orderDetailsToolbar);
            // Safe to dereference here because setSupportActionBar has just installed the toolbar
            // as the action bar.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.details_order_title) + " " + orderId);

            detailsLayout = findViewById(R.id.order_details_scroll);
            chatContainer = findViewById(R.id.order_details_chat_container);
            customerNameText = (TextView) findViewById(R.id.details_customer_name);
            phoneText = (TextView) findViewById(R.id.details_phone);
            addressText = (TextView) findViewById(R.id.details_address);
            itemsText = (TextView) findViewById(R.id.details_items);
            totalText = (TextView) findViewById(R.id.details_total);
            noteText = (TextView) findViewById(R.id.details_note);
            prescriptionLabel = (TextView) findViewById(R.id.details_prescription_label);
            prescriptionImage = (ImageView) findViewById(R.id.details_prescription_image);
            statusSpinner = (Spinner) findViewById(R.id.details_status_spinner);
            cancelReasonEdit = (EditText) findViewById(R.id.details_cancel_reason);
            saveButton = (Button) findViewById(R.id.details_save_button);

            // Filled before the save listener exists, because saving reads the spinner's selected
            // position.
            fillStatusSpinner();
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveOrderStatus();
                }
            });

            orderDetailsTabLayout = (TabLayout) findViewById(R.id.order_details_tabs);
            orderDetailsTabLayout.addTab(orderDetailsTabLayout.newTab().setText(getString(R.string.details_tab_details)));
            orderDetailsTabLayout.addTab(orderDetailsTabLayout.newTab().setText(getString(R.string.details_tab_chat)));
            // The tab is selected before the listener is added, so no callback fires for it; a
            // TabPosition outside 0..1 makes getTabAt return null and select() throw into the
            // catch.
            orderDetailsTabLayout.getTabAt(tabPosition).select();
            orderDetailsTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    showTab(tab.getPosition());
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });
            // Applies the first tab by hand, so a screen opened on the chat tab creates its chat
            // fragment now.
            showTab(tabPosition);

            // Started last, so the views and listeners are ready when the reply callbacks run.
            loadOrderDetails();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // True only between onResume and onPause, that is while this screen is in the
            // foreground.
            isScreenVisible = true;
            orderDetailsActivity = this;
            // Recomputes the chat tab title from this order's unread count, treating the chat as
            // visible when tab 1 is selected; if onCreate failed before mainActivity was set, this
            // throws and is only printed.
            changeTitle(this, mainActivity.GetChatActivityMessageNotification(this, orderId), orderDetailsTabLayout,
                    orderDetailsTabLayout.getSelectedTabPosition() == 1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isScreenVisible = false;
    }

    /**
     * Sets the chat tab's title: "Chat (2)" for two unread messages, plain "Chat" for none or
     * while the chat itself is shown.
     */
    public void changeTitle(Context context, int unreadChatCount, TabLayout tabLayout, boolean isChatVisible) {
        try {
            // Tab 1 is the chat tab added in onCreate; a null layout or missing tab throws and is
            // caught below.
            TabLayout.Tab chatTab = tabLayout.getTabAt(1);
            // Any nonzero count is appended only while the details tab is shown, so opening the
            // chat always resets the title to the plain label.
            if (isChatVisible || unreadChatCount == 0)
                chatTab.setText(context.getString(R.string.details_tab_chat));
            else
                chatTab.setText(context.getString(R.string.details_tab_chat) + " (" + unreadChatCount + ")");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Tab 1 puts a ChatFragment1 for this order in the container; tab 0 removes it again, so the
     * chat counts as visible only while its tab is chosen.
     */
    private void showTab(int position) {
        try {
            // Each time the chat tab is chosen a new ChatFragment1 is built and replace drops any
            // earlier one, so the chat starts fresh with this order's id in its "OrderId"
            // argument.
            if (position == 1) {
                detailsLayout.setVisibility(View.GONE);
                chatContainer.setVisibility(View.VISIBLE);
                ChatFragment1 chatFragment = new ChatFragment1();
                Bundle arguments = new Bundle();
                arguments.putString("OrderId", orderId);
                chatFragment.setArguments(arguments);
                // commit schedules the transaction, so the fragment attaches on a later pass of
                // the main thread rather than immediately.
                getSupportFragmentManager().beginTransaction().replace(R.id.order_details_chat_container, chatFragment).commit();
            } else {
                chatContainer.setVisibility(View.GONE);
                detailsLayout.setVisibility(View.VISIBLE);
                // findFragmentById returns null when the chat was never opened, in which case
                // nothing is removed.
                Fragment chatFragment = getSupportFragmentManager().findFragmentById(R.id.order_details_chat_container);
                if (chatFragment != null)
                    getSupportFragmentManager().beginTransaction().remove(chatFragment).commit();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void fillStatusSpinner() {
        try {
            // Entries are added in the same order as STATUS_IDS and STATUS_OPTIONS; the spinner
            // position is the index used everywhere else.
            ArrayList<String> availableStatus = new ArrayList<>();
            availableStatus.add(getString(R.string.PendingspinnerStaus));
            availableStatus.add(getString(R.string.ConfirmspinnerStaus));
            availableStatus.add(getString(R.string.ProcessingspinnerStaus));
            availableStatus.add(getString(R.string.DispatchspinnerStaus));
            availableStatus.add(getString(R.string.DeliveredspinnerStaus));
            availableStatus.add(getString(R.string.CompletedspinnerStaus));
            availableStatus.add(getString(R.string.CancelledspinnerStaus));

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item_new, availableStatus);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            statusSpinner.setAdapter(dataAdapter);

            // A cancel asks for its reason.
            statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    // Only the visibility changes; any typed reason is kept, and saveOrderStatus
                    // reads it only for the Cancelled position.
                    if (position == CANCELLED_POSITION)
                        cancelReasonEdit.setVisibility(View.VISIBLE);
                    else
                        cancelReasonEdit.setVisibility(View.GONE);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void loadOrderDetails() {
        try {
            // Hashtable rejects null values, so a null pharmacy id or salt throws
            // NullPointerException here and the request is never sent.
            Hashtable<String, Object> hsDetails = new Hashtable<String, Object>();
            hsDetails.put("OrderId", orderId);
            hsDetails.put("StoreId", loginCredentials.getPharmacyId());
            hsDetails.put("PasswordSalt", loginCredentials.getPasswordSalt());
            // "APIFor" names the server operation; every request built in this class carries it.
            hsDetails.put("APIFor", "GetOrderDetails");
            Gson gson = new Gson();

            // The helper stores the reply (and clears the order's stored notifications); the screen
            // then shows the stored details. Without a reply the stored details are shown.
            GetOrderDetailsHelperPost orderDetailsHelper = new GetOrderDetailsHelperPost(new WebServiceResponseListener() {
                @Override
                public void preExecute() {
                }

                @Override
                public void positiveResponse() {
                    // Details are shown before the notification check, and that check runs only
                    // after a successful reply, once the helper has handled this order's stored
                    // notifications.
                    showOrderDetails();
                    clearPostedNotification();
                }

                @Override
                public void unpublished() {
                }

                @Override
                public void jsonParsingError() {
                }

                @Override
                public void connectionFailed() {
                    // Both failure callbacks still show whatever details are stored; they differ
                    // only in the toast text.
                    Toast.makeText(OrderDetailsActivity.this, getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
                    showOrderDetails();
                }

                @Override
                public void noConnectivity() {
                    Toast.makeText(OrderDetailsActivity.this, getString(R.string.details_load_failed), Toast.LENGTH_SHORT).show();
                    showOrderDetails();
                }
            }, this);
            // The body is the Gson JSON of the map; the results arrive through the listener above.
            orderDetailsHelper.load(gson.toJson(hsDetails));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void showOrderDetails() {
        try {
            // Reads the stored entity for this order; after a failed request this is whatever the
            // database already held, and a null entity would throw on the next line.
            ActivityEntity activityEntity = mainActivity.getActivityAndOwnerName(this, orderId);
            // Only name and phone fall back to the intent JSON; optString gives an empty string
            // when the key is absent.
            if (activityEntity.CustomerName != null)
                customerNameText.setText(activityEntity.CustomerName);
            else
                customerNameText.setText(selectedOrder.optString("CustomerName"));
            if (activityEntity.CustomerPhoneNumber != null)
                phoneText.setText(activityEntity.CustomerPhoneNumber);
            else
                phoneText.setText(selectedOrder.optString("CustomerPhoneNumber"));
            // Address, items, total and note have no fallback, so a missing value simply leaves
            // that view empty.
            addressText.setText(activityEntity.TotalAddress);
            itemsText.setText(activityEntity.OrderItemString);
            totalText.setText(activityEntity.OrdeTotal);
            noteText.setText(activityEntity.Note);
            // Selecting the position also runs onItemSelected, so a cancelled order shows the
            // reason field.
            statusSpinner.setSelection(getCurrentStatusPosition(activityEntity));

            // Fetched only when the stored entity marks a prescription; every call of
            // showOrderDetails starts a new request.
            if (activityEntity.HasPrescription)
                loadPrescription();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The posted order notification lists every stored notification; it goes once none is left.
     */
    private void clearPostedNotification() {
        try {
            // While any stored notification remains, including ones for other orders, the posted
            // notification stays.
            if (mainActivity.getAllNotificationMessages(this).size() == 0) {
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // The id passed to cancel must match the id under which the order notification was
                // posted.
                notificationManager.cancel(12);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The spinner position of the order's status: the stored Option flag, else the OrderStatusId
     * of the order that was passed in (20 counts as pending).
     */
    private int getCurrentStatusPosition(ActivityEntity activityEntity) {
        // options[k] holds flag k+1, which is why each STATUS_OPTIONS value is reduced by 1 before
        // indexing.
        int[] options = {activityEntity.Option1Value, activityEntity.Option2Value, activityEntity.Option3Value,
                activityEntity.Option4Value, activityEntity.Option5Value, activityEntity.Option6Value, activityEntity.Option7Value};
        // Scans in spinner order and returns the first flag set; for example Option7Value 1
        // matches STATUS_OPTIONS[3] = 7 and gives position 3 (Dispatched). If several flags are
        // set, the earliest position wins.
        for (int i = 0; i < STATUS_OPTIONS.length; i++) {
            if (options[STATUS_OPTIONS[i] - 1] == 1)
                return i;
        }
        // Compared as text, so a numeric or string OrderStatusId both match; for example 60 gives
        // position 4 (Delivered).
        String statusId = selectedOrder.optString("OrderStatusId", "");
        for (int i = 0; i < STATUS_IDS.length; i++) {
            if (statusId.equalsIgnoreCase(String.valueOf(STATUS_IDS[i])))
                return i;
        }
        // A missing or unknown status id falls back to position 0.
        return 0;
    }

    private void loadPrescription() {
        try {
            Hashtable<String, Object> hsDetails = new Hashtable<String, Object>();
            hsDetails.put("OrderId", orderId);
            hsDetails.put("APIFor", "GetPrescription");
            Gson gson = new Gson();

            getPrescriptionFile = new GetPrescriptionFile(new WebServiceResponseListener() {
                @Override
                public void preExecute() {
                }

                @Override
                public void positiveResponse() {
                    // Reads resp through the field rather than a local, because the listener is
                    // created before getPrescriptionFile is assigned.
                    showPrescription(getPrescriptionFile.resp);
                }

                @Override
                public void unpublished() {
                }

                @Override
                public void jsonParsingError() {
                }

                @Override
                public void connectionFailed() {
                    Toast.makeText(OrderDetailsActivity.this, getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
                }

                // No toast here, so without connectivity the prescription stays hidden with no
                // message.
                @Override
                public void noConnectivity() {
                }
            }, this);
            getPrescriptionFile.load(gson.toJson(hsDetails), true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The reply is the image in base64 (a JSON string's quotes are dropped).
     */
    private void showPrescription(String response) {
        try {
            // The reply is trimmed and its quotes dropped before decoding; malformed base64 or a
            // null reply throws and ends in the decoding toast below.
            byte[] imageBytes = Base64.decode(response.trim().replace("\"", ""), Base64.DEFAULT);
            // decodeByteArray returns null when the bytes are not a supported image format.
            Bitmap prescription = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
            if (prescription != null) {
                prescriptionImage.setImageBitmap(prescription);
                prescriptionLabel.setVisibility(View.VISIBLE);
                prescriptionImage.setVisibility(View.VISIBLE);
            } else {
                Toast.makeText(this, getString(R.string.image_decoding), Toast.LENGTH_SHORT).show();
            }
        } catch (OutOfMemoryError error) {
            Toast.makeText(this, getString(R.string.memory_low), Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(this, getString(R.string.image_decoding), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stores the chosen status as a local edit and moves the home-screen row to its tab, then sends
     * it. Without a connection the edit stays marked and NetworkChangeReceiver sends it later.
     */
    private void saveOrderStatus() {
        try {
            int position = statusSpinner.getSelectedItemPosition();
            // Trimmed, so a reason of only spaces counts as empty and blocks a cancel.
            String cancelReason = cancelReasonEdit.getText().toString().trim();
            if (position == CANCELLED_POSITION && cancelReason.equalsIgnoreCase("")) {
                Toast.makeText(this, getString(R.string.details_cancel_reason_required), Toast.LENGTH_SHORT).show();
                return;
            }
            // Id and flag come from the same index; for example Completed at position 5 gives id
            // 70 and flag 4.
            int statusId = STATUS_IDS[position];
            int option = STATUS_OPTIONS[position];

            ActivityEntity activityEntity = mainActivity.getActivityAndOwnerName(this, orderId);
            activityEntity.OrderId = orderId;
            // Exactly one of the seven flags becomes 1 and the rest 0, so the stored entity
            // carries a single status.
            activityEntity.Option1Value = option == 1 ? 1 : 0;
            activityEntity.Option2Value = option == 2 ? 1 : 0;
            activityEntity.Option3Value = option == 3 ? 1 : 0;
            activityEntity.Option4Value = option == 4 ? 1 : 0;
            activityEntity.Option5Value = option == 5 ? 1 : 0;
            activityEntity.Option6Value = option == 6 ? 1 : 0;
            activityEntity.Option7Value = option == 7 ? 1 : 0;
            // All seven flags are marked updated, including those cleared to 0, so the whole
            // status change stays pending locally until it is sent successfully.
            activityEntity.IsOption1ValueUpdated = true;
            activityEntity.IsOption2ValueUpdated = true;
            activityEntity.IsOption3ValueUpdated = true;
            activityEntity.IsOption4ValueUpdated = true;
            activityEntity.IsOption5ValueUpdated = true;
            activityEntity.IsOption6ValueUpdated = true;
            activityEntity.IsOption7ValueUpdated = true;
            // Written before any network call, so the choice survives a failed or skipped request.
            mainActivity.addUpdateActivityDetailsDB(this, activityEntity, false);

            // A second record carrying the numeric status id as text along with the same flags,
            // handed to updateOrderStatus.
            UserActivityEntity userActivityEntity = new UserActivityEntity();
            userActivityEntity.OrderId = orderId;
            userActivityEntity.OrderStatusId = String.valueOf(statusId);
            userActivityEntity.Option1Value = activityEntity.Option1Value;
            userActivityEntity.Option2Value = activityEntity.Option2Value;
            userActivityEntity.Option3Value = activityEntity.Option3Value;
            userActivityEntity.Option4Value = activityEntity.Option4Value;
            userActivityEntity.Option5Value = activityEntity.Option5Value;
            userActivityEntity.Option6Value = activityEntity.Option6Value;
            userActivityEntity.Option7Value = activityEntity.Option7Value;
            MerchantDBHelper dbHelper = new MerchantDBHelper(this, null, null, 0);
            dbHelper.updateOrderStatus(this, userActivityEntity);

            Gson gson = new Gson();
            // Connectivity is checked once; only the send depends on it, since both local writes
            // above have already happened.
            if (new ConnectivityHelper(this).isConnected()) {
                // HashMap rather than Hashtable: an order without a delivery fee leaves it out.
                HashMap<String, Object> hsDetails = new HashMap<String, Object>();
                hsDetails.put("StoreId", loginCredentials.getPharmacyId());
                hsDetails.put("PasswordSalt", loginCredentials.getPasswordSalt());
                hsDetails.put("OrderId", orderId);
                // ActivityId carries the order id as well.
                hsDetails.put("ActivityId", orderId);
                hsDetails.put("OrderStatusId", statusId);
                // Prefers the stored fee, else the intent's; optString with a null fallback yields
                // null when the key is absent.
                hsDetails.put("DeliveryFee", activityEntity.DeliveryFee != null ? activityEntity.DeliveryFee : selectedOrder.optString("DeliveryFee", null));
                hsDetails.put("APIFor", "UpdateOrder");
                // On "Success" it clears the dirty bits and opens MyOrdersActivity on tabPos.
                new PersistBackendChanges(this, orderId).callHTTP(gson.toJson(hsDetails), orderId, false, null, null, false);
            } else {
                Toast.makeText(this, getString(R.string.details_saved_offline), Toast.LENGTH_LONG).show();
            }

            // The cancel feedback is a separate request, sent whether or not the status update was
            // sent or succeeded.
            if (position == CANCELLED_POSITION) {
                Hashtable<String, Object> feedback = new Hashtable<String, Object>();
                feedback.put("OrderId", orderId);
                feedback.put("StoreId", loginCredentials.getPharmacyId());
                feedback.put("PasswordSalt", loginCredentials.getPasswordSalt());
                // Always non-empty here, since the early return above blocks a cancel without a
                // reason.
                feedback.put("Reason", cancelReason);
                feedback.put("APIFor", "CancelFeedback");
                new CancelOrderFeedbackPost(this).load(gson.toJson(feedback));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Other menu items fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
