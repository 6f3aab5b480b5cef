/*
 * Drives the account screens end to end: signing in through the confirm screen, editing the
 * profile, collecting activities and subjects, and the list of listened activities. The helpers
 * open screens, fill the confirm form, press dialog buttons and find fragments, and most of them
 * pump the Host so that queued work runs before the next step. State passes between steps through
 * the UserInfo statics, which AppTest resets before each test, and through the test server, which
 * records collections and uploaded avatars. Order matters: a dialog button is pressed only after
 * the click that shows that dialog, and next() is called only after a click that starts an
 * activity.
 */
package com.peltatix.twa;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.peltatix.twa.activity.ActiveDetailsActivity;
import com.peltatix.twa.activity.CollectListActivity;
import com.peltatix.twa.activity.ConfirmLoginActivity;
import com.peltatix.twa.activity.ListenInActivity;
import com.peltatix.twa.activity.LoginActivity;
import com.peltatix.twa.activity.MainActivity;
import com.peltatix.twa.activity.ModifyUserInfoActivity;
import com.peltatix.twa.fragment.CollectActiveFragment;
import com.peltatix.twa.fragment.CollectSubjectFragment;
import com.peltatix.twa.fragment.MineFragment;
import com.peltatix.twa.host.Host;
import com.peltatix.twa.utils.UserInfo;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTest {

    /**
     * Sets the nickname field and presses confirm. The sign-in completes asynchronously, so
     * callers either wait for UserInfo.token to fill or check the form's error afterwards.
     */
    private static void confirm(ConfirmLoginActivity confirm, String name) {
        ((EditText) confirm.findViewById(R.id.et_username)).setText(name);
        confirm.findViewById(R.id.btn_confirm).performClick();
    }

    /**
     * Presses a button on the most recently shown dialog. which is one of the AlertDialog BUTTON_
     * constants. Pumping afterwards lets the work the button starts, such as a request or a new
     * screen, begin before the caller checks anything.
     */
    private static void clickDialogButton(int which) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(which).performClick();
        Host.pump();
    }

    /**
     * Returns the first attached fragment of the requested type. If none is attached, the test
     * fails with the type's simple name instead of hitting a null dereference later.
     */
    private static <T extends Fragment> T fragment(AppCompatActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment))
                return type.cast(fragment);
        }
        throw new AssertionError(type.getSimpleName());
    }

    /**
     * Signs in without the login screen, so the share medium that the login screen would normally
     * choose is set here by hand. The nanoTime suffix gives each call a distinct token. The method
     * then waits until the app stores a non-empty token.
     */
    private void logIn(String name) {
        UserInfo.share_media = SHARE_MEDIA.QQ;
        confirm(open(ConfirmLoginActivity.class, extras("token", "account-" + System.nanoTime(), "user_image", "", "user_name", "")), name);
        await(() -> !UserInfo.token.isEmpty());
    }

    /**
     * The collect button is a ViewGroup whose first child holds its label. The tests read this
     * label to tell collected from uncollected.
     */
    private static TextView collectLabel(View header) {
        return (TextView) ((ViewGroup) header.findViewById(R.id.btn_collect)).getChildAt(0);
    }

    /**
     * Opens an activity's details and returns row 0, the header. The method waits for more than
     * one item so that the server's answer has been bound before row() lays the list out.
     */
    private static View detailsHeader(String actId) {
        ActiveDetailsActivity details = open(ActiveDetailsActivity.class, extras("act_id", actId, "title", ""));
        RecyclerView list = details.findViewById(R.id.list);
        await(() -> list.getAdapter().getItemCount() > 1);
        return row(list, 0);
    }

    /**
     * While signed out, the collect button shows a dialog. Its positive button leads to the login
     * screen and then to the confirm screen, and the resulting login must survive an app restart.
     */
    @Test
    public void collectingLoggedOutLeadsThroughSignInToTheMineTabAndTheLoginIsKept() {
        detailsHeader("1").findViewById(R.id.btn_collect).performClick();
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        LoginActivity login = next(LoginActivity.class);
        login.findViewById(R.id.btn_weixin).performClick();
        ConfirmLoginActivity confirm = next(ConfirmLoginActivity.class);

        confirm(confirm, "");
        // The condition never holds, so this call just runs the host for 300 ms. That gives a
        // request time to finish, which makes the empty-token assertion below meaningful.
        Host.waitFor(() -> false, 300);
        assertEquals("请输入昵称", ((TextInputLayout) confirm.findViewById(R.id.textLayout)).getError());
        assertTrue(UserInfo.token.isEmpty());

        // Tab 3 of MainActivity holds MineFragment, which shows the confirmed nickname.
        confirm(confirm, "小明");
        await(() -> !UserInfo.token.isEmpty());
        MainActivity main = next(MainActivity.class);
        assertEquals("小明", text(fragment(tapTab(main, 3), MineFragment.class).getView(), R.id.tv_username));

        // Clearing the in-memory login and rerunning the application's onCreate shows that the
        // token, and the share medium chosen on the login screen, come back from storage rather
        // than from the statics.
        String token = UserInfo.token;
        UserInfo.token = "";
        UserInfo.userName = "1";
        Host.app().onCreate();
        assertEquals(token, UserInfo.token);
        assertEquals(SHARE_MEDIA.WEIXIN, UserInfo.share_media);
        View mine = fragment(tapTab(open(MainActivity.class, null), 3), MineFragment.class).getView();
        assertEquals("小明", text(mine, R.id.tv_username));
        assertEquals("我的", ((Toolbar) mine.findViewById(R.id.toolbar)).getTitle());
    }

    /**
     * The avatar tap shows a chooser dialog, and item 0 starts the camera. The test plays the
     * camera's part by writing an image to the intent's EXTRA_OUTPUT path before returning
     * RESULT_OK. The app then asks for a crop with its own output path, which receives a second
     * image.
     */
    @Test
    public void profileEditStoresNicknameAndCroppedAvatar() throws Exception {
        logIn("甲");
        ModifyUserInfoActivity modify = open(ModifyUserInfoActivity.class, null);
        modify.findViewById(R.id.iv_headImage).performClick();
        AlertDialog choose = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        choose.getListView().performItemClick(null, 0, 0);
        Host.pump();
        ShadowActivity shadow = shadowOf(modify);
        Intent camera = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        byte[] photo = server.file("data/img/act.png");
        Files.write(new File(camera.<android.net.Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getPath()).toPath(), photo);
        shadow.receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        byte[] cropped = server.file("data/img/theme.png");
        Files.write(new File(crop.<android.net.Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getPath()).toPath(), cropped);
        shadow.receiveResult(crop, Activity.RESULT_OK, null);

        ((EditText) modify.findViewById(R.id.et_username)).setText("乙");
        modify.findViewById(R.id.btn_confirm).performClick();
        await(() -> "乙".equals(UserInfo.userName));
        assertTrue(UserInfo.userImg.startsWith("data/avatar/"));
        // The uploaded avatar's bytes equal the cropped image, not the camera photo, so the crop's
        // output is what gets uploaded.
        assertArrayEquals(cropped, server.file(UserInfo.userImg));
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertTrue(modify.isFinishing());
        MainActivity main = open(MainActivity.class, null);
        assertEquals("乙", text(fragment(tapTab(main, 3), MineFragment.class).getView(), R.id.tv_username));

        // With a token the server does not accept, confirming shows a dialog and the stored
        // nickname stays unchanged.
        UserInfo.token = "expired";
        ModifyUserInfoActivity again = open(ModifyUserInfoActivity.class, null);
        again.findViewById(R.id.btn_confirm).performClick();
        await(() -> ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing());
        assertEquals("乙", UserInfo.userName);
    }

    /**
     * Collecting flips the header label from 收藏 to 已收藏. Reopening activity 1 still shows 已收藏, so
     * the state comes from the server and not from the screen that was closed.
     */
    @Test
    public void collectionsFollowTheDetailsButtonAndLongPressDeletesThem() throws Exception {
        logIn("丙");
        View first = detailsHeader("1");
        assertEquals("收藏", collectLabel(first).getText().toString());
        first.findViewById(R.id.btn_collect).performClick();
        await(() -> "已收藏".equals(collectLabel(first).getText().toString()));
        View second = detailsHeader("2");
        second.findViewById(R.id.btn_collect).performClick();
        await(() -> "已收藏".equals(collectLabel(second).getText().toString()));
        assertEquals("已收藏", collectLabel(detailsHeader("1")).getText().toString());
        // A subject is collected from its web page, which posts this form.
        HttpURLConnection page = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port()
                + "/shanghai_twa/index.php/app/wdj_index/do_stow?stow_type=1&theme_id=2&token=" + UserInfo.token).openConnection();
        // Reading the whole response is what sends the request and makes the test wait until the
        // server has recorded the subject.
        try (InputStream in = page.getInputStream()) {
            in.readAllBytes();
        }

        CollectListActivity collections = open(CollectListActivity.class, null);
        RecyclerView acts = fragment(collections, CollectActiveFragment.class).getView().findViewById(R.id.list);
        RecyclerView subjects = fragment(collections, CollectSubjectFragment.class).getView().findViewById(R.id.list);
        // Two collected activities and one subject. Both tabs load independently, so the test
        // waits on both counts together.
        await(() -> acts.getAdapter().getItemCount() == 2 && subjects.getAdapter().getItemCount() == 1);
        assertEquals("青铜器特展", text(row(acts, 0), R.id.tv_title));
        // A long press followed by the positive button removes row 0, which leaves the other
        // activity as the only row.
        row(acts, 0).performLongClick();
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        await(() -> acts.getAdapter().getItemCount() == 1);
        assertEquals("古代陶瓷馆", text(row(acts, 0), R.id.tv_title));
        row(subjects, 0).performLongClick();
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        await(() -> subjects.getAdapter().getItemCount() == 0);
        // Removing an activity from the collection list also clears the details screen's collected
        // state.
        assertEquals("收藏", collectLabel(detailsHeader("1")).getText().toString());

        // Pressing collect on an already collected activity uncollects it. With nothing left, the
        // list container is shown holding zero items rather than staying hidden.
        View collected = detailsHeader("2");
        collected.findViewById(R.id.btn_collect).performClick();
        await(() -> "收藏".equals(collectLabel(collected).getText().toString()));
        CollectListActivity empty = open(CollectListActivity.class, null);
        RecyclerView none = fragment(empty, CollectActiveFragment.class).getView().findViewById(R.id.list);
        await(() -> empty.findViewById(R.id.listContainer).getVisibility() == View.VISIBLE);
        assertEquals(0, none.getAdapter().getItemCount());

        // Offline, each tab's progress view hides once its request fails, and a network-failure
        // toast appears.
        network(false);
        CollectListActivity offline = open(CollectListActivity.class, null);
        for (Class<? extends Fragment> type : Arrays.asList(CollectActiveFragment.class, CollectSubjectFragment.class)) {
            View tab = fragment(offline, type).getView();
            await(() -> tab.findViewById(R.id.progressContainer).getVisibility() == View.GONE);
        }
        assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Details are opened for ids 3, 2 and 3. The list shows two rows, so the repeated id appears
     * once, and the expected order puts 3 first.
     */
    @Test
    public void listenedListsExactlyTheActivitiesWhoseDetailsWereOpened() {
        detailsHeader("3");
        detailsHeader("2");
        detailsHeader("3");
        ListenInActivity listened = open(ListenInActivity.class, null);
        RecyclerView list = listened.findViewById(R.id.list);
        await(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("印象派画展", text(row(list, 0), R.id.tv_title));
        assertEquals("古代陶瓷馆", text(row(list, 1), R.id.tv_title));
    }
}
