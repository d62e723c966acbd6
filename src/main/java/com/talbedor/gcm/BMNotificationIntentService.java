/*
 * Turns GCM push messages into local state changes and system notifications for a merchant app.
 * onHandleIntent classifies each message and passes its payload to sendNotification, which
 * branches on the APIFor extra: an active-status flag, admin chat, a version-control preference,
 * unpublishing, and otherwise order chat or order updates. For order messages it stores the
 * message through a MerchantMainActivity instance, scans the stored notifications to see whether
 * they span several orders, refreshes whichever order screen is visible, picks a sound and posts
 * one grouped inbox notification. updateStatus writes status flags to the local database,
 * Orederrecieved posts an order update to the web API, and getBitmapFromURL downloads a chat
 * image. Instance fields such as OrderId, deliveryfee, tabPosition and myBitmap carry values from
 * sendNotification into these helpers, so they must be set before each helper runs.
 */
package com.talbedor.gcm;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.talbedor.ChatFiles.ChatFragment1;
import com.talbedor.ChatFiles.ChatMessagesActivity;
import com.talbedor.Models.Constants;
import com.talbedor.Models.LoginCredentials;
import com.talbedor.R;
import com.talbedor.activities.MerchantMainActivity;
import com.talbedor.activities.MyOrdersActivity;
import com.talbedor.activities.OrderDetailsActivity;
import com.talbedor.activities.TwitterLoginActivity;
import com.talbedor.fragments.CancelledOrdersFragment;
import com.talbedor.fragments.CompleteOrdersFragment;
import com.talbedor.fragments.ConfirmedOrdersFragment;
import com.talbedor.fragments.DeliveredtOrdersFragment;
import com.talbedor.fragments.DispatchedtOrdersFragment;
import com.talbedor.fragments.PendingOrdersFragment;
import com.talbedor.fragments.TransitOrdersFragment;
import com.talbedor.utils.ActivityEntity;
import com.talbedor.utils.ChatMessageEntity;
import com.talbedor.utils.MerchantDBHelper;
import com.talbedor.utils.NotificationEntity;
import com.talbedor.utils.UserActivityEntity;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Hashtable;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class BMNotificationIntentService extends IntentService {
    
	/**
	 * Notification id used only for the send-error and deleted-messages texts; the other
	 * notifications use their own ids, so they do not replace this one.
	 */
	public static final int NOTIFICATION_ID = 1;
	private NotificationManager mNotificationManager;
	/**
	 * Shared builder, reassigned before each notification that uses it.
	 */
	NotificationCompat.Builder builder;

	/**
	 * Written by getBitmapFromURL on its background thread and read by sendNotification once the
	 * task's get() returns.
	 */
	Bitmap myBitmap;
	public static final String TAG = "BMNotificationService";
	/**
	 * Name passed to every getSharedPreferences call in this class, so all of them open the same
	 * preferences file.
	 */
	private static final String MyPREFERENCES=null;

	/**
	 * Helper instance created by the constructor and used below for storing messages, reading
	 * notification lists and posting work to the UI.
	 */
	MerchantMainActivity mainActivity = null;
	ActivityEntity activityEntity = null;
	int tabPosition = 0;
	String deliveryfee;
	/**
	 * Per-message scan results, recomputed in the order branch of sendNotification.
	 */
	boolean hasMultipleSender=false;
	boolean hasSingleSender=true;
	boolean hasOrder=false;
	boolean hasChat=false;
	boolean hasMultipleOrder=false;

	SharedPreferences app_preference = null;
    NotificationEntity notificationsEntity;
	String OrderId;
	LoginCredentials loginCredentials;
	AudioManager audioManager;

	/**
	 * IntentService uses the string given to super as the name of its worker thread.
	 */
	public BMNotificationIntentService() {
		super("YOUR_GCM_SENDER_ID");

		mainActivity=new MerchantMainActivity();
		activityEntity = new ActivityEntity();
        notificationsEntity = new NotificationEntity();
	}

	/**
	 * IntentService runs this on one worker thread, one intent at a time, so the instance fields
	 * are not shared between concurrent messages.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {

		try {
			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			Bundle extras = intent.getExtras();
			GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

			// getMessageType() must be given the intent that was received.
			String messageType = gcm.getMessageType(intent);
			// Preferences and credentials are loaded again for each message, so changes made
			// elsewhere in the app apply to the next push.
			app_preference = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
			loginCredentials = LoginCredentials.getInstance(this);

			if (!extras.isEmpty()) {

				if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
					sendNotification("Send error: " + extras.toString(),null);
				} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
					sendNotification("Deleted messages on server: " + extras.toString(),null);

				} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
					// Data messages are handled only while a pharmacy id is stored.
					if(!loginCredentials.getPharmacyId().equalsIgnoreCase("")) {
						sendNotification("", extras);
					}
				}
			}

			// Called after sendNotification returns, so it follows all processing of this message.
			GcmBroadcastReceiver.completeWakefulIntent(intent);
		}
		catch (Exception ex) {
			// Any failure, including a missing extras bundle, ends here and the message is
			// dropped.
			ex.printStackTrace();
		}
	}

	/**
	 * Handles one push. A null extras means a plain text notice; otherwise the payload is routed
	 * by APIFor, and any APIFor other than the four named values, including a missing one, takes
	 * the order branch.
	 */
	private void sendNotification(String msg, Bundle extras) {

		try {
			String MessageBody = null;
			String json = null;
			String messageType = null;
			String SenderId = null;
			Uri notificationSound=null;
			String	APIFor=null;
			String TypeofApp = null;
			String EmailId = null;

			// A send-error or deleted-messages push has no payload; its text is posted as it is.
			if (extras == null) {
				builder = new android.support.v7.app.NotificationCompat.Builder(this);
				builder.setContentTitle("BM Pharmacy").setContentText(msg).setSmallIcon(R.drawable.icon).setAutoCancel(true);
				mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				mNotificationManager.notify(NOTIFICATION_ID, builder.build());
				return;
			}

			if (extras.containsKey("TypeofApp"))
            {
                TypeofApp = extras.getString("TypeofApp");
            }

			if (extras.containsKey("EmailId"))
			{
				EmailId = extras.getString("EmailId");
			}

			// Only messages for this app type whose EmailId matches the logged-in email are
			// handled; others are ignored. If TypeofApp or EmailId is absent, the comparison
			// throws and the outer catch logs it.
			if(TypeofApp.equalsIgnoreCase("MCMerchant") && EmailId.equalsIgnoreCase(loginCredentials.getEmailAddress()))
			{
				if (extras.containsKey("APIFor"))
					APIFor = extras.getString("APIFor");

				if(APIFor!=null&&APIFor.equalsIgnoreCase("ActiveStatus")) {
					// GCM delivers every data value as a string.
					loginCredentials.setIsActive(Boolean.parseBoolean(extras.getString("IsActive")));

				}

				else if(APIFor!=null&&APIFor.equalsIgnoreCase("AdminChatWithPharma")) {

					// Admin chat: the message is stored, then either pushed to an open
					// ChatMessagesActivity or shown as a notification.
					final ChatMessageEntity chatMessage = new ChatMessageEntity();
					MessageBody = extras.getString("MessageBody");
					chatMessage.MessageBody = MessageBody;
					chatMessage.MessageId = extras.getString("Id");
					chatMessage.MessageType = extras.getString("MessageType");
					// Picture messages are stored and shown with a fixed text in place of their
					// body.
					if (!StringUtils.isBlank(chatMessage.MessageType) && chatMessage.MessageType.equalsIgnoreCase("picture"))
						chatMessage.MessageBody = "Image recieved";
					chatMessage.SenderId = extras.getString("SenderId");
					chatMessage.CreatedOnUtc = extras.getString("TimeStamp");
					chatMessage.MessageTime = chatMessage.MessageTimeInLong;
					chatMessage.ParentMessageId = extras.getInt("ParentMessageId");

					chatMessage.IsNotificationMessageRead = true;


					try {

						chatMessage.Option2Value = extras.getString("Option2Value");
						chatMessage.ImagePath = extras.getString("ImagePath");
						chatMessage.ActivityGuid = "1";
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Stored before any screen update, so an open chat screen and the local store
					// hold the same message.
					mainActivity.addsendermessaget(this, chatMessage);

					// When the chat screen is open, its screen is updated on the UI thread and no
					// notification is posted.
					if (ChatMessagesActivity.ChatStatus) {

						mainActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {

								ChatMessagesActivity.currentChatActivity.updateScreenFromReceiver(chatMessage);

							}
						});
					} else {

						TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
						final Intent resultIntent =
								new Intent(this, ChatMessagesActivity.class);
						resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						resultIntent.setAction(Intent.ACTION_VIEW);
						resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						stackBuilder.addParentStack(ChatMessagesActivity.class);
						stackBuilder.addNextIntent(resultIntent);
						// FLAG_UPDATE_CURRENT replaces the extras of an existing matching
						// PendingIntent, so tapping always opens with the latest intent.
						final PendingIntent contentIntent=PendingIntent.getActivity(this, 1, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);


							// Only "Message" and "Picture" types get a notification; other types
							// are stored only.
							if (chatMessage.MessageType != null && chatMessage.MessageType.equalsIgnoreCase("Message")) {


								builder = new android.support.v7.app.NotificationCompat.Builder(this);
								// The vibration pattern waits 100 ms, vibrates 200 ms, waits 100
								// ms, then vibrates 500 ms.
								builder.setVibrate(new long[]{100, 200, 100, 500})
										.setContentTitle("BM Pharmacy")
										.setContentText(chatMessage.MessageBody)
										.setSmallIcon(R.drawable.icon)
										.setAutoCancel(true)
										.setContentIntent(contentIntent)
										.setPriority(NotificationCompat.PRIORITY_HIGH)
										.setSound(notificationSound);

								NotificationCompat.InboxStyle inboxStyle =
										new NotificationCompat.InboxStyle();
								inboxStyle.setBigContentTitle("Admin");
								inboxStyle.addLine(MessageBody);

									// This later call replaces the "Admin" title, so the expanded
									// view shows the app title.
									inboxStyle.setBigContentTitle("BM Pharmacy");

								builder.setStyle(inboxStyle);
								mNotificationManager = (NotificationManager)
										getSystemService(Context.NOTIFICATION_SERVICE);
								// Id 11 keeps admin text messages in one notification slot, each
								// new one replacing the last.
								mNotificationManager.notify(11, builder.build());


							}
							else if (chatMessage.MessageType != null && chatMessage.MessageType.equalsIgnoreCase("Picture")) {


								Notification.Builder mBuilder = new Notification.Builder(this);
								mBuilder.setVibrate(new long[]{100, 200, 100, 500})
										.setContentTitle("BM Pharmacy")
										.setSmallIcon(R.drawable.icon)
										.setContentIntent(contentIntent)
										.setPriority(Notification.PRIORITY_HIGH)
										.setAutoCancel(true);

								// The image URL comes from the ImagePath extra of this push.
								final getBitmapFromURL bitmapTask = new getBitmapFromURL(extras.getString("ImagePath"));
								// get() blocks the worker thread until the download ends, which is
								// allowed because this runs off the main thread. The image arrives
								// through the myBitmap field, not the returned string. It is cleared
								// first, so a failed download shows no picture.
								myBitmap = null;
								bitmapTask.execute().get();
								Notification.BigPictureStyle notiStyle = new
										Notification.BigPictureStyle();
								notiStyle.setBigContentTitle(extras.getString("Admin"));
								notiStyle.bigPicture(myBitmap);
								mBuilder.setStyle(notiStyle);
								mNotificationManager = (NotificationManager)
										getSystemService(Context.NOTIFICATION_SERVICE);
								// Id 13 is separate from the text notification, so an admin
								// picture does not replace an admin text.
								mNotificationManager.notify(13, mBuilder.build());
							}


					}
				}
				else if(APIFor!=null&&APIFor.equalsIgnoreCase("VersionControl")) {
					// Sets a flag in the shared preferences file; commit writes it before
					// returning.
					Context context = getBaseContext();
					// This local null name shadows the field of the same value, so the same
					// preferences file is written.
					String MyPREFERENCES = null;
					SharedPreferences prf = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
					SharedPreferences.Editor edit = prf.edit();
					edit.putBoolean("VersionControl", true);
					edit.commit();

				}
				else if (APIFor != null && APIFor.equalsIgnoreCase("UnPublish")) {
					try {

						TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
						Intent intent = new Intent(getApplicationContext(), TwitterLoginActivity.class);
						intent.putExtra("DeleteNotification", true);
						intent.putExtra("Refresh", true);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.setAction(Intent.ACTION_VIEW);
						stackBuilder.addParentStack(MyOrdersActivity.class);
						stackBuilder.addNextIntent(intent);
						// Tapping opens TwitterLoginActivity with the DeleteNotification and
						// Refresh extras.
						PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
								intent, PendingIntent.FLAG_UPDATE_CURRENT);

						Notification.Builder builder = new Notification.Builder(this);
						builder.setVibrate(new long[]{100, 200, 100, 500})
								.setContentTitle("BM Pharmacy")
								.setContentText("Your Pharmacy has been UnPublished")
								.setSmallIcon(R.drawable.icon)
								.setContentIntent(pendingIntent)
								.setPriority(Notification.PRIORITY_HIGH)
								.setAutoCancel(true);
						mNotificationManager = (NotificationManager)
								getSystemService(Context.NOTIFICATION_SERVICE);
						mNotificationManager.notify(15, builder.build());
						// Runs after the notification is posted; an exception here is logged by
						// the inner catch and the notification stays.
						mainActivity.Unpublish(getApplicationContext());

					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

				else
				{

						// The OrderId extra is the order's id for this branch; it is also copied
						// into the OrderId field so Orederrecieved can send it.
						String activityGuid = extras.getString("OrderId");

						OrderId = activityGuid;


					if (extras.containsKey("SenderId"))
						SenderId = extras.getString("SenderId");

					final ChatMessageEntity messageEntity = new ChatMessageEntity();
					MessageBody = extras.getString("MessageBody");
					messageEntity.MessageBody = MessageBody;
					messageEntity.MessageId = extras.getString("Id");
					messageEntity.MessageType = extras.getString("MessageType");
					// Picture messages are stored with a fixed text in place of their body.
					if (!StringUtils.isBlank(messageEntity.MessageType) && messageEntity.MessageType.equalsIgnoreCase("picture"))
						messageEntity.MessageBody = "Image recieved";
					messageEntity.SenderId = extras.getString("SenderId");
					messageEntity.CreatedOnUtc = extras.getString("CreatedOnUtc");
					messageEntity.MessageTime = messageEntity.MessageTimeInLong;
					messageEntity.ParentMessageId = extras.getInt("ParentMessageId");
					messageEntity.SenderName = extras.getString("SenderName");
					messageEntity.UserType = extras.getString("UserType");
					messageEntity.IsNotificationMessageRead = true;


					// If activityGuid is not a number (for example "A15") or is null,
					// Integer.valueOf throws, and ActivityId and ActivityGuid keep their defaults
					// while the two earlier fields are already set.
					try {

						messageEntity.Option2Value = extras.getString("Option2Value");
						messageEntity.ImagePath = extras.getString("ImagePath");
						messageEntity.ActivityId = Integer.valueOf(activityGuid);
						messageEntity.ActivityGuid = activityGuid;

					} catch (Exception e) {
						e.printStackTrace();
					}

					// The chat message is stored only when the push names a sender.
					if (SenderId != null) {

						mainActivity.addsendermessaget(this, messageEntity);
					}


					// If the chat for this same order is open, the message goes straight to that
					// fragment and no notification, sound or refresh follows.
					if (ChatFragment1.ChatStatus && ChatFragment1.chatActivityId.equalsIgnoreCase(activityGuid)) {
						mainActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {

								ChatFragment1.currentChatFragment.updateScreenFromReceiver(messageEntity);
							}
						});
					} else {

						// These flags and the order are instance fields and can keep values from an
						// earlier message, so they are reset here before the stored list is scanned
						// again.
						hasMultipleSender = false;
						hasSingleSender = true;
						hasOrder = false;
						hasChat = false;
						hasMultipleOrder = false;
						activityEntity = new ActivityEntity();
						// The message is added before the list is read back; the list's size is
						// what the notification reports as new messages.
						mainActivity.addNotificationMessage(extras, getBaseContext());
						List<NotificationEntity> notificationsList = mainActivity.getAllNotificationMessages(getBaseContext());
						mNotificationManager = (NotificationManager)
								getSystemService(Context.NOTIFICATION_SERVICE);

						NotificationEntity storedNotification = null;
						String previousSenderId = null;
						String previousActivityId = null;
						// Only neighbouring entries are compared, and entries with a null id are
						// skipped. For example, ActivityIds "7", "7", "9" set hasMultipleOrder,
						// while "7", "7" leave it false.
						for (int i = 0; i < notificationsList.size(); i++) {
							storedNotification = notificationsList.get(i);
							if (previousSenderId != null && storedNotification.SenderId != null && !storedNotification.SenderId.equalsIgnoreCase(previousSenderId)) {
								hasMultipleSender = true;
								hasSingleSender = false;
							}
							if (previousActivityId != null && storedNotification.ActivityId != null && !storedNotification.ActivityId.equalsIgnoreCase(previousActivityId)) {
								hasMultipleOrder = true;
							}

							previousSenderId = storedNotification.SenderId;
							previousActivityId = storedNotification.ActivityId;
						}

						// With no order id, json stays null, activityEntity keeps a null OrderId,
						// and the open-screen match below is false.
						if (activityGuid != null) {
							/*Saving sender name and order*/
							activityEntity = mainActivity.getActivityAndOwnerName(this, activityGuid);
							activityEntity.OrderId = activityGuid;
							Gson gson = new Gson();
							json = gson.toJson(activityEntity);
						}

						/*Saving the current notification time*/
						long finalTime = System.currentTimeMillis();

						notificationsEntity.ActivityGuid=activityGuid;
						notificationsEntity.CurrentNotificationTime=String.valueOf(finalTime);
						// The local reminder is scheduled only when this count is zero.
						int unReadNotification=mainActivity.getNotificationToDB(this);

						/*The screen is open and chat item present*/

						int unreadChatCount = mainActivity.GetChatActivityMessageNotification(this, activityEntity.OrderId);
						// Only the first visible screen in this chain is refreshed: the matching
						// order details first, then the order list tabs in the order shown.
						if (OrderDetailsActivity.isScreenVisible && OrderDetailsActivity.orderId.equalsIgnoreCase(activityEntity.OrderId)) {
							try {
								mainActivity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										OrderDetailsActivity.orderDetailsActivity.changeTitle(BMNotificationIntentService.this, unreadChatCount, OrderDetailsActivity.orderDetailsTabLayout, false);

									}
								});
							}
							catch (Exception ex){
								ex.printStackTrace();
							}
						} else if (PendingOrdersFragment.isPendingVisible) {
							PendingOrdersFragment.pendingOrdersFragment.RefreshOrderChatNotification();
						} else if (ConfirmedOrdersFragment.isConfirmVisible) {
							ConfirmedOrdersFragment.confirmedOrdersFragment.RefreshOrderChatNotification();
						} else if (TransitOrdersFragment.isTransitVisible) {
							TransitOrdersFragment.transitOrdersFragment.RefreshOrderChatNotification();
						}
						else if(DispatchedtOrdersFragment.isDispatchedVisible)
						{
							DispatchedtOrdersFragment.dispatchedtOrdersFragment.RefreshOrderChatNotification();
						}
						else if(DeliveredtOrdersFragment.isDeliveredVisible)
						{
							DeliveredtOrdersFragment.deliveredtOrdersFragment.RefreshOrderChatNotification();
						}
						else if(CompleteOrdersFragment.isCompleteVisible)
						{
							CompleteOrdersFragment.completeOrdersFragment.RefreshOrderChatNotification();
						}
						else if(CancelledOrdersFragment.isCancelledVisible)
						{
							CancelledOrdersFragment.cancelledOrdersFragment.RefreshOrderChatNotification();
						}

						// Scheduling again with an equal PendingIntent makes AlarmManager replace
						// the earlier alarm, so repeated messages keep one reminder that restarts
						// at finalTime.
						if(unReadNotification ==0) {
							// Repeat the local reminder every 15 minutes
							AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
							Intent reminderIntent = new Intent(this, LocalNotificationReceiver.class);
							PendingIntent reminderPendingIntent = PendingIntent.getBroadcast(this, 0, reminderIntent, PendingIntent.FLAG_UPDATE_CURRENT);
							alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, finalTime, AlarmManager.INTERVAL_FIFTEEN_MINUTES, reminderPendingIntent);
						}
					   TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
						if (extras.containsKey("MessageBody"))
							MessageBody = extras.getString("MessageBody");
						if (extras.containsKey("MessageType"))
							messageType = extras.getString("MessageType");

						// The message type picks the tab to open and the sound: chat types use the
						// chat settings, a body containing "has arrived" is a new order, and
						// anything else is a status update. Non-chat messages must carry
						// MessageBody, since contains is called on it.
						if (messageType!=null && (messageType.equalsIgnoreCase("Message") || messageType.equalsIgnoreCase("Picture"))) {
							tabPosition = 1;
							app_preference = getSharedPreferences(MyPREFERENCES, 0);
							// The stored volume defaults to the music stream's maximum and is
							// applied to the ring stream; flag 0 shows no volume UI.
							int ringVolume=app_preference.getInt("ChatRingToneVolume",audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
							audioManager.setStreamVolume(AudioManager.STREAM_RING, ringVolume, 0);
							String ringtoneString = app_preference.getString("ChatRingTone", null);
							if (ringtoneString != null) {
								notificationSound = Uri.parse(ringtoneString);
								Ringtone ringtone=RingtoneManager.getRingtone(getBaseContext(), Uri.parse(ringtoneString));
								// A stored ringtone URI that RingtoneManager cannot resolve falls
								// back to the bundled chime.
								if(ringtone==null)
									notificationSound = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.order_chime3);
							}
							else
								notificationSound = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.order_chime3);
						}
						else if (MessageBody.contains("has arrived")) {
							mainActivity.ShowSnackbarForRefreshFragment();
							tabPosition = 0;
							// The order update is posted only when a connection is available;
							// deliveryfee is set first because Orederrecieved reads it in
							// onPreExecute.
							if (mainActivity.isInternetConnected(getBaseContext())) {
								deliveryfee = extras.getString("DeliveryFee");
								new Orederrecieved().execute();
							}

							app_preference = getSharedPreferences(MyPREFERENCES, 0);
							int ringVolume = app_preference.getInt("NewOrderRingToneVolume", audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
							audioManager.setStreamVolume(AudioManager.STREAM_RING, ringVolume, 0);
							String ringtoneString = app_preference.getString("NewOrderRingTone", null);
							if (ringtoneString != null) {
								notificationSound = Uri.parse(ringtoneString);
								Ringtone ringtone = RingtoneManager.getRingtone(getBaseContext(), Uri.parse(ringtoneString));
								if (ringtone == null)
									notificationSound = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.notification_2);
							} else
								notificationSound = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.notification_2);
						}
						else
						{
							mainActivity.ShowSnackbarForRefresh();

							// Without an OrderStatusToId key the default "20" is used, which
							// matches no case in updateStatus, so only the order id is written. A
							// present but blank value skips updateStatus.
							String orderStatusId="20";
							if (extras.containsKey("OrderStatusToId")) {
								orderStatusId = extras.getString("OrderStatusToId");
							}
							if(!StringUtils.isBlank(orderStatusId)){
								updateStatus(orderStatusId,extras.getString("OrderId"));
							}


							app_preference = getSharedPreferences(MyPREFERENCES, 0);
							int ringVolume = app_preference.getInt("UpdateOrderRingToneVolume", audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
							audioManager.setStreamVolume(AudioManager.STREAM_RING, ringVolume, 0);
							String ringtoneString = app_preference.getString("UpdateOrderRingTone", null);
							if (ringtoneString != null) {
								notificationSound = Uri.parse(ringtoneString);
								Ringtone ringtone = RingtoneManager.getRingtone(getBaseContext(), Uri.parse(ringtoneString));
								if (ringtone == null)
									notificationSound = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.notification_2);
							} else
								notificationSound = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.notification_2);
						}

						Intent resultIntent = null;
						PendingIntent contentIntent = null;
						// A single order opens its details screen on the chosen tab; several
						// orders open the order list instead.
						if (!hasMultipleOrder) {
							 resultIntent =
									new Intent(this, OrderDetailsActivity.class);
							resultIntent.putExtra("SelectedOrder", json);
							resultIntent.putExtra("TabPosition", tabPosition);
							resultIntent.putExtra("DeleteNotification", true);
							resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							resultIntent.setAction(Intent.ACTION_VIEW);
							resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							stackBuilder.addParentStack(OrderDetailsActivity.class);
							stackBuilder.addNextIntent(resultIntent);
							 // Both targets use request code 1 with FLAG_UPDATE_CURRENT, so the
							 // pending intent carries the extras of the latest message.
							 contentIntent = PendingIntent.getActivity(this, 1, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
							}
						else {
							 resultIntent = new Intent(this, MyOrdersActivity.class);
							resultIntent.setAction(Intent.ACTION_VIEW);
							resultIntent.putExtra("SelectedOrder", json);
							resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							resultIntent.putExtra("TabPosition", tabPosition);
							resultIntent.putExtra("DeleteNotification", true);
							resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							stackBuilder.addParentStack(MyOrdersActivity.class);
							stackBuilder.addNextIntent(resultIntent);
							 contentIntent = PendingIntent.getActivity(this, 1, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
						}

						builder = new android.support.v7.app.NotificationCompat.Builder(this);
						builder.setVibrate(new long[]{100, 200, 100, 500})
								.setContentTitle("BM Pharmacy")
								.setContentText(notificationsList.size() + " new messages")
								.setSmallIcon(R.drawable.icon)
								.setAutoCancel(true)
								.setContentIntent(contentIntent)
								.setPriority(NotificationCompat.PRIORITY_HIGH)
								.setSound(notificationSound);

						NotificationCompat.InboxStyle inboxStyle =
								new NotificationCompat.InboxStyle();
						// The title set just after replaces this one, so the sender name is not
						// shown.
						inboxStyle.setBigContentTitle(notificationsList.get(0).SenderName);

						if (hasMultipleOrder)
							inboxStyle.setBigContentTitle("BM Pharmacy");
						else
							inboxStyle.setBigContentTitle("Order: " + notificationsList.get(0).ActivityId);
						// More than six stored messages show four lines; six or fewer show them
						// all. With 7 stored, 4 lines appear; with 5 stored, all 5 appear.
						int size = 0;
						if (notificationsList.size() > 6)
							size = 4;
						else
							size = notificationsList.size();

						for (int i = 0; i < size; i++) {

							if (notificationsList.get(i).MessageBody != null)
								MessageBody = URLDecoder.decode(notificationsList.get(i).MessageBody, "UTF-8");
							else
								MessageBody = "";
							if (hasMultipleOrder) {
								inboxStyle.addLine("Order " + notificationsList.get(i).ActivityId + ": " + MessageBody);
							} else {
								inboxStyle.addLine(MessageBody);
							}
						}
						// The Reply action is added only when every stored message belongs to one
						// order, and it opens that order on the chosen tab.
						if(!hasMultipleOrder) {
							final Intent replyIntent = new Intent(getApplicationContext(), OrderDetailsActivity.class);
							replyIntent.putExtra("TabPosition", tabPosition);
							replyIntent.putExtra("SelectedOrder", json);
							replyIntent.putExtra("DeleteNotification", true);
							replyIntent.setAction(Intent.ACTION_VIEW);
							replyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							replyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							final PendingIntent replyPendingIntent = PendingIntent.getActivity(this, 1, replyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
							sendBroadcast(replyIntent);
							builder.addAction(R.drawable.reply_icon, "Reply", replyPendingIntent);
						}
						inboxStyle.setSummaryText(notificationsList.size() + " new messages");

						builder.setStyle(inboxStyle);
						mNotificationManager = (NotificationManager)
								getSystemService(Context.NOTIFICATION_SERVICE);

						// Id 12 is reused for every order message, so the grouped notification is
						// replaced rather than stacked.
						mNotificationManager.notify(12, builder.build());
					}
				}
			}
		} catch(UnsupportedEncodingException ex){
			ex.printStackTrace();
			Log.d(TAG, "BM Notification : " + ex.getMessage() );
		}
		catch(Exception ex){
			ex.printStackTrace();
			Log.d(TAG, "BM Notification : " + ex.getMessage() );
		}
	}

	/**
	 * Sets exactly one option flag to 1 for known status ids and zero for the rest, then writes it
	 * with the order id: "30" sets Option2Value, "40" Option3Value, "50" Option7Value, "60"
	 * Option6Value, "70" Option4Value and "80" Option5Value. Any other id leaves every flag at its
	 * default. The caller ensures OrderStatusToId is not blank.
	 */
	private void updateStatus(String OrderStatusToId, String orderId) {

		MerchantDBHelper dbHelper=new MerchantDBHelper(getBaseContext(),null,null,0);
		UserActivityEntity userActivityEntity = new UserActivityEntity();
		if(OrderStatusToId.equalsIgnoreCase("30"))
		{
			userActivityEntity.Option1Value=0;
			userActivityEntity.Option2Value=1;
			userActivityEntity.Option3Value=0;
			userActivityEntity.Option4Value=0;
			userActivityEntity.Option5Value=0;
			userActivityEntity.Option6Value=0;
			userActivityEntity.Option7Value=0;
		}
		else if(OrderStatusToId.equalsIgnoreCase("40"))
		{
			userActivityEntity.Option1Value=0;
			userActivityEntity.Option2Value=0;
			userActivityEntity.Option3Value=1;
			userActivityEntity.Option4Value=0;
			userActivityEntity.Option5Value=0;
			userActivityEntity.Option6Value=0;
			userActivityEntity.Option7Value=0;
		}
		else if(OrderStatusToId.equalsIgnoreCase("50"))
		{
			userActivityEntity.Option1Value=0;
			userActivityEntity.Option2Value=0;
			userActivityEntity.Option3Value=0;
			userActivityEntity.Option4Value=0;
			userActivityEntity.Option5Value=0;
			userActivityEntity.Option6Value=0;
			userActivityEntity.Option7Value=1;
		}
		else if(OrderStatusToId.equalsIgnoreCase("60"))
		{
			userActivityEntity.Option1Value=0;
			userActivityEntity.Option2Value=0;
			userActivityEntity.Option3Value=0;
			userActivityEntity.Option4Value=0;
			userActivityEntity.Option5Value=0;
			userActivityEntity.Option6Value=1;
			userActivityEntity.Option7Value=0;
		}
		else if(OrderStatusToId.equalsIgnoreCase("70"))
		{
			userActivityEntity.Option1Value=0;
			userActivityEntity.Option2Value=0;
			userActivityEntity.Option3Value=0;
			userActivityEntity.Option4Value=1;
			userActivityEntity.Option5Value=0;
			userActivityEntity.Option6Value=0;
			userActivityEntity.Option7Value=0;
		}
		else if(OrderStatusToId.equalsIgnoreCase("80"))
		{
			userActivityEntity.Option1Value=0;
			userActivityEntity.Option2Value=0;
			userActivityEntity.Option3Value=0;
			userActivityEntity.Option4Value=0;
			userActivityEntity.Option5Value=1;
			userActivityEntity.Option6Value=0;
			userActivityEntity.Option7Value=0;
		}


		userActivityEntity.OrderId=orderId;
		dbHelper.updateOrderStatus(getBaseContext(), userActivityEntity);
	}

	/**
	 * Posts an order update for the current OrderId to the web API. execute() runs onPreExecute on
	 * the calling thread, so the JSON is built from the fields as they are when the task starts.
	 */
	public class Orederrecieved extends AsyncTask<String, String, String> {


		/**
		 * Built in onPreExecute and read in doInBackground; AsyncTask finishes the first before
		 * starting the second.
		 */
		String json;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Hashtable<String, Object> hsDetails = new Hashtable<String, Object>();

			hsDetails.put("StoreId",loginCredentials.getPharmacyId());
			hsDetails.put("PasswordSalt",loginCredentials.getPasswordSalt());
			hsDetails.put("ActivityId",OrderId);
			hsDetails.put("OrderId",OrderId);
			hsDetails.put("ActivityType","OrderActivity");
			hsDetails.put("OrderStatusId",20);
			hsDetails.put("DeliveryFee",deliveryfee);
			TelephonyManager telephonyManager = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
			String deviceUniqueID = telephonyManager.getDeviceId();
			// Android 10 and later return no device id; a Hashtable refuses a null value.
			if (deviceUniqueID != null)
				hsDetails.put("DeviceUniqueId", deviceUniqueID);
			hsDetails.put("APIFor","UpdateOrder");
			// disableHtmlEscaping keeps characters such as < and = literal in the JSON instead of
			// writing them as unicode escapes.
			Gson gson = new GsonBuilder().disableHtmlEscaping().create();

			json = gson.toJson(hsDetails);


		}

		@Override
		protected String doInBackground(String... strings) {

			String result = "";

			try {


				URL url = new URL(Constants.WEB_API_URL+"api/orders");
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("POST");
				conn.setDoInput(true);
				conn.setDoOutput(true);
				OutputStream os = conn.getOutputStream();
				BufferedWriter writer = new BufferedWriter(
						new OutputStreamWriter(os, "UTF-8"));
				writer.write(json);
				writer.flush();
				writer.close();
				os.close();

				// Only HTTP 200 reads the body; any other code returns an empty string.
				int responseCode = conn.getResponseCode();

				if (responseCode == HttpURLConnection.HTTP_OK) {
					BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));


					String line;
					while ((line = br.readLine()) != null) {
						result += line;

					}
					br.close();

				} else {
					result = "";
				}
				conn.disconnect();

			} catch (Exception e) {
				// On failure the exception message becomes the result; onPostExecute does nothing
				// with the result.
				result = e.getMessage();
				Log.d("SignIn", "Error: " + e.getMessage());
			}

			return result;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

		}
	}

	/**
	 * Downloads the image at imageUrl into the outer myBitmap field. The returned string is null
	 * on success and empty on failure, and the caller does not use it.
	 */
	public class getBitmapFromURL extends AsyncTask<String, String, String> {

		String imageUrl;
		StringBuilder stringBuilder;

		public getBitmapFromURL(String src) {
			imageUrl = src;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			String result = "";
			try {
				// Surrounding spaces and double quotes are removed and inner spaces become %20, so
				// " \"a b.png\" " becomes "a%20b.png".
				String myUrl = imageUrl.trim().replace("\"", "").replace(" ", "%20");
				URL url = new URL(myUrl);
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				connection.setDoInput(true);
				connection.connect();
				InputStream input = connection.getInputStream();
				// BitmapFactory returns null when the stream cannot be decoded, which leaves the
				// notification without a picture.
				myBitmap = BitmapFactory.decodeStream(input);
				input.close();
				connection.disconnect();
				result = null;

			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;

		}

	}


}
