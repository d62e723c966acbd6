/*
 * Hosts one ChatFragment1 bound to chat id "1" under a toolbar titled for the admin. On a fresh
 * start it adds the fragment. After recreation the fragment manager has already restored it, so it
 * is looked up instead of added a second time. Its static flag and instance let the notification
 * path pass admin messages in, and they are forwarded to the fragment.
 */
package com.talbedor.ChatFiles;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.talbedor.R;
import com.talbedor.activities.MerchantMainActivity;
import com.talbedor.utils.ChatMessageEntity;

/**
 * The chat with the admin: ChatFragment1 over the messages stored with ActivityGuid "1".
 */
public class ChatMessagesActivity extends AppCompatActivity {

    // True while the screen is on top: BMNotificationIntentService then hands admin messages to
    // currentChatActivity instead of posting a notification.
    public static boolean ChatStatus = false;
    /**
     * The last resumed instance; onPause clears only ChatStatus, so this keeps pointing at the
     * activity.
     */
    public static ChatMessagesActivity currentChatActivity;

    private Toolbar chatToolbar;
    private MerchantMainActivity mainActivity;
    ChatFragment1 chatFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            mainActivity = new MerchantMainActivity();
            // The locale is applied before setContentView so the layout and the title are inflated
            // in the saved language.
            mainActivity.updateResources(this);
            setContentView(R.layout.activity_chat_messages);

            chatToolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(chatToolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.details_chat_admin_title));

            // Adding the fragment only when there is no saved state keeps a recreated activity
            // from stacking a second fragment over the restored one.
            if (savedInstanceState == null) {
                chatFragment = new ChatFragment1();
                Bundle arguments = new Bundle();
                arguments.putString("OrderId", "1");
                chatFragment.setArguments(arguments);
                getSupportFragmentManager().beginTransaction().replace(R.id.chat_messages_container, chatFragment).commit();
            } else {
                // Null when the restore found no fragment; the catch in updateScreenFromReceiver
                // then absorbs the failure.
                chatFragment = (ChatFragment1) getSupportFragmentManager().findFragmentById(R.id.chat_messages_container);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ChatStatus = true;
        currentChatActivity = this;
    }

    @Override
    protected void onPause() {
        super.onPause();
        ChatStatus = false;
    }

    public void updateScreenFromReceiver(ChatMessageEntity chatMessageEntity) {
        try {
            chatFragment.updateScreenFromReceiver(chatMessageEntity);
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
        return super.onOptionsItemSelected(item);
    }
}
