/*
 * Shows one chat's stored messages as "sender: body" rows and sends new ones. onCreate reads the
 * chat id and the helpers. onCreateView binds the list to chatRows through chatAdapter. onResume
 * publishes this fragment in the static fields, reloads the rows from the local store and clears
 * the chat's stored notifications. A sent message is stored first, appended to the list at once
 * and posted only when a connection exists; the send call hands this fragment over so the reply
 * path can call back into callRefreshAll. onPause lowers only ChatStatus, while chatActivityId and
 * currentChatFragment keep their last values.
 */
package com.talbedor.ChatFiles;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.talbedor.Models.LoginCredentials;
import com.talbedor.R;
import com.talbedor.activities.MerchantMainActivity;
import com.talbedor.activities.OrderDetailsActivity;
import com.talbedor.utils.ChatMessageEntity;
import com.talbedor.webserviceHelpers.ConnectivityHelper;
import com.talbedor.webserviceHelpers.PersistBackendChanges;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The chat of one order (argument "OrderId", the activity guid; "1" is the chat with the admin).
 * Lists the stored messages and sends new ones through PersistBackendChanges.
 */
public class ChatFragment1 extends Fragment {

    // True while the chat is on screen: BMNotificationIntentService then hands new messages of
    // chatActivityId to currentChatFragment instead of posting a notification.
    public static boolean ChatStatus = false;
    /**
     * Set in onResume to activityGuid and not reset on pause, so it names the open chat only while
     * ChatStatus is true.
     */
    public static String chatActivityId;
    /**
     * The last resumed instance; onPause leaves it set, so it can point at a fragment that is no
     * longer shown.
     */
    public static ChatFragment1 currentChatFragment;

    private static final String MyPREFERENCES = null;
    /**
     * Read for the per-order "DisableChat" flag; if onCreate failed it stays null, and the catch
     * in onCreateView absorbs the resulting failure.
     */
    SharedPreferences app_preference = null;

