/*
 * Creates the app's SQLite store of four tables and offers two write paths on the orders table:
 * clearing one tab's rows by its flag column, and updating a row's columns by OrderId. Each write
 * opens the writable database and closes the helper in finally, so callers need no setup or
 * teardown but cannot share an open connection across calls. A version change drops every table
 * and recreates it empty.
 */
package com.talbedor.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Arrays;
import java.util.List;

/**
 * The local store: home-screen orders, order details, chat messages and stored notification
 * messages. Callers create it with (context, null, null, 0); the name and version passed are
 * ignored and the store's own are used.
 */
public class MerchantDBHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "MerchantStore.db";
    /**
     * Raising this runs onUpgrade on existing installs, which discards all stored data.
     */
    private static final int DATABASE_VERSION = 1;

    public static final String TABLE_ORDERS = "HomeScreenOrders";
    public static final String TABLE_ORDER_DETAILS = "OrderDetails";
    public static final String TABLE_CHAT_MESSAGES = "ChatMessages";
    public static final String TABLE_NOTIFICATIONS = "NotificationMessages";

    /**
     * The seven status flags, in the order pending, confirm, transit, complete, cancelled,
     * delivered, dispatched. deleteDataFromDB accepts only these names as its column.
     */
    public static final List<String> OPTION_COLUMNS = Arrays.asList("Option1Value", "Option2Value",
            "Option3Value", "Option4Value", "Option5Value", "Option6Value", "Option7Value");

    /**
     * The name and version arguments are dropped; only factory is passed through.
     */
    public MerchantDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, DATABASE_NAME, factory, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Option1Value..Option7Value default to 0 and are 1 for the tab an order is listed under,
        // in OPTION_COLUMNS order. OrderId as primary key allows one row per order.
        db.execSQL("CREATE TABLE " + TABLE_ORDERS + " ("
                + "OrderId TEXT PRIMARY KEY, "
                + "CustomerName TEXT, "
                + "CustomerPhoneNumber TEXT, "
                + "OrderStatusId TEXT, "
                + "DeliveryFee TEXT, "
                + "CreatedOn TEXT, "
                + "LastActivityTimestamp TEXT, "
                + "CurrentTimeStamp TEXT, "
                + "Option1Value INTEGER DEFAULT 0, "
                + "Option2Value INTEGER DEFAULT 0, "
                + "Option3Value INTEGER DEFAULT 0, "
                + "Option4Value INTEGER DEFAULT 0, "
                + "Option5Value INTEGER DEFAULT 0, "
                + "Option6Value INTEGER DEFAULT 0, "
                + "Option7Value INTEGER DEFAULT 0, "
                + "RemoveOrder INTEGER DEFAULT 0)");
        // Holds one JSON blob per order, keyed by OrderId.
        db.execSQL("CREATE TABLE " + TABLE_ORDER_DETAILS + " ("
                + "OrderId TEXT PRIMARY KEY, "
                + "IsActivityPersistanceRequired INTEGER DEFAULT 0, "
                + "ActivityJson TEXT)");
        // RowId is the only unique key, so the same message Id can be stored more than once.
        db.execSQL("CREATE TABLE " + TABLE_CHAT_MESSAGES + " ("
                + "RowId INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "Id INTEGER DEFAULT 0, "
                + "ActivityGuid TEXT, "
                + "IsPresistanceRequired INTEGER DEFAULT 0, "
                + "MessageJson TEXT)");
        // Stored push messages, with no key except the generated RowId.
        db.execSQL("CREATE TABLE " + TABLE_NOTIFICATIONS + " ("
                + "RowId INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "ActivityGuid TEXT, "
                + "ActivityId TEXT, "
                + "SenderId TEXT, "
                + "SenderName TEXT, "
                + "MessageBody TEXT, "
                + "CurrentNotificationTime TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every table is dropped regardless of the old and new versions, so an upgrade loses all
        // local orders, details, chat and notifications.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ORDERS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ORDER_DETAILS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CHAT_MESSAGES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTIFICATIONS);
        onCreate(db);
    }

    /**
     * Removes the orders whose flag column is 1, i.e. one tab's list before the fresh list is
     * written. A name outside Option1Value..Option7Value removes nothing.
     */
    public void deleteDataFromDB(Context context, String column) {
        // The name is concatenated into the WHERE clause, so it is checked against the fixed list
        // first; for example, "Option2Value" deletes the confirmed tab's rows.
        if (!OPTION_COLUMNS.contains(column)) {
            return;
        }
        try {
            SQLiteDatabase db = getWritableDatabase();
            // Only this one column is tested, so a row flagged for several tabs is deleted as
            // well.
            db.delete(TABLE_ORDERS, column + " = ?", new String[]{"1"});
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // close() closes the database this helper opened, including any handle another caller
            // obtained from it.
            close();
        }
    }

    /**
     * Writes the seven option flags of the entity's OrderId.
     */
    public void updateOrderStatus(Context context, UserActivityEntity userActivityEntity) {
        try {
            ContentValues values = new ContentValues();
            // Only the seven flags are written; the other columns of the row keep their stored
            // values.
            values.put("Option1Value", userActivityEntity.Option1Value);
            values.put("Option2Value", userActivityEntity.Option2Value);
            values.put("Option3Value", userActivityEntity.Option3Value);
            values.put("Option4Value", userActivityEntity.Option4Value);
            values.put("Option5Value", userActivityEntity.Option5Value);
            values.put("Option6Value", userActivityEntity.Option6Value);
            values.put("Option7Value", userActivityEntity.Option7Value);
            updateOrder(userActivityEntity.OrderId, values);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Writes the given columns of the stored order row of that OrderId.
     */
    public void updateOrder(String orderId, ContentValues values) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            // An OrderId that is not in the table updates nothing and raises no error.
            db.update(TABLE_ORDERS, values, "OrderId = ?", new String[]{orderId});
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            close();
        }
    }
}
