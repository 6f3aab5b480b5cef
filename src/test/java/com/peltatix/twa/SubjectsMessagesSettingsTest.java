/*
 * Robolectric tests that drive the subject list, message list, settings and sleep-timer screens
 * through their views, then check what appears, what gets stored and what gets scheduled. Each
 * test opens screens with the AppTest helpers, waits on list contents, clicks rows or controls,
 * and asserts titles, the WebView's last loaded URL, toasts, alarms and a stored preference.
 * Calling Host.app().onCreate() partway through re-runs the application's start. That lets the
 * tests check that read marks and push state outlive it on freshly opened screens.
 */
package com.peltatix.twa;

import android.app.AlarmManager;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.webkit.WebView;
import android.widget.NumberPicker;
import android.widget.RadioButton;

import com.peltatix.twa.activity.AboutActivity;
import com.peltatix.twa.activity.AutoCloseSettingActivity;
import com.peltatix.twa.activity.MainActivity;
import com.peltatix.twa.activity.MessageDeatilsActivity;
import com.peltatix.twa.activity.SearchResultSubjectActivity;
import com.peltatix.twa.activity.SettingsActivity;
import com.peltatix.twa.fragment.MessageFragment;
import com.peltatix.twa.fragment.SubjectFragment;
import com.peltatix.twa.host.Host;
import com.peltatix.twa.services.DownloadService;
import com.peltatix.twa.services.MediaPlayerService;
import com.peltatix.twa.utils.Util;
import com.peltatix.twa.widgets.ChildRadioGroup;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SubjectsMessagesSettingsTest extends AppTest {

    /**
     * Returns the RecyclerView with id list inside the view of the given fragment type, so it
     * fails through tab when no such fragment is attached.
     */
    private static RecyclerView tabList(MainActivity main, Class<? extends Fragment> type) {
        return tab(main, type).findViewById(R.id.list);
    }

    /**
     * Scans the main activity's fragments in fragment-manager order and returns the view of the
     * first instance of type. That view can still be null if the fragment has not created it yet.
     */
    private static View tab(MainActivity main, Class<? extends Fragment> type) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment))
                return fragment.getView();
        }
        // Throwing here makes a missing tab fail with the fragment's class name as the message,
        // rather than with a later NullPointerException.
        throw new AssertionError(type.getSimpleName());
    }

    private static String loadedUrl(MessageDeatilsActivity page) {
        // Robolectric's WebView shadow records loaded URLs instead of rendering them, so this is
        // the address the detail page asked for.
        return shadowOf((WebView) page.findViewById(R.id.mWebView)).getLastLoadedUrl();
    }

    @Test
    public void subjectsPageOnScrollSearchAndOpenTheirPage() {
        MainActivity main = open(MainActivity.class, null);
        RecyclerView subjects = tabList(main, SubjectFragment.class);
        // Laying all rows out reaches the list's end, which asks for the next page.
        await(() -> row(subjects, 0) != null && subjects.getAdapter().getItemCount() == 11);
        assertEquals("周末看展指南", text(row(subjects, 0), R.id.title));
        assertEquals("城市规划馆", text(row(subjects, 10), R.id.title));
        // The network is cut only after the first load has finished, so the failure toast checked
        // below comes from the pull itself.
        await(() -> !loadingBar(tab(main, SubjectFragment.class).findViewById(R.id.listContainer)));
        network(false);
        pull(tab(main, SubjectFragment.class).findViewById(R.id.mSwipeRefresh));
        assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
        // The network comes back before the row click, so the detail page can load.
        network(true);
        row(subjects, 1).performClick();
        MessageDeatilsActivity page = next(MessageDeatilsActivity.class);
        assertEquals("青铜时代", page.getTitle());
        // Row 1 opens the theme page of id 2, with the id passed as theme_id in the query.
        assertEquals("http://203.0.113.1/shanghai_twa/index.php/app/theme_info/get_theme_url?theme_id=2", loadedUrl(page));

        // The search screen takes its query from the "search" extra. Six results are expected for
        // 馆.
        SearchResultSubjectActivity search = open(SearchResultSubjectActivity.class, extras("search", "馆"));
        RecyclerView found = search.findViewById(R.id.list);
        await(() -> row(found, 0) != null && found.getAdapter().getItemCount() == 6);
        assertEquals("亲子博物馆", text(row(found, 0), R.id.title));
        assertEquals("城市规划馆", text(row(found, 5), R.id.title));
    }

    @Test
    public void anOpenedMessageStaysReadAfterARestart() {
        MainActivity main = open(MainActivity.class, null);
        // tapTab's result feeds tabList, so it is the MainActivity. Index 2 selects the tab
        // holding MessageFragment.
        RecyclerView messages = tabList(tapTab(main, 2), MessageFragment.class);
        await(() -> row(messages, 0) != null && messages.getAdapter().getItemCount() == 2);
        await(() -> !loadingBar(tab(main, MessageFragment.class).findViewById(R.id.listContainer)));
        // The pull-to-refresh reloads the same two messages, so the unread tag checked next comes
        // from a refreshed list.
        pull(tab(main, MessageFragment.class).findViewById(R.id.mSwipeRefresh));
        await(() -> row(messages, 0) != null && messages.getAdapter().getItemCount() == 2);
        assertEquals(View.VISIBLE, row(messages, 0).findViewById(R.id.tag_unread).getVisibility());
        row(messages, 0).performClick();
        MessageDeatilsActivity page = next(MessageDeatilsActivity.class);
        assertEquals("新展上线：青铜器特展", page.getTitle());
        assertEquals("http://203.0.113.1/shanghai_twa/index.php/app/msg_info/get_msg_url?msg_id=1", loadedUrl(page));

        // The read mark checked below must survive a re-run of the application's onCreate and a
        // brand-new MainActivity.
        Host.app().onCreate();
        RecyclerView again = tabList(tapTab(open(MainActivity.class, null), 2), MessageFragment.class);
        await(() -> row(again, 0) != null && again.getAdapter().getItemCount() == 2);
        // INVISIBLE rather than GONE means the read row keeps the tag's space. Only the opened
        // message changes; the second one stays unread.
        assertEquals(View.INVISIBLE, row(again, 0).findViewById(R.id.tag_unread).getVisibility());
        assertEquals(View.VISIBLE, row(again, 1).findViewById(R.id.tag_unread).getVisibility());

        network(false);
        // Offline, the message tab must end on its empty view with the progress container GONE,
        // not stay stuck loading.
        MainActivity offline = tapTab(open(MainActivity.class, null), 2);
        await(() -> tab(offline, MessageFragment.class).findViewById(R.id.internalEmpty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, tab(offline, MessageFragment.class).findViewById(R.id.progressContainer).getVisibility());
    }

    @Test
    public void pushSwitchHoldsAcrossAStartAndAboutOpens() {
        SettingsActivity settings = open(SettingsActivity.class, null);
        SwitchCompat push = settings.findViewById(R.id.switch_push);
        assertTrue(push.isChecked());
        // Unchecking stops JPush at once, and a re-run onCreate must not restart it. The same
        // holds in reverse after rechecking.
        push.setChecked(false);
        assertTrue(JPushInterface.isPushStopped(Host.app()));
        Host.app().onCreate();
        assertTrue(JPushInterface.isPushStopped(Host.app()));
        push.setChecked(true);
        assertFalse(JPushInterface.isPushStopped(Host.app()));
        Host.app().onCreate();
        assertFalse(JPushInterface.isPushStopped(Host.app()));
        settings.findViewById(R.id.menu_about).performClick();
        next(AboutActivity.class);
    }

    @Test
    public void sleepTimerSchedulesCancelsAndClosesEveryScreenWhenItFires() throws Exception {
        // Robolectric's alarm shadow keeps scheduled alarms, so their trigger times and
        // PendingIntents can be inspected.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE));
        AutoCloseSettingActivity timer = open(AutoCloseSettingActivity.class, null);
        ChildRadioGroup group = timer.findViewById(R.id.mChildRadioGroup);
        // Child 2 must schedule an alarm 20 × 60000 = 1,200,000 ms ahead. The 5000 ms delta
        // absorbs the time between scheduling and this check.
        group.getChildAt(2).performClick();
        assertEquals(20 * 60000L, alarms.peekNextScheduledAlarm().getTriggerAtMs() - System.currentTimeMillis(), 5000);
        assertEquals("定时功能已开启", text(timer.getWindow().getDecorView(), R.id.tv_status));
        // A second instance of the timer screen must restore the chosen radio button.
        AutoCloseSettingActivity back = open(AutoCloseSettingActivity.class, null);
        assertTrue(((RadioButton) ((ChildRadioGroup) back.findViewById(R.id.mChildRadioGroup)).getChildAt(2)).isChecked());
        // Child 0 switches the timer off and must leave no alarm.
        group.getChildAt(0).performClick();
        assertNull(alarms.peekNextScheduledAlarm());

        // Child 4 opens a two-picker dialog that is confirmed through BUTTON_NEGATIVE. Confirming
        // 0 and 0 must schedule nothing.
        group.getChildAt(4).performClick();
        AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.numberPicker)).setValue(0);
        ((NumberPicker) picker.findViewById(R.id.numberPicker2)).setValue(0);
        picker.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // pump runs posted main-thread work and queued service start and stop requests before the
        // alarm is checked.
        Host.pump();
        assertNull(alarms.peekNextScheduledAlarm());
        group.getChildAt(4).performClick();
        picker = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.numberPicker)).setValue(1);
        ((NumberPicker) picker.findViewById(R.id.numberPicker2)).setValue(30);
        picker.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.pump();
        // Pickers at 1 and 30 give 1 × 60 + 30 = 90 minutes, so the alarm lands 5,400,000 ms
        // ahead.
        assertEquals(90 * 60000L, alarms.peekNextScheduledAlarm().getTriggerAtMs() - System.currentTimeMillis(), 5000);

        MainActivity main = open(MainActivity.class, null);
        // Sending the alarm's PendingIntent directly acts as its firing; pump then runs whatever
        // it queued.
        alarms.peekNextScheduledAlarm().operation.send();
        Host.pump();
        // Host drops a service from this map only when destroying it. So firing must stop both
        // services, finish all three activities and store autoClose as "1".
        assertFalse(Host.services.containsKey(MediaPlayerService.class));
        assertFalse(Host.services.containsKey(DownloadService.class));
        assertTrue(main.isFinishing() && timer.isFinishing() && back.isFinishing());
        assertEquals("1", Util.getSharedPreferences(Host.app(), "autoClose"));
    }
}