    /**
     * Chat id from the "OrderId" argument; getRowText treats "1" as the admin chat, and
     * sendMessage parses it as the numeric ActivityId.
     */
    String activityGuid;
    ListView chatListView;
    EditText messageEditText;
    Button sendButton;
    View sendLayout;
    /**
     * Backing list of chatAdapter: it is cleared and refilled in place, never replaced, so the
     * adapter always sees the current rows.
     */
    ArrayList<String> chatRows = new ArrayList<>();
    ArrayAdapter<String> chatAdapter;
    /**
     * Used only as a holder of store helpers, not as a running activity.
     */
    MerchantMainActivity mainActivity;
    LoginCredentials loginCredentials;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // getArguments is null when the fragment was made without arguments; the catch then
            // leaves every field below unset.
            activityGuid = getArguments().getString("OrderId");
            mainActivity = new MerchantMainActivity();
            loginCredentials = LoginCredentials.getInstance(getActivity());
            app_preference = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat, container, false);
        try {
            chatListView = (ListView) view.findViewById(R.id.chat_list);
            messageEditText = (EditText) view.findViewById(R.id.chat_message_edit);
            sendButton = (Button) view.findViewById(R.id.chat_send_button);
            sendLayout = view.findViewById(R.id.chat_send_layout);

            chatAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, chatRows);
            chatListView.setAdapter(chatAdapter);

            // Orders placed on the website cannot be answered from the app.
            if (app_preference.getBoolean("DisableChat" + activityGuid, false)) {
                // Hiding the input row stops sending, but messages are still listed and still
                // arrive.
                sendLayout.setVisibility(View.GONE);
            }

            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendMessage();
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // The three statics are set together so the notification path sees a matching flag,
            // chat id and fragment.
            ChatStatus = true;
            chatActivityId = activityGuid;
            currentChatFragment = this;
            callRefreshAll();
            // The messages are on screen now, so the stored notifications of this order are read.
            mainActivity.deleteNotificationsFromDB(getActivity(), activityGuid);
            // Only OrderDetailsActivity has a tab title to update; inside ChatMessagesActivity
            // this step is skipped.
            if (getActivity() instanceof OrderDetailsActivity) {
                ((OrderDetailsActivity) getActivity()).changeTitle(getActivity(), 0, OrderDetailsActivity.orderDetailsTabLayout, true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the flag is lowered; chatActivityId and currentChatFragment keep pointing at this
        // fragment.
        ChatStatus = false;
    }

    /**
     * Appends a message that arrived while the chat is open (the service stored it already).
     */
    public void updateScreenFromReceiver(ChatMessageEntity chatMessageEntity) {
        try {
            // Appends without rereading the store; a later callRefreshAll rebuilds every row from
            // the store anyway.
            chatRows.add(getRowText(chatMessageEntity));
            chatAdapter.notifyDataSetChanged();
            // Scrolls to the newest row, which is the last index.
            chatListView.setSelection(chatRows.size() - 1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reloads the stored messages of this chat.
     */
    public void callRefreshAll() {
        try {
            // getChatMessages returns an empty list on a store error, so the screen then shows no
            // rows instead of failing.
            ArrayList<ChatMessageEntity> chatMessages = mainActivity.getChatMessages(getActivity(), activityGuid);
            // Clearing before refilling drops rows that updateScreenFromReceiver appended, so none
            // appear twice.
            chatRows.clear();
            for (int i = 0; i < chatMessages.size(); i++) {
                chatRows.add(getRowText(chatMessages.get(i)));
            }
            chatAdapter.notifyDataSetChanged();
            chatListView.setSelection(chatRows.size() - 1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private String getRowText(ChatMessageEntity chatMessageEntity) {
        String sender;
        // The checks run in order: own messages first (SenderId equals the pharmacy id, ignoring
        // case), then a non-empty SenderName, then the admin chat, then the customer. For example,
        // in chat "1" a message from another sender with no SenderName gets the admin label.
        if (chatMessageEntity.SenderId != null && chatMessageEntity.SenderId.equalsIgnoreCase(loginCredentials.getPharmacyId())) {
            sender = getString(R.string.details_chat_me);
        } else if (chatMessageEntity.SenderName != null && !chatMessageEntity.SenderName.equalsIgnoreCase("")) {
            sender = chatMessageEntity.SenderName;
        } else if ("1".equalsIgnoreCase(activityGuid)) {
            sender = getString(R.string.details_chat_admin);
        } else {
            sender = getString(R.string.details_chat_customer);
        }
        // A null MessageBody shows as the text "null" after the colon.
        return sender + ": " + chatMessageEntity.MessageBody;
    }

    /**
     * Stores the typed message as a local change, shows it and posts it. Without a connection it
     * stays marked IsPresistanceRequired and NetworkChangeReceiver sends it later.
     */
    private void sendMessage() {
        try {
            // The text is trimmed, so a message of only spaces counts as empty and is not sent.
            String messageBody = messageEditText.getText().toString().trim();
            if (messageBody.equalsIgnoreCase(""))
                return;

            // Uses the same pattern and UTC zone that checkActiveOrder parses: no zone suffix and
            // no milliseconds, and a send at 2:05:09 pm UTC is written with hour 14.
            SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            ChatMessageEntity chatMessageEntity = new ChatMessageEntity();
            chatMessageEntity.ActivityGuid = activityGuid;
            // A guid that is not a decimal integer throws NumberFormatException here; the catch
            // then drops the message before it is stored or shown.
            chatMessageEntity.ActivityId = Integer.valueOf(activityGuid);
            chatMessageEntity.MessageBody = messageBody;
            chatMessageEntity.MessageType = "Message";
            chatMessageEntity.SenderId = loginCredentials.getPharmacyId();
            chatMessageEntity.StoreId = loginCredentials.getPharmacyId();
            chatMessageEntity.PasswordSalt = loginCredentials.getPasswordSalt();
            chatMessageEntity.APIFor = "PharmacyChat";
            chatMessageEntity.CreatedOnUtc = utcFormat.format(new Date());
            // addChatMessageToDB sets this mark again itself, so it holds whatever the caller
            // sets.
            chatMessageEntity.IsPresistanceRequired = true;

            // Stored before posting so the message survives a failed or missing connection.
            mainActivity.addChatMessageToDB(getActivity(), chatMessageEntity);
            // Shown at once through the same path that received messages take.
            updateScreenFromReceiver(chatMessageEntity);
            messageEditText.setText("");

            if (new ConnectivityHelper(getActivity()).isConnected()) {
                // The whole entity, mark included, is serialized. The arguments after the JSON
                // match those PersistBackEndChanges passes for chat messages, except that this
                // fragment is handed over and fromNetworkChange is false.
                Gson gson = new Gson();
                // On the reply PersistBackendChanges stores the server Id and calls callRefreshAll.
                new PersistBackendChanges(getActivity(), activityGuid).callHTTP(gson.toJson(chatMessageEntity), activityGuid, true, chatMessageEntity, this, false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
