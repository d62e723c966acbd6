/*
 * Gathers the app's local-data operations in one class that other screens create directly. Each
 * store method opens its own MerchantDBHelper, runs its queries or writes, and closes the helper
 * in finally, so no connection outlives a call; errors are printed and swallowed. Orders live in
 * TABLE_ORDERS with seven Option flag columns and a RemoveOrder archive mark. Order details and
 * chat messages are kept as Gson JSON with a persistence mark: PersistBackEndChanges reads the
 * mark, and ClearDirtyBitsFromDB and ClearMessagesDirtyBitsFromDB reset it. The language is stored
 * in preferences and applied per context, and snackbars are shown on MyOrdersActivity's current
 * instance.
 */
package com.talbedor.activities;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talbedor.Models.LoginCredentials;
import com.talbedor.R;
import com.talbedor.utils.ActivityEntity;
import com.talbedor.utils.AttatchmentsEntity;
import com.talbedor.utils.ChatMessageEntity;
import com.talbedor.utils.MerchantDBHelper;
import com.talbedor.utils.NotificationEntity;
import com.talbedor.utils.UserActivityEntity;
import com.talbedor.webserviceHelpers.ConnectivityHelper;
import com.talbedor.webserviceHelpers.PersistBackendChanges;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Holder of the app's shared helpers: language, connectivity, the pharmacy icon, logout, and every
 * read and write of the local store (MerchantDBHelper). It is created with new and never started;
 * runOnUiThread posts to the thread that created it (the main thread).
 */
public class MerchantMainActivity extends AppCompatActivity {

    private static final String MyPREFERENCES = null;
    /**
     * The file name that getAttachementName looks for in the app's files directory.
     */
    private static final String PROFILE_PICTURE_FILE = "ProfilePicture.jpg";
    /**
     * 24 hours in milliseconds: 24*60*60*1000 = 86400000.
     */
    private static final long ACTIVE_ORDER_PERIOD = 24L * 60L * 60L * 1000L;

