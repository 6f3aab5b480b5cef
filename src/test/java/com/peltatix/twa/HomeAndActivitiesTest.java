/*
 * Covers the start screen, the category lists, search and an activity's details screen, checking
 * each against what the test server returns. AppTest.network switches requests between the server
 * and an unreachable port, so each test can also check how a screen behaves offline and how it
 * recovers. refreshes() bundles the paging and pull-to-refresh checks that the category list and
 * the search list share. Map markers, share content and started intents are read from the objects
 * the app hands them to.
 */
package com.peltatix.twa;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.peltatix.twa.activity.ActiveDetailsActivity;
import com.peltatix.twa.activity.ActiveListActivity;
import com.peltatix.twa.activity.MainActivity;
import com.peltatix.twa.activity.MapGuideActivity;
import com.peltatix.twa.activity.SearchResultActive;
import com.peltatix.twa.activity.SearchResultActiveDetails;
import com.peltatix.twa.host.AppLauncher;
import com.peltatix.twa.host.Host;
import com.peltatix.twa.services.DownloadService;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.umeng.socialize.controller.UMSocialService;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeAndActivitiesTest extends AppTest {

    /**
     * Tab labels and category names are gathered from every TextView under the decor view, so the
     * check holds wherever they are laid out.
     */
    @Test
    public void startShowsTheFourTabsAndTheServersCategories() throws Exception {
        MainActivity main = (MainActivity) AppLauncher.launch();
        RecyclerView list = main.findViewById(R.id.list);
        await(() -> list.getAdapter().getItemCount() == 4);
        Set<String> texts = new HashSet<>();
        AppLauncher.collectTexts(main.getWindow().getDecorView(), texts);
        assertTrue(texts.containsAll(Arrays.asList("首页", "主题", "消息", "我的", "博物馆", "美术展", "城市漫步")));
        // The app starts DownloadService on launch, which Host records.
        assertTrue(Host.services.containsKey(DownloadService.class));
        // Row 0 is a banner whose pager has two pages. Waiting until it reaches page 1 shows that
        // it advances by itself, and clicking the banner row starts no screen.
        ViewPager bannerPager = row(list, 0).findViewById(R.id.mViewPager);
        assertEquals(2, bannerPager.getAdapter().getCount());
        await(() -> bannerPager.getCurrentItem() == 1);
        row(list, 0).performClick();
        assertNull(shadowOf(Host.app()).getNextStartedActivity());

        // Row 2 opens the category list with the category's name as its title.
        row(list, 2).performClick();
        ActiveListActivity kind = next(ActiveListActivity.class);
        assertEquals("美术展", kind.getTitle());

        // Started without a network, the home tab offers to load again.
        network(false);
        MainActivity offline = open(MainActivity.class, null);
        await(() -> offline.findViewById(R.id.internalEmpty).getVisibility() == View.VISIBLE);
        network(true);
        offline.findViewById(R.id.btn_reload).performClick();
        RecyclerView loaded = offline.findViewById(R.id.list);
        await(() -> loaded.getAdapter().getItemCount() == 4);
        assertEquals(View.GONE, offline.findViewById(R.id.internalEmpty).getVisibility());
    }

    /**
     * A paged list's loading bar closes after its next page; a pull starts it again from page 1;
     * a pull without a network ends and says so, keeping the rows.
     */
    private void refreshes(Activity screen, RecyclerView list, int rows) {
        // The first wait needs the loading bar for the next page to close. A pull then reloads
        // from page 1 to the same row count. A pull while offline ends with the failure toast and
        // keeps the existing rows.
        await(() -> !loadingBar(screen.findViewById(R.id.listContainer)));
        pull(screen.findViewById(R.id.mSwipeRefresh));
        await(() -> row(list, 0) != null && list.getAdapter().getItemCount() == rows);
        network(false);
        pull(screen.findViewById(R.id.mSwipeRefresh));
        assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
        assertEquals(rows, list.getAdapter().getItemCount());
        network(true);
    }

    /**
     * Category 1 has two activities, and their time labels are worked out from their start and end
     * dates: the first row shows a start in 3 days and the second an end in 5 days.
     */
    @Test
    public void categoryListCountsDaysAndSearchNarrowsToTheCategory() {
        ActiveListActivity kind = open(ActiveListActivity.class, extras("cate_id", "1", "title", "博物馆"));
        RecyclerView list = kind.findViewById(R.id.list);
        // Laying the rows out reaches the list's end, which asks for the next page.
        await(() -> row(list, 0) != null && list.getAdapter().getItemCount() == 2);
        assertEquals("3天后开始", text(row(list, 0), R.id.tv_time));
        assertEquals("5天后结束", text(row(list, 1), R.id.tv_time));
        refreshes(kind, list, 2);

        // The search text carries a trailing space and still matches two activities across all
        // categories. The second match shows the label for an activity that has already ended.
        SearchResultActive all = open(SearchResultActive.class, extras("search", "展 "));
        RecyclerView found = all.findViewById(R.id.list);
        await(() -> row(found, 0) != null && found.getAdapter().getItemCount() == 2);
        refreshes(all, found, 2);
        assertEquals("活动已结束", text(row(found, 1), R.id.tv_time));

        // Adding cate_id narrows the same search to a single activity from category 1.
        SearchResultActive inCategory = open(SearchResultActive.class, extras("search", "展", "cate_id", "1"));
        RecyclerView narrowed = inCategory.findViewById(R.id.list);
        await(() -> inCategory.findViewById(R.id.listContainer).getVisibility() == View.VISIBLE);
        assertEquals(1, narrowed.getAdapter().getItemCount());
        assertEquals("青铜器特展", text(row(narrowed, 0), R.id.tv_title));
    }

    /**
     * Activity 1 answers with four items: the header and three tracks, with the second track in
     * row 2.
     */
    @Test
    public void detailsShowHeaderTracksSearchShareAndMap() {
        ActiveDetailsActivity details = open(ActiveDetailsActivity.class, extras("act_id", "1", "title", "青铜器特展"));
        RecyclerView list = details.findViewById(R.id.list);
        await(() -> list.getAdapter().getItemCount() == 4);
        View header = row(list, 0);
        assertEquals("青铜器特展", text(header, R.id.tv_active_title));
        assertEquals("免费", text(header, R.id.tv_price));
        assertEquals("鼎的铸造", text(row(list, 2), R.id.tv_audio_title));
        TextView description = header.findViewById(R.id.tv_active_description);
        // Each tap on the description toggles it between unlimited lines and two lines.
        description.performClick();
        assertEquals(Integer.MAX_VALUE, description.getMaxLines());
        description.performClick();
        assertEquals(2, description.getMaxLines());

        header.findViewById(R.id.btn_share).performClick();
        assertEquals("青铜器特展", UMSocialService.lastShared.content);

        // The address opens the map with a marker at the activity's coordinates. The first
        // location fix adds a second marker, and a repeated fix at the same place adds no third
        // marker.
        header.findViewById(R.id.tv_address).performClick();
        MapGuideActivity map = next(MapGuideActivity.class);
        List<MarkerOptions> markers = ((MapView) map.findViewById(R.id.mMapView)).getMap().getMarkers();
        assertEquals(31.23, markers.get(0).getPosition().latitude, 1e-9);
        assertEquals(121.47, markers.get(0).getPosition().longitude, 1e-9);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.3);
        here.setLongitude(121.5);
        shadowOf((LocationManager) Host.app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        await(() -> markers.size() == 2);
        shadowOf((LocationManager) Host.app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        Host.pump();
        assertEquals(2, markers.size());
        assertEquals(31.3, markers.get(1).getPosition().latitude, 1e-9);

        // The search's answer comes before the services are connected, and it is left before they are.
        SearchResultActiveDetails search = Robolectric.buildActivity(SearchResultActiveDetails.class,
                new Intent(Host.app(), SearchResultActiveDetails.class).putExtras(extras("act_id", "1", "search", "铸造"))).create().get();
        RecyclerView tracks = search.findViewById(R.id.list);
        await(() -> tracks.getAdapter().getItemCount() == 1);
        assertEquals("鼎的铸造", text(row(tracks, 0), R.id.tv_audio_title));
        search.finish();

        // An activity without coordinates offers no map.
        ActiveDetailsActivity walk = open(ActiveDetailsActivity.class, extras("act_id", "4", "title", "外滩建筑漫步"));
        RecyclerView walkList = walk.findViewById(R.id.list);
        await(() -> walkList.getAdapter().getItemCount() == 3);
        row(walkList, 0).findViewById(R.id.tv_address).performClick();
        assertNull(shadowOf(Host.app()).getNextStartedActivity());

        // Offline, the details screen hides its progress view and shows the failure toast.
        network(false);
        ActiveDetailsActivity offline = open(ActiveDetailsActivity.class, extras("act_id", "2", "title", ""));
        await(() -> offline.findViewById(R.id.progressContainer).getVisibility() == View.GONE);
        assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
    }
}
