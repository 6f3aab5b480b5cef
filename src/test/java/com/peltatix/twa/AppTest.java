package com.peltatix.twa;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peltatix.twa.activity.BaseActivity;
import com.peltatix.twa.host.Host;
import com.peltatix.twa.host.StubServer;
import com.peltatix.twa.services.MediaPlayerService;
import com.peltatix.twa.utils.UserInfo;
import com.loopj.android.http.AsyncHttpClient;
import com.nispok.snackbar.Snackbar;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test on a freshly started app with the host and the server stand-in running.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected StubServer server;

    @Before
    public void startHost() throws Exception {
        // The app keeps these in statics, which outlive one test's application.
        UserInfo.token = "";
        UserInfo.userName = "1";
        UserInfo.userImg = "1";
        MediaPlayerService.audioList.clear();
        BaseActivity.cookieStore = null;
        server = Host.start();
        Host.pump();
    }

    protected static <T extends Activity> T open(Class<T> type, Bundle extras) {
        Intent intent = new Intent(Host.app(), type);
        if (extras != null)
            intent.putExtras(extras);
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        Host.pump();
        return activity;
    }

    /**
     * Opens the screen the app asked for last, checking that it is of the given type.
     */
    protected static <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        Host.pump();
        return activity;
    }

    protected static void await(BooleanSupplier condition) {
        assertTrue("condition not reached", Host.waitFor(condition, 15000));
    }

    protected static Bundle extras(String... pairs) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < pairs.length; i += 2)
            bundle.putString(pairs[i], pairs[i + 1]);
        return bundle;
    }

    /**
     * The row at a position, after laying the list out.
     */
    protected static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /**
     * Taps a tab of the main screen's tab bar.
     */
    protected static <T extends Activity> T tapTab(T main, int position) {
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.mTabLayout)).getChildAt(0)).getChildAt(position).performClick();
        Host.pump();
        return main;
    }

    /**
     * Takes the network away (requests find nothing at the proxy's port, failing at once) or
     * gives it back.
     */
    protected void network(boolean on) {
        BaseActivity.httpClient.setMaxRetriesAndTimeout(on ? AsyncHttpClient.DEFAULT_MAX_RETRIES : 0, AsyncHttpClient.DEFAULT_RETRY_SLEEP_TIME_MILLIS);
        BaseActivity.httpClient.setProxy("127.0.0.1", on ? server.port() : 1);
    }

    /**
     * Pulls a list down to refresh it, and waits until it stops refreshing.
     */
    protected static void pull(SwipeRefreshLayout swipe) {
        swipe.setRefreshing(true);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        await(() -> !swipe.isRefreshing());
    }

    /**
     * Whether a list's "loading more" bar is still up.
     */
    protected static boolean loadingBar(ViewGroup container) {
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof Snackbar && !((Snackbar) container.getChildAt(i)).isDimissing()
                    && !((Snackbar) container.getChildAt(i)).isDismissed())
                return true;
        }
        return false;
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