    /**
     * One Gson serves every JSON column, so what is written and what is read back use the same
     * settings.
     */
    Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    /**
     * Applies the saved "Language" ("in" or "en"; English when unset) to the context's resources.
     */
    public void updateResources(Context context) {
        try {
            SharedPreferences app_preference = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
            String language = app_preference.getString("Language", "en");
            Locale locale = new Locale(language);
            // Changes the default locale of the whole process, not just of this context.
            Locale.setDefault(locale);
            Resources resources = context.getResources();
            Configuration configuration = resources.getConfiguration();
            configuration.locale = locale;
            // updateConfiguration changes the resources in place; views already inflated keep
            // their text until they are recreated.
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void saveLanguageToSharePref(Context context, String languageName) {
        try {
            SharedPreferences app_preference = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = app_preference.edit();
            // Only an exact match with that language's display string picks "in"; any other name,
            // or null, stores "en".
            if (languageName != null && languageName.equals(context.getString(R.string.bahasaIndonesia))) {
                editor.putString("Language", "in");
            } else {
                editor.putString("Language", "en");
            }
            editor.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public boolean isInternetConnected(Context context) {
        return new ConnectivityHelper(context).isConnected();
    }

    /**
     * Never null. PictureId is the URI of the icon file UploadIconActivity saved, null when there
     * is none.
     */
    public AttatchmentsEntity getAttachementName(Context context, String pharmacyId) {
        AttatchmentsEntity attatchmentsEntity = new AttatchmentsEntity();
        try {
            // Looks only in the app's private files directory; when the file is missing, every
            // field of the entity stays unset.
            File iconFile = new File(context.getFilesDir(), PROFILE_PICTURE_FILE);
            if (iconFile.exists()) {
                attatchmentsEntity.AttatchmentsName = PROFILE_PICTURE_FILE;
                attatchmentsEntity.FilePath = iconFile.getAbsolutePath();
                // A file: URI string as Uri.fromFile builds it.
                attatchmentsEntity.PictureId = Uri.fromFile(iconFile).toString();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return attatchmentsEntity;
    }

    /**
     * The callers pass nulls: every stored notification message and every posted notification
     * is removed.
     */
    public void removeNotification(String activityGuid, String senderId, Context context) {
        MerchantDBHelper dbHelper = new MerchantDBHelper(context, null, null, 0);
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // A null where clause deletes every row.
            db.delete(MerchantDBHelper.TABLE_NOTIFICATIONS, null, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            dbHelper.close();
        }
        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Cancels every notification this app posted, not only chat ones.
            notificationManager.cancelAll();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void logout(Activity activity) {
        try {
            // Data is cleared before the login screen starts, so that screen never sees the old
            // credentials.
            clearLocalData(activity);
            Intent intent = new Intent(activity, TwitterLoginActivity.class);
            // NEW_TASK together with CLEAR_TASK drops every activity of the task, so back cannot
            // return to signed-in screens.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
            activity.finish();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void Unpublish(Context context) {
        // Clears the same data as logout but starts no screen.
        clearLocalData(context);
    }

    private void clearLocalData(Context context) {
        // Credentials are cleared first; if deleting from the tables later fails, the preferences
        // stay wiped.
        LoginCredentials.getInstance(context).clear();
        MerchantDBHelper dbHelper = new MerchantDBHelper(context, null, null, 0);
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.delete(MerchantDBHelper.TABLE_ORDERS, null, null);
            db.delete(MerchantDBHelper.TABLE_ORDER_DETAILS, null, null);
            db.delete(MerchantDBHelper.TABLE_CHAT_MESSAGES, null, null);
            db.delete(MerchantDBHelper.TABLE_NOTIFICATIONS, null, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            dbHelper.close();
        }
    }

    /**
     * Inserts the order, or replaces the stored row of the same OrderId.
     */
    public void addUpdateHomeScreenActivityDB(Context context, UserActivityEntity userActivityEntity) {
        MerchantDBHelper dbHelper = new MerchantDBHelper(context, null, null, 0);
        try {
            ContentValues values = new ContentValues();
            values.put("OrderId", userActivityEntity.OrderId);
            values.put("CustomerName", userActivityEntity.CustomerName);
            values.put("CustomerPhoneNumber", userActivityEntity.CustomerPhoneNumber);
            values.put("OrderStatusId", userActivityEntity.OrderStatusId);
            values.put("DeliveryFee", userActivityEntity.DeliveryFee);
            values.put("CreatedOn", userActivityEntity.CreatedOn);
            values.put("LastActivityTimestamp", userActivityEntity.LastActivityTimestamp);
            values.put("CurrentTimeStamp", userActivityEntity.CurrentTimeStamp);
            values.put("Option1Value", userActivityEntity.Option1Value);
            values.put("Option2Value", userActivityEntity.Option2Value);
            values.put("Option3Value", userActivityEntity.Option3Value);
            values.put("Option4Value", userActivityEntity.Option4Value);
            values.put("Option5Value", userActivityEntity.Option5Value);
            values.put("Option6Value", userActivityEntity.Option6Value);
            values.put("Option7Value", userActivityEntity.Option7Value);
            // The boolean is stored as 1 or 0, and getOrders reads it back with == 1.
            values.put("RemoveOrder", userActivityEntity.RemoveOrder ? 1 : 0);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // Replace deletes the conflicting row and inserts a new one, so columns not put here
            // reset to their defaults.
            db.insertWithOnConflict(MerchantDBHelper.TABLE_ORDERS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            dbHelper.close();
        }
    }

    /**
     * Only the phone column changes; updateOrder gets the order id and this one value.
     */
    public void updateCustomerPhoneNumber(Context context, UserActivityEntity userActivityEntity) {
        ContentValues values = new ContentValues();
        values.put("CustomerPhoneNumber", userActivityEntity.CustomerPhoneNumber);
        new MerchantDBHelper(context, null, null, 0).updateOrder(userActivityEntity.OrderId, values);
    }

    /**
     * Inserts or replaces the order's details. A local edit (fromServer false) is marked
     * IsActivityPersistanceRequired until ClearDirtyBitsFromDB; server data is stored unmarked.
     */
    public void addUpdateActivityDetailsDB(Context context, ActivityEntity activityEntity, boolean fromServer) {
        MerchantDBHelper dbHelper = new MerchantDBHelper(context, null, null, 0);
        try {
            // The entity's own flag is set as well, so the JSON stored below agrees with the
            // column.
            activityEntity.IsActivityPersistanceRequired = !fromServer;
            ContentValues values = new ContentValues();
            values.put("OrderId", activityEntity.OrderId);
            // PersistBackEndChanges queries this column copy of the mark; the JSON copy travels
            // with the entity.
            values.put("IsActivityPersistanceRequired", fromServer ? 0 : 1);
            values.put("ActivityJson", gson.toJson(activityEntity));
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.insertWithOnConflict(MerchantDBHelper.TABLE_ORDER_DETAILS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            dbHelper.close();
        }
    }

    /**
     * Works on one order only; the marks of other orders stay set.
     */
    public void ClearDirtyBitsFromDB(Context context, String orderId) {
        MerchantDBHelper dbHelper = new MerchantDBHelper(context, null, null, 0);
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            cursor = db.query(MerchantDBHelper.TABLE_ORDER_DETAILS, new String[]{"ActivityJson"},
                    "OrderId = ?", new String[]{orderId}, null, null, null);
            // Without stored details there is nothing to clear, and the call does nothing.
            if (cursor.moveToFirst()) {
                ActivityEntity activityEntity = gson.fromJson(cursor.getString(0), ActivityEntity.class);
                // The JSON flag and the column are reset together, so the two copies stay equal.
                activityEntity.IsActivityPersistanceRequired = false;
                ContentValues values = new ContentValues();
                values.put("IsActivityPersistanceRequired", 0);
                values.put("ActivityJson", gson.toJson(activityEntity));
                db.update(MerchantDBHelper.TABLE_ORDER_DETAILS, values, "OrderId = ?", new String[]{orderId});
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            dbHelper.close();
        }
    }

    /**
     * Stores a message this pharmacy sent, marked IsPresistanceRequired until
     * ClearMessagesDirtyBitsFromDB. A message whose Id is already stored in that chat is updated;
     * a message the server has just given its Id replaces its marked copy (same body and times).
     */
    public void addChatMessageToDB(Context context, ChatMessageEntity chatMessageEntity) {
        saveChatMessage(context, chatMessageEntity, true);
    }

    /**
     * Stores a received message (not marked).
     */
    public void addsendermessaget(Context context, ChatMessageEntity chatMessageEntity) {
        saveChatMessage(context, chatMessageEntity, false);
    }

    /**
     * Shared body of the two public savers; the boolean decides both the mark and whether the
     * lookup for an unsent copy runs.
     */
    private void saveChatMessage(Context context, ChatMessageEntity chatMessageEntity, boolean persistanceRequired) {
        MerchantDBHelper dbHelper = new MerchantDBHelper(context, null, null, 0);
        try {
            // Overrides whatever flag the caller set, so the mark always follows which public
            // method was used.
            chatMessageEntity.IsPresistanceRequired = persistanceRequired;
            ContentValues values = new ContentValues();
            values.put("Id", chatMessageEntity.Id);
            values.put("ActivityGuid", chatMessageEntity.ActivityGuid);
            values.put("IsPresistanceRequired", persistanceRequired ? 1 : 0);
            values.put("MessageJson", gson.toJson(chatMessageEntity));
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // -1 means no existing row was found; it stays -1 unless one of the two lookups below
            // finds one.
            long rowId = -1;
            // Id 0 is a message the server has not numbered yet, so it cannot be matched by Id.
            if (chatMessageEntity.Id != 0 && chatMessageEntity.ActivityGuid != null) {
                Cursor cursor = db.query(MerchantDBHelper.TABLE_CHAT_MESSAGES, new String[]{"RowId"},
                        "Id = ? AND ActivityGuid = ?",
                        new String[]{String.valueOf(chatMessageEntity.Id), chatMessageEntity.ActivityGuid},
                        null, null, null);
                if (cursor.moveToFirst())
                    rowId = cursor.getLong(0);
                cursor.close();
            }
            // Runs only for own messages: the oldest marked row with Id 0 whose body and times are
            // equal is taken. For example, with two unsent "ok" messages with the same times, the
            // first in RowId order is updated and the second stays.
            if (rowId == -1 && persistanceRequired && chatMessageEntity.ActivityGuid != null) {
                Cursor cursor = db.query(MerchantDBHelper.TABLE_CHAT_MESSAGES, new String[]{"RowId", "MessageJson"},
                        "ActivityGuid = ? AND IsPresistanceRequired = ? AND Id = ?",
                        new String[]{chatMessageEntity.ActivityGuid, "1", "0"}, null, null, "RowId ASC");
                while (rowId == -1 && cursor.moveToNext()) {
                    ChatMessageEntity stored = gson.fromJson(cursor.getString(1), ChatMessageEntity.class);
                    // TextUtils.equals treats two nulls as equal, so messages without a
                    // MessageTime still match on the other fields.
                    if (TextUtils.equals(stored.MessageBody, chatMessageEntity.MessageBody)
                            && TextUtils.equals(stored.CreatedOnUtc, chatMessageEntity.CreatedOnUtc)
                            && TextUtils.equals(stored.MessageTime, chatMessageEntity.MessageTime)) {
                        rowId = cursor.getLong(0);
                    }
                }
                cursor.close();
            }
            if (rowId != -1) {
                // Updating keeps the RowId, so the message keeps its place in the oldest-first
                // order that getChatMessages returns.
                db.update(MerchantDBHelper.TABLE_CHAT_MESSAGES, values, "RowId = ?", new String[]{String.valueOf(rowId)});
            } else {
                // A received message whose Id is already stored in its chat was updated above, so
                // repeated pushes do not duplicate it; a received message with Id 0 is always
                // inserted.
                db.insert(MerchantDBHelper.TABLE_CHAT_MESSAGES, null, values);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            dbHelper.close();
        }
    }

    public void ClearMessagesDirtyBitsFromDB(Context context, String activityGuid) {
        MerchantDBHelper dbHelper = new MerchantDBHelper(context, null, null, 0);
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            cursor = db.query(MerchantDBHelper.TABLE_CHAT_MESSAGES, new String[]{"RowId", "MessageJson"},
                    "ActivityGuid = ? AND IsPresistanceRequired = ?", new String[]{activityGuid, "1"}, null, null, null);
            // Every marked message of the chat is cleared, not only the one just confirmed.
            while (cursor.moveToNext()) {
                ChatMessageEntity chatMessageEntity = gson.fromJson(cursor.getString(1), ChatMessageEntity.class);
                chatMessageEntity.IsPresistanceRequired = false;
                ContentValues values = new ContentValues();
                values.put("IsPresistanceRequired", 0);
                values.put("MessageJson", gson.toJson(chatMessageEntity));
                // Rows are addressed by RowId because unsent messages all share Id 0.
                db.update(MerchantDBHelper.TABLE_CHAT_MESSAGES, values, "RowId = ?", new String[]{String.valueOf(cursor.getLong(0))});
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            dbHelper.close();
        }
    }

    /**
     * That chat's messages, oldest first.
     */
    public ArrayList<ChatMessageEntity> getChatMessages(Context context, String activityGuid) {
        ArrayList<ChatMessageEntity> messages = new ArrayList<ChatMessageEntity>();
        MerchantDBHelper dbHelper = new MerchantDBHelper(context, null, null, 0);
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // Ordered by RowId, which is insertion order, not by CreatedOnUtc.
            cursor = db.query(MerchantDBHelper.TABLE_CHAT_MESSAGES, new String[]{"MessageJson"},
                    "ActivityGuid = ?", new String[]{activityGuid}, null, null, "RowId ASC");
            while (cursor.moveToNext()) {
                messages.add(gson.fromJson(cursor.getString(0), ChatMessageEntity.class));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            dbHelper.close();
        }
        return messages;
    }

    /**
     * The stored details of the order, never null. Without stored details, the order's row of
     * the home screen gives its id, customer name and phone.
     */
    public ActivityEntity getActivityAndOwnerName(Context context, String orderId) {
        ActivityEntity activityEntity = null;
        MerchantDBHelper dbHelper = new MerchantDBHelper(context, null, null, 0);
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // The details JSON is tried first because it is complete; the home-screen row fills
            // only the id, name and phone.
            cursor = db.query(MerchantDBHelper.TABLE_ORDER_DETAILS, new String[]{"ActivityJson"},
                    "OrderId = ?", new String[]{orderId}, null, null, null);
            if (cursor.moveToFirst()) {
                activityEntity = gson.fromJson(cursor.getString(0), ActivityEntity.class);
            }
            // The first cursor is closed before the variable is reused; the finally block then
            // closes whichever cursor the variable holds last.
            cursor.close();
            if (activityEntity == null) {
                cursor = db.query(MerchantDBHelper.TABLE_ORDERS, new String[]{"OrderId", "CustomerName", "CustomerPhoneNumber"},
                        "OrderId = ?", new String[]{orderId}, null, null, null);
                if (cursor.moveToFirst()) {
                    activityEntity = new ActivityEntity();
                    activityEntity.OrderId = cursor.getString(0);
                    activityEntity.CustomerName = cursor.getString(1);
                    activityEntity.CustomerPhoneNumber = cursor.getString(2);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            dbHelper.close();
        }
        // A store error and a missing order both end here, so callers get a fresh ActivityEntity.
        if (activityEntity == null)
            activityEntity = new ActivityEntity();
        return activityEntity;
    }

    /**
     * Non-archived orders of the first true flag (pending, confirm, transit, complete, cancelled,
     * delivered, dispatched). With no flag, every order; a searchText keeps the orders whose id or
     * customer name contains it, ignoring case.
     */
    public ArrayList<UserActivityEntity> getHomeScreenActivties(Context context, String pharmacyId, String searchText,
                                                                 boolean pending, boolean confirm, boolean transit, boolean complete,
                                                                 boolean cancelled, boolean delivered, boolean dispatched) {
        // Only the first true flag is used; for example, pending and transit both true filter on
        // the pending column alone.
        String column = optionColumn(pending, confirm, transit, complete, cancelled, delivered, dispatched);
        // With no flag the query has no condition, so archived orders are included too.
        if (column == null)
            return getOrders(context, null, null, searchText);
        // The flag column must be 1 and RemoveOrder 0, which means active orders of that status.
        return getOrders(context, column + " = ? AND RemoveOrder = ?", new String[]{"1", "0"}, searchText);
    }

    /**
     * Archived orders of the first true flag (every archived order when no flag is set).
     */
    public ArrayList<UserActivityEntity> getArchivedActivties(Context context, String pharmacyId, String searchText,
                                                               boolean pending, boolean confirm, boolean transit, boolean complete,
                                                               boolean cancelled, boolean delivered, boolean dispatched) {
        String column = optionColumn(pending, confirm, transit, complete, cancelled, delivered, dispatched);
        if (column == null)
            return getOrders(context, "RemoveOrder = ?", new String[]{"1"}, searchText);
        return getOrders(context, column + " = ? AND RemoveOrder = ?", new String[]{"1", "1"}, searchText);
    }

    /**
     * The archived complete or cancelled orders.
     */
    public ArrayList<UserActivityEntity> loadMoreActivities(Context context, String pharmacyId, boolean complete, boolean cancelled) {
        // complete and cancelled go into their flag places. If both are true only complete is
        // used; if neither is true, every archived order comes back.
        return getArchivedActivties(context, pharmacyId, null, false, false, false, complete, cancelled, false, false);
    }

    private String optionColumn(boolean pending, boolean confirm, boolean transit, boolean complete,
                                boolean cancelled, boolean delivered, boolean dispatched) {
        // This array order must match MerchantDBHelper.OPTION_COLUMNS: index 0, pending, maps to
        // its first column, and so on.
        boolean[] flags = new boolean[]{pending, confirm, transit, complete, cancelled, delivered, dispatched};
        for (int i = 0; i < flags.length; i++) {
            if (flags[i])
                return MerchantDBHelper.OPTION_COLUMNS.get(i);
        }
        return null;
    }

    /**
     * Shared reader of the order lists; the selection and its args go straight to the query, and
     * null means no condition.
     */
    private ArrayList<UserActivityEntity> getOrders(Context context, String selection, String[] selectionArgs, String searchText) {
        ArrayList<UserActivityEntity> orders = new ArrayList<UserActivityEntity>();
        MerchantDBHelper dbHelper = new MerchantDBHelper(context, null, null, 0);
        Cursor cursor = null;
        try {
            // Lowered once with Locale.ROOT so matching does not follow the device language; an
            // empty text turns the filter off.
            String search = TextUtils.isEmpty(searchText) ? null : searchText.toLowerCase(Locale.ROOT);
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // Null columns select every column; rows come newest CreatedOn first, compared as
            // stored.
            cursor = db.query(MerchantDBHelper.TABLE_ORDERS, null, selection, selectionArgs, null, null, "CreatedOn DESC");
            while (cursor.moveToNext()) {
                UserActivityEntity order = new UserActivityEntity();
                order.OrderId = cursor.getString(cursor.getColumnIndex("OrderId"));
                order.CustomerName = cursor.getString(cursor.getColumnIndex("CustomerName"));
                order.CustomerPhoneNumber = cursor.getString(cursor.getColumnIndex("CustomerPhoneNumber"));
                order.OrderStatusId = cursor.getString(cursor.getColumnIndex("OrderStatusId"));
                order.DeliveryFee = cursor.getString(cursor.getColumnIndex("DeliveryFee"));
                order.CreatedOn = cursor.getString(cursor.getColumnIndex("CreatedOn"));
                order.LastActivityTimestamp = cursor.getString(cursor.getColumnIndex("LastActivityTimestamp"));
                order.CurrentTimeStamp = cursor.getString(cursor.getColumnIndex("CurrentTimeStamp"));
                order.Option1Value = cursor.getInt(cursor.getColumnIndex("Option1Value"));
                order.Option2Value = cursor.getInt(cursor.getColumnIndex("Option2Value"));
                order.Option3Value = cursor.getInt(cursor.getColumnIndex("Option3Value"));
                order.Option4Value = cursor.getInt(cursor.getColumnIndex("Option4Value"));
                order.Option5Value = cursor.getInt(cursor.getColumnIndex("Option5Value"));
                order.Option6Value = cursor.getInt(cursor.getColumnIndex("Option6Value"));
                order.Option7Value = cursor.getInt(cursor.getColumnIndex("Option7Value"));
                // A RemoveOrder of 1 maps to true; any other value counts as not archived.
                order.RemoveOrder = cursor.getInt(cursor.getColumnIndex("RemoveOrder")) == 1;
                // The search runs in Java after the query, so every row of the selection is read.
                // For example, the search "12" keeps order "A123" but not "A213".
                if (search == null
                        || (order.OrderId != null && order.OrderId.toLowerCase(Locale.ROOT).contains(search))
                        || (order.CustomerName != null && order.CustomerName.toLowerCase(Locale.ROOT).contains(search))) {
                    orders.add(order);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            dbHelper.close();
        }
        return orders;
    }

    /**
     * True (the order goes to the archive) when its LastActivityTimestamp, UTC, is more than 24
     * hours old.
     */
    public boolean checkActiveOrder(Context context, UserActivityEntity userActivityEntity) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            // The timestamp must match the pattern; a null or differently formatted value throws,
            // and the method then returns false, so the order stays active.
            Date lastActivity = format.parse(userActivityEntity.LastActivityTimestamp);
            // For example, a last activity 25 hours ago gives 90000000 ms, which is more than
            // 86400000, so the result is true; exactly 24 hours is not more, so it is false.
            return System.currentTimeMillis() - lastActivity.getTime() > ACTIVE_ORDER_PERIOD;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Sets the archived mark (RemoveOrder) of the order.
     */
    public void updateOrderActiveStatusDb(Context context, String orderId, int option, boolean remove) {
        ContentValues values = new ContentValues();
        // Only RemoveOrder changes; the option flags stay as they were.
        values.put("RemoveOrder", remove ? 1 : 0);
        new MerchantDBHelper(context, null, null, 0).updateOrder(orderId, values);
    }

    /**
     * Stores one push: its OrderId as ActivityGuid and ActivityId, sender, body and the time now.
     */
    public void addNotificationMessage(Bundle extras, Context context) {
        MerchantDBHelper dbHelper = new MerchantDBHelper(context, null, null, 0);
        try {
            ContentValues values = new ContentValues();
            values.put("ActivityGuid", extras.getString("OrderId"));
            // OrderId fills both ActivityGuid and ActivityId; GetChatActivityMessageNotification
            // and deleteNotificationsFromDB match on ActivityId.
            values.put("ActivityId", extras.getString("OrderId"));
            values.put("SenderId", extras.getString("SenderId"));
            values.put("SenderName", extras.getString("SenderName"));
            values.put("MessageBody", extras.getString("MessageBody"));
            // Epoch milliseconds as text, not the UTC pattern used for chat times.
            values.put("CurrentNotificationTime", String.valueOf(System.currentTimeMillis()));
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.insert(MerchantDBHelper.TABLE_NOTIFICATIONS, null, values);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            dbHelper.close();
        }
    }

    /**
     * The stored notification messages, newest first.
     */
    public ArrayList<NotificationEntity> getAllNotificationMessages(Context context) {
        ArrayList<NotificationEntity> notifications = new ArrayList<NotificationEntity>();
        MerchantDBHelper dbHelper = new MerchantDBHelper(context, null, null, 0);
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            cursor = db.query(MerchantDBHelper.TABLE_NOTIFICATIONS,
                    new String[]{"ActivityGuid", "ActivityId", "SenderId", "SenderName", "MessageBody", "CurrentNotificationTime"},
                    null, null, null, null, "RowId DESC");
            while (cursor.moveToNext()) {
                NotificationEntity notificationEntity = new NotificationEntity();
                notificationEntity.ActivityGuid = cursor.getString(0);
                notificationEntity.ActivityId = cursor.getString(1);
                notificationEntity.SenderId = cursor.getString(2);
                notificationEntity.SenderName = cursor.getString(3);
                notificationEntity.MessageBody = cursor.getString(4);
                notificationEntity.CurrentNotificationTime = cursor.getString(5);
                notifications.add(notificationEntity);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            dbHelper.close();
        }
        return notifications;
    }

    /**
     * The number of stored notification messages of the order (its unread chat count).
     */
    public int GetChatActivityMessageNotification(Context context, String orderId) {
        int count = 0;
        MerchantDBHelper dbHelper = new MerchantDBHelper(context, null, null, 0);
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // Counts by ActivityId, which addNotificationMessage filled with the order id; a store
            // error returns 0.
            count = (int) DatabaseUtils.queryNumEntries(db, MerchantDBHelper.TABLE_NOTIFICATIONS,
                    "ActivityId = ?", new String[]{orderId});
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            dbHelper.close();
        }
        return count;
    }

    public void deleteNotificationsFromDB(Context context, String orderId) {
        MerchantDBHelper dbHelper = new MerchantDBHelper(context, null, null, 0);
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // Deletes by ActivityId, so every stored push of the order goes, whatever its sender.
            db.delete(MerchantDBHelper.TABLE_NOTIFICATIONS, "ActivityId = ?", new String[]{orderId});
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            dbHelper.close();
        }
    }

    /**
     * The number of unattended orders: pending orders (Option1Value 1, not archived) in the store.
     */
    public int getNotificationToDB(Context context) {
        int count = 0;
        MerchantDBHelper dbHelper = new MerchantDBHelper(context, null, null, 0);
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // Counted from the orders table, not from the stored notifications; a store error
            // returns 0.
            count = (int) DatabaseUtils.queryNumEntries(db, MerchantDBHelper.TABLE_ORDERS,
                    "Option1Value = ? AND RemoveOrder = ?", new String[]{"1", "0"});
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            dbHelper.close();
        }
        return count;
    }

    /**
     * Sends every order detail marked IsActivityPersistanceRequired as an UpdateOrder request and
     * every chat message still marked IsPresistanceRequired, each through its own
     * PersistBackendChanges (which clears the marks on success).
     */
    public void PersistBackEndChanges(Context context, boolean fromNetworkChange) {
        // Both lists are read fully, and the store is closed before any request starts, so no
        // cursor stays open across network calls.
        ArrayList<ActivityEntity> orderChanges = new ArrayList<ActivityEntity>();
        ArrayList<ChatMessageEntity> chatChanges = new ArrayList<ChatMessageEntity>();
        MerchantDBHelper dbHelper = new MerchantDBHelper(context, null, null, 0);
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            cursor = db.query(MerchantDBHelper.TABLE_ORDER_DETAILS, new String[]{"ActivityJson"},
                    "IsActivityPersistanceRequired = ?", new String[]{"1"}, null, null, null);
            while (cursor.moveToNext()) {
                orderChanges.add(gson.fromJson(cursor.getString(0), ActivityEntity.class));
            }
            cursor.close();
            // Chat messages are read oldest first, so they are queued in the order they were
            // stored.
            cursor = db.query(MerchantDBHelper.TABLE_CHAT_MESSAGES, new String[]{"MessageJson"},
                    "IsPresistanceRequired = ?", new String[]{"1"}, null, null, "RowId ASC");
            while (cursor.moveToNext()) {
                chatChanges.add(gson.fromJson(cursor.getString(0), ChatMessageEntity.class));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            dbHelper.close();
        }

        try {
            LoginCredentials loginCredentials = LoginCredentials.getInstance(context);
            for (ActivityEntity activityEntity : orderChanges) {
                HashMap<String, Object> hashMap = new HashMap<String, Object>();
                hashMap.put("StoreId", loginCredentials.getPharmacyId());
                hashMap.put("PasswordSalt", loginCredentials.getPasswordSalt());
                hashMap.put("OrderId", activityEntity.OrderId);
                hashMap.put("ActivityId", activityEntity.OrderId);
                // The status comes from the first set option flag, through orderStatusId.
                hashMap.put("OrderStatusId", orderStatusId(activityEntity));
                hashMap.put("DeliveryFee", activityEntity.DeliveryFee);
                hashMap.put("APIFor", "UpdateOrder");
                // One PersistBackendChanges per change, keyed by its order id; false marks this as
                // an order change, and no chat entity or fragment is passed.
                new PersistBackendChanges(context, activityEntity.OrderId)
                        .callHTTP(gson.toJson(hashMap), activityEntity.OrderId, false, null, null, fromNetworkChange);
            }
            for (ChatMessageEntity chatMessageEntity : chatChanges) {
                // null stands where ChatFragment1 hands over itself, so no fragment is passed
                // along from here.
                new PersistBackendChanges(context, chatMessageEntity.ActivityGuid)
                        .callHTTP(gson.toJson(chatMessageEntity), chatMessageEntity.ActivityGuid, true, chatMessageEntity, null, fromNetworkChange);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The status id of the order's set option flag: Option1 20 (received, pending), Option2 30,
     * Option3 40, Option4 70, Option5 80, Option6 60, Option7 50; 0 when no flag is set.
     */
    private int orderStatusId(ActivityEntity activityEntity) {
        // The flags are checked in order Option1 to Option7, so the first set flag wins; for
        // example, Option3 and Option5 both 1 give 40.
        if (activityEntity.Option1Value == 1)
            return 20;
        if (activityEntity.Option2Value == 1)
            return 30;
        if (activityEntity.Option3Value == 1)
            return 40;
        if (activityEntity.Option4Value == 1)
            return 70;
        if (activityEntity.Option5Value == 1)
            return 80;
        if (activityEntity.Option6Value == 1)
            return 60;
        if (activityEntity.Option7Value == 1)
            return 50;
        return 0;
    }

    /**
     * A new order arrived.
     */
    public void ShowSnackbarForRefreshFragment() {
        showSnackbar(R.string.snackbarNewOrderReceived);
    }

    /**
     * An order changed.
     */
    public void ShowSnackbarForRefresh() {
        showSnackbar(R.string.snackbarOrderUpdated);
    }

    /**
     * Declared final so the Runnable below can read both values.
     */
    private void showSnackbar(final int textId) {
        // Null when MyOrdersActivity has no current instance; the snackbar is then skipped without
        // an error.
        final Activity activity = MyOrdersActivity.getInstance();
        if (activity != null) {
            // Posting through runOnUiThread makes the call work from a background thread too.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The activity's content root is the snackbar's anchor view.
                        View view = activity.findViewById(android.R.id.content);
                        Snackbar.make(view, activity.getString(textId), Snackbar.LENGTH_LONG).show();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
    }
}
