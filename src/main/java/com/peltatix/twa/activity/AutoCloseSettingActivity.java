/*
 * Lets the user choose a timer that later sends a broadcast to AutoCloseReceiver through
 * AlarmManager. The chosen option index is stored in the "autoClose" preference as index plus one,
 * so "1" means off. Index 0 is off, indices 1 to 3 are presets of 15 minutes, 20 minutes and one
 * hour, and index 4 opens a dialog for a custom length in hours and minutes. Every schedule uses
 * the same PendingIntent, so setting a new alarm replaces the previous one and cancelling removes
 * it.
 */
package com.peltatix.twa.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.peltatix.twa.R;
import com.peltatix.twa.services.AutoCloseReceiver;
import com.peltatix.twa.utils.Util;
import com.peltatix.twa.widgets.ChildRadioGroup;

import java.util.Calendar;

public class AutoCloseSettingActivity extends BaseActivity {
    private ChildRadioGroup childRadioGroup;
    private AlarmManager alarmManager;
    /**
     * Built once in initViews from request code 0 and a fixed Intent, and used both to schedule
     * and to cancel the alarm.
     */
    private PendingIntent operation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = getLayoutInflater().inflate(R.layout.activity_auto_close_setting, null);
        setContentView(rootView);
        initToolbar();
    }

    @Override
    public void initViews() {
        super.initViews();
        childRadioGroup = (ChildRadioGroup) findViewById(R.id.mChildRadioGroup);
        // A stored "3" checks index 2, the 20-minute option; parseInt throws NumberFormatException
        // if the stored text is not a number.
        childRadioGroup.checked(Integer.parseInt(Util.getSharedPreferences(mContext, "autoClose")) - 1);
        // Any stored value other than "1" means a timer option was chosen, so the status text
        // shows it as on.
        if (Integer.parseInt(Util.getSharedPreferences(mContext, "autoClose")) != 1) {
            TextView tv_status = (TextView) findViewById(R.id.tv_status);
            tv_status.setText("定时功能已开启");
        }
        // Registered after the saved choice is restored, so restoring it does not run this
        // listener or schedule anything.
        childRadioGroup.setOnCheckedChangeListener(new ChildRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ChildRadioGroup group, int checkedId) {
                Calendar calendar;
                switch (checkedId) {
                    case 0:
                        // Off: cancels the pending broadcast, if the manager and intent exist.
                        if (alarmManager != null && operation != null)
                            alarmManager.cancel(operation);
                        break;
                    case 1:
                        // Each preset counts from now: choosing 15 minutes at 10:00 schedules the
                        // broadcast for 10:15, and RTC_WAKEUP wakes the device if it is asleep.
                        calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(System.currentTimeMillis());
                        calendar.add(Calendar.MINUTE, 15);
                        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), operation);
                        break;
                    case 2:
                        calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(System.currentTimeMillis());
                        calendar.add(Calendar.MINUTE, 20);
                        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), operation);
                        break;
                    case 3:
                        calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(System.currentTimeMillis());
                        calendar.add(Calendar.HOUR, 1);
                        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), operation);
                        break;
                    case 4:
                        // The custom option schedules nothing here; the dialog's confirm button
                        // sets that alarm.
                        break;
                }
                TextView tv_status = (TextView) findViewById(R.id.tv_status);
                tv_status.setText((checkedId == 0 ? "定时功能未开启" : "定时功能已开启"));
                // Stored as index plus one, so off (index 0) is saved as "1", which is how
                // initViews reads it back.
                Util.saveSharedPreferences(mContext, "autoClose", checkedId + 1 + "");
            }
        });
        // Assigned after the listener is registered but before any user choice can reach it.
        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(mContext, AutoCloseReceiver.class);
        operation = PendingIntent.getBroadcast(this, 0, intent, 0);
        // The fifth child is the custom option: tapping it checks index 4 and opens the hour and
        // minute dialog.
        childRadioGroup.getChildAt(4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                childRadioGroup.checked(4);
                initTimePicker();
            }
        });
    }

    @Override
    public void initToolbar() {
        super.initToolbar();
        toolbar = $(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("定时");
        initViews();
    }

    NumberPicker numberPicker;
    NumberPicker numberPicker2;
    AlertDialog timePicker;

    private void initTimePicker() {
        View v = getLayoutInflater().inflate(R.layout.layout_pick_time, null);
        numberPicker = (NumberPicker) v.findViewById(R.id.numberPicker);
        numberPicker2 = (NumberPicker) v.findViewById(R.id.numberPicker2);
        // Hours run from 0 to 24 and minutes from 0 to 60, since NumberPicker's minimum defaults
        // to 0.
        numberPicker.setMaxValue(24);
        numberPicker2.setMaxValue(60);
        numberPicker.setOnValueChangedListener(onValueChangeListener);
        numberPicker2.setOnValueChangedListener(onValueChangeListener);
        timePicker = new AlertDialog.Builder(mContext)
                .create();
        timePicker.setView(v);
        timePicker.setTitle("0小时0分钟后关闭");
        // This button closes the dialog and switches the choice back to off.
        timePicker.setButton(AlertDialog.BUTTON_POSITIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                //未选时长，定时关闭
                childRadioGroup.checked(0);
            }
        });
        // Schedules only when at least one picker is non-zero: 1 hour and 30 minutes chosen at
        // 10:00 gives 11:30, while 0 and 0 schedules nothing.
        timePicker.setButton(AlertDialog.BUTTON_NEGATIVE, "确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (numberPicker2.getValue() != 0 || numberPicker.getValue() != 0) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(System.currentTimeMillis());
                    calendar.add(Calendar.HOUR, numberPicker.getValue());
                    calendar.add(Calendar.MINUTE, numberPicker2.getValue());
                    alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), operation);
                }
            }
        });
        timePicker.show();
    }

    NumberPicker.OnValueChangeListener onValueChangeListener = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            // Rebuilds the title from both pickers on every change; for example 2 and 15 give
            // "2小时15分钟后关闭".
            timePicker.setTitle(numberPicker.getValue() + "小时" + numberPicker2.getValue() + "分钟后关闭");
        }
    };
}
