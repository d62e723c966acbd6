/*
 * Lets the user pick a notification tone and a volume for each of three kinds of alert. setupTone
 * is called once per kind with its own button, label, seek bar, preference keys and request code.
 * The button opens the system ringtone picker, and the result comes back in onActivityResult,
 * which maps the request code back to a key and a label. Tones are kept as URI strings and volumes
 * as ints, each written with commit as soon as it changes. showToneName turns a stored URI into a
 * readable title.
 */
package com.talbedor.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talbedor.R;

/**
 * Tone and volume of the chat, new order and order update notifications. They are stored in the
 * preferences that MyPREFERENCES names, under the keys BMNotificationIntentService reads.
 */
public class SettingActivity extends AppCompatActivity {

    private static final String MyPREFERENCES = null;
    /**
     * The request codes tell onActivityResult which of the three pickers returned, so they must
     * stay distinct.
     */
    private static final int CHAT_TONE_REQUEST = 1;
    private static final int NEW_ORDER_TONE_REQUEST = 2;
    private static final int UPDATE_ORDER_TONE_REQUEST = 3;

    Toolbar settingToolbar;
    TextView chatToneTextV, newOrderToneTextV, updateOrderToneTextV;
    SharedPreferences app_preference = null;
    AudioManager audioManager;
    MerchantMainActivity mainActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mainActivity = new MerchantMainActivity();
        mainActivity.updateResources(this);

        setContentView(R.layout.activity_setting);

        settingToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(settingToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.settingsTitle));

        app_preference = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        chatToneTextV = (TextView) findViewById(R.id.chat_tone_text);
        newOrderToneTextV = (TextView) findViewById(R.id.new_order_tone_text);
        updateOrderToneTextV = (TextView) findViewById(R.id.update_order_tone_text);

        // The tone key strings passed here must match those in onActivityResult, because that
        // method stores the picked tone under the key it chooses for the request code.
        setupTone((Button) findViewById(R.id.btn_chat_tone), chatToneTextV, (SeekBar) findViewById(R.id.seek_chat_volume),
                "ChatRingTone", "ChatRingToneVolume", CHAT_TONE_REQUEST);
        setupTone((Button) findViewById(R.id.btn_new_order_tone), newOrderToneTextV, (SeekBar) findViewById(R.id.seek_new_order_volume),
                "NewOrderRingTone", "NewOrderRingToneVolume", NEW_ORDER_TONE_REQUEST);
        setupTone((Button) findViewById(R.id.btn_update_order_tone), updateOrderToneTextV, (SeekBar) findViewById(R.id.seek_update_order_volume),
                "UpdateOrderRingTone", "UpdateOrderRingToneVolume", UPDATE_ORDER_TONE_REQUEST);
    }

    /**
     * Shows the stored tone, opens the tone picker on the button and stores every volume change.
     */
    private void setupTone(Button chooseButton, TextView toneTextV, SeekBar volumeSeekBar, final String toneKey,
                           final String volumeKey, final int requestCode) {
        // Any exception while wiring one kind is caught here, so the other kinds are still set up.
        try {
            showToneName(toneTextV, app_preference.getString(toneKey, null));

            chooseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Read at click time rather than captured at setup, so a tone picked
                        // earlier in this session is the one preselected.
                        String tone = app_preference.getString(toneKey, null);
                        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                        // Hides the picker's silent entry.
                        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
                        // Preselects the stored tone; when none is stored the picker opens with
                        // nothing preselected.
                        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, tone != null ? Uri.parse(tone) : null);
                        startActivityForResult(intent, requestCode);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            // The ring stream is the one the service sets; its default is the music stream maximum.
            volumeSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_RING));
            // setMax runs first because SeekBar clamps progress to its max. A stored or default
            // value above the ring maximum therefore shows as that maximum; for example, 15 on a
            // max of 7 shows 7.
            volumeSeekBar.setProgress(app_preference.getInt(volumeKey, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)));
            // The listener is attached after setProgress, so showing the initial value writes
            // nothing. After that, every step of a drag is committed at once, whether or not the
            // user made it.
            volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    SharedPreferences.Editor edit = app_preference.edit();
                    edit.putInt(volumeKey, progress);
                    edit.commit();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves both the stored tone and its label as they were.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        try {
            String toneKey;
            TextView toneTextV;
            if (requestCode == CHAT_TONE_REQUEST) {
                toneKey = "ChatRingTone";
                toneTextV = chatToneTextV;
            } else if (requestCode == NEW_ORDER_TONE_REQUEST) {
                toneKey = "NewOrderRingTone";
                toneTextV = newOrderToneTextV;
            } else if (requestCode == UPDATE_ORDER_TONE_REQUEST) {
                toneKey = "UpdateOrderRingTone";
                toneTextV = updateOrderToneTextV;
            } else {
                return;
            }
            Uri pickedUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            SharedPreferences.Editor edit = app_preference.edit();
            // Without a picked tone the key is removed and the service plays the app's own sound.
            if (pickedUri != null) {
                edit.putString(toneKey, pickedUri.toString());
            } else {
                edit.remove(toneKey);
            }
            edit.commit();
            // The label is set from the same value that was just written, so it matches what is
            // stored.
            showToneName(toneTextV, pickedUri != null ? pickedUri.toString() : null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows the default-tone label when no URI is stored, and the tone's title otherwise. If the
     * ringtone cannot be found or reading its title throws, the raw URI string is shown instead.
     */
    private void showToneName(TextView toneTextV, String tone) {
        String toneName = getString(R.string.settingsDefaultTone);
        if (tone != null) {
            toneName = tone;
            try {
                Ringtone ringtone = RingtoneManager.getRingtone(this, Uri.parse(tone));
                if (ringtone != null) {
                    toneName = ringtone.getTitle(this);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        toneTextV.setText(toneName);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen and returns to the activity beneath it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
