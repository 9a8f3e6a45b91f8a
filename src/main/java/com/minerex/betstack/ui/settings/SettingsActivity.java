/*
 * Lets the user choose how many minutes before an event to be reminded of a bet: off, 5, 10 or 15.
 * The radio group's listener keeps timeBeforeEvent in step with the checked button. onCreate fills
 * the selection from preferences. Save writes timeBeforeEvent back to preferences and closes,
 * while Cancel closes without saving.
 */
package com.minerex.betstack.ui.settings;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.minerex.betstack.App;
import com.minerex.betstack.R;

public class SettingsActivity extends AppCompatActivity {

    private RadioButton off;
    private RadioButton five;
    private RadioButton ten;
    private RadioButton fifteen;

    /**
     * The click handlers are built here and attached in onCreate. The save handler reads
     * timeBeforeEvent only when clicked, so it stores whatever is selected at that moment.
     */
    public SettingsActivity() {
        onCancelClick = v -> finish();
        onSaveClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App.instance.preferences.setMinutesToRemindForBet(timeBeforeEvent);
                finish();
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.settings);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView title = findViewById(R.id.main_title);
        title.setText(R.string.settings);

        View cancel = findViewById(R.id.cancel_btn);
        View save = findViewById(R.id.save_btn);

        off = findViewById(R.id.radioButton1);
        five = findViewById(R.id.radioButton2);
        ten = findViewById(R.id.radioButton3);
        fifteen = findViewById(R.id.radioButton4);

        cancel.setOnClickListener(onCancelClick);
        save.setOnClickListener(onSaveClick);

        ((RadioGroup) findViewById(R.id.reminder_group)).setOnCheckedChangeListener((group, checkedId) -> {
            // 0 stands for "off". The other values are minutes before the event.
            switch (checkedId) {
                case R.id.radioButton1:
                    timeBeforeEvent = 0;
                    break;
                case R.id.radioButton2:
                    timeBeforeEvent = 5;
                    break;
                case R.id.radioButton3:
                    timeBeforeEvent = 10;
                    break;
                case R.id.radioButton4:
                    timeBeforeEvent = 15;
                    break;
            }
        });

        // This must run after the group listener is set. Checking a button in the group fires that
        // listener, which copies the stored value into timeBeforeEvent. With the order reversed,
        // the field would stay 0 and Save would write 0 unless the user picked again.
        populateData();
    }

    private void populateData() {
        int minutesToRemindForBet = App.instance.preferences.getMinutesToRemindForBet();

        // "Off" is saved as 0; -1 means never stored, which App turns into 5 at start
        if (minutesToRemindForBet == 0 || minutesToRemindForBet == -1) {
            off.setChecked(true);
        } else {
            // A stored value other than 0, -1, 5, 10 or 15 checks no button, so timeBeforeEvent
            // keeps its default of 0 until the user picks one.
            switch (minutesToRemindForBet) {
                case 5:
                    five.setChecked(true);
                    break;
                case 10:
                    ten.setChecked(true);
                    break;
                case 15:
                    fifteen.setChecked(true);
                    break;
            }
        }
    }

    View.OnClickListener onCancelClick;
    View.OnClickListener onSaveClick;
    /**
     * Minutes chosen in the radio group. It is 0 until a button is checked.
     */
    int timeBeforeEvent;
}
