/*
 * Drives a signed-in user through the user centre with Robolectric and checks each step both on
 * screen and in StandIn's backend store. The first test goes from WelcomeActivity to the 我的 tab
 * and into the own user centre. It sets gender and birthday, saves a nickname and a cropped album
 * avatar, adds two scenery pictures, and follows then unfollows a second user. The second test
 * posts scenery for another user and reports it from their page. Native graphics mode lets the
 * uploaded avatar's pixels be decoded. Store fields are read while holding the store's monitor, as
 * follows does.
 */
package com.belvinia.mifengapp.mifeng.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.testsupport.StandIn;
import com.belvinia.mifengapp.mifeng.ui.activities.NavigationActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.UserCenterActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.WelcomeActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.setting.MySceneryActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.setting.SetUserInfoActivity;
import com.belvinia.mifengapp.mifeng.ui.circle.UserBibiFragment;
import com.belvinia.mifengapp.mifeng.ui.widgets.ImageBoxView;
import com.belvinia.mifengapp.mifeng.ui.widgets.TabViewHolder.MainTab;
import com.fasterxml.jackson.databind.JsonNode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.Store;

/**
 * J11: the own user centre (from Mine's secrets count) shows its empty bibi list, sets gender and birthday on the
 * profile rows, opens the profile editor, where a name and an album picture, cropped, become the profile
 * (named/user/sync), the centre shows the new avatar and 我的 the new name; its scenery takes two album pictures
 * (upload/image, change/personal/information); another user's page follows and unfollows them, and reports their
 * scenery with its pictures (user/landscape/report).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserCenterJobTest {

    /**
     * Checks whether who's follow list holds whom's id. The read holds the store's monitor so that
     * idleUntil can poll it while the app's follow and unfollow requests change it.
     */
    static boolean follows(Store.User who, Store.User whom) {
        synchronized (StandIn.backend().store) {
            return who.follows.contains(whom.id);
        }
    }

    @Test
    public void editTheProfileAndFollowAnotherUser() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Store.User me = StandIn.signInApp(app, "13700011001");
        Store.User other = StandIn.signUp("13700011002");
        AppFacade.instance().getCommonStorage().setCompleteUserGuide(true);   // past the first-run guide
        // Activities started during sign-in are cleared, so StandIn.started below finds only the
        // ones WelcomeActivity leads to.
        shadowOf(app).clearNextStartedActivities();
        Robolectric.buildActivity(WelcomeActivity.class).setup();   // the launcher
        // Advancing the main looper two seconds lets work posted by WelcomeActivity run, including
        // its hand-off to the home screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ActivityController<NavigationActivity> home = StandIn.started(NavigationActivity.class);
        ((TabHost) home.get().findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(MainTab.MINE.ordinal()).performClick();   // 我的
        // The tab click adds the MINE fragment, but its view can come later. The test waits for
        // that view before reading anything from it.
        StandIn.idleUntil(() -> home.get().getSupportFragmentManager().findFragmentByTag(MainTab.MINE.name()).getView() != null, 10000);
        View mineTab = home.get().getSupportFragmentManager().findFragmentByTag(MainTab.MINE.name()).getView();
        // This TextView is kept on purpose: the end of the first part checks the same view for the
        // new name after home resumes.
        TextView shownName = (TextView) mineTab.findViewById(R.id.title);
        mineTab.findViewById(R.id.tv_my_seceret).performClick();
        UserCenterActivity mine = StandIn.started(UserCenterActivity.class).get();
        StandIn.idleUntil(() -> {   // no bibis yet: the list gives way to its empty view
            for (Fragment f : mine.getSupportFragmentManager().getFragments()) {
                // Only the UserBibiFragment's list counts. Until that fragment is attached, the
                // loop falls through and the poll returns false.
                if (f instanceof UserBibiFragment) return f.getView().findViewById(R.id.list).getVisibility() == View.GONE;
            }
            return false;
        }, 10000);

        mine.findViewById(R.id.sex).performClick();
        // Chooses the male option in the popup, which the store later shows as gender MALE.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.sex_nan).performClick();
        mine.findViewById(R.id.birthday).performClick();
        ArrayList<View> ok = new ArrayList<>();
        // The date dialog's confirm button is found by the platform's ok string, so the dialog's
        // starting date is accepted as it is.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(ok, mine.getString(android.R.string.ok), View.FIND_VIEWS_WITH_TEXT);
        ok.get(0).performClick();
        // Both edits must reach the store before a fresh centre is built, so that the new activity
        // reads them back from the backend.
        StandIn.idleUntil(() -> "MALE".equals(me.gender) && me.birthday != null, 10000);
        // The controller is kept so that this centre can be paused and resumed after the profile
        // editor closes.
        ActivityController<UserCenterActivity> centre = Robolectric.buildActivity(UserCenterActivity.class).setup();
        UserCenterActivity again = centre.get();
        TextView age = (TextView) again.findViewById(R.id.tv_age);
        StandIn.idleUntil(() -> "90后".equals(age.getText().toString()), 10000);   // read back from the stand-in's profile

        shadowOf(app).grantPermissions(   // granted on an earlier ask
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);   // the device's storage
        // A gallery activity with an ACTION_PICK filter for image directories is registered, so
        // the album pick intent has an activity to resolve to.
        ComponentName galleryApp = new ComponentName("com.android.gallery3d", "com.android.gallery3d.app.Pick");
        IntentFilter pick = new IntentFilter(Intent.ACTION_PICK);
        pick.addCategory(Intent.CATEGORY_DEFAULT);
        pick.addDataType("vnd.android.cursor.dir/image");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(galleryApp);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(galleryApp, pick);
        again.findViewById(R.id.tv_name).performClick();
        SetUserInfoActivity edit = StandIn.started(SetUserInfoActivity.class).get();
        StandIn.type(edit, R.id.nick_name, "青柠@汽水");
        shadowOf(edit).clickMenuItem(R.id.action_save);
        // The first nickname contains @, and saving it must produce this refusal toast instead of
        // closing the editor.
        assertEquals("昵称包含不允许的字符", StandIn.toast());
        StandIn.type(edit, R.id.nick_name, "小蜜蜂");
        edit.findViewById(R.id.user_avatar).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog().getListView()).performItemClick(1);   // 从相册选择
        Intent album = shadowOf(edit).getNextStartedActivityForResult().intent;
        // The album result points at a 400 by 300 picture file. StandIn.crop then completes the
        // crop step that follows the pick.
        shadowOf(edit).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(StandIn.picture("face.png", 400, 300))));
        StandIn.crop(edit);
        shadowOf(edit).clickMenuItem(R.id.action_save);
        StandIn.idleUntil(edit::isFinishing, 10000);
        synchronized (StandIn.backend().store) {
            assertEquals("小蜜蜂", me.name);
            BufferedImage avatar = ImageIO.read(new ByteArrayInputStream(
                    StandIn.backend().store.images.get(me.avatarUrl.substring(me.avatarUrl.lastIndexOf('/') + 1))));
            assertEquals(avatar.getHeight(), avatar.getWidth(), 1);   // the square frame's crop
            assertTrue((avatar.getRGB(avatar.getWidth() / 2, avatar.getHeight() / 2) & 0xFF) < 64);   // of the black picture, lightly tinted
        }
        centre.pause().resume();   // back on the user centre
        StandIn.idleUntil(() -> ((ImageView) again.findViewById(R.id.img_avatar)).getDrawable() != null, 10000);
        home.pause().resume();   // back on the 我的 tab, the name beside the avatar
        // The name must be set and also laid out and visible, so a text change on a hidden or
        // unmeasured view does not pass.
        StandIn.idleUntil(() -> "小蜜蜂".equals(shownName.getText().toString())
                && shownName.isShown() && shownName.getWidth() > 0 && shownName.getHeight() > 0, 10000);

        // The scenery row is waited for because findViewById returns null until that view is in
        // the centre's layout.
        StandIn.idleUntil(() -> again.findViewById(R.id.user_scenery) != null, 10000);
        again.findViewById(R.id.user_scenery).performClick();
        MySceneryActivity scenery = StandIn.started(MySceneryActivity.class).get();
        scenery.clickOnAlbum(null);   // 相册
        Intent picker = shadowOf(scenery).getNextStartedActivityForResult().intent;
        // The picker's answer carries file paths under the select_result extra: one landscape
        // picture (64x48) and one portrait picture (48x64).
        shadowOf(scenery).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result",
                new ArrayList<>(Arrays.asList(StandIn.picture("sea.png", 64, 48).getPath(), StandIn.picture("hill.png", 48, 64).getPath()))));
        ImageBoxView box = (ImageBoxView) scenery.findViewById(R.id.imgSelect_my_scenery);
        // Save is pressed only once ImageBoxView holds both pictures, since the store check below
        // expects two scenery image ids.
        StandIn.idleUntil(() -> box.getImgs().size() == 2, 10000);
        shadowOf(scenery).clickMenuItem(R.id.action_save);
        StandIn.idleUntil(scenery::isFinishing, 10000);
        synchronized (StandIn.backend().store) {
            assertEquals(2, me.sceneryImageIds.size());
        }

        // Opens the other user's page with card type 1. These are the same values the second test
        // puts directly into the uid and cardinfo_type extras.
        UserCenterActivity.launchForUser(mine, other.id, 1);
        UserCenterActivity theirs = StandIn.started(UserCenterActivity.class).get();
        TextView follow = (TextView) theirs.findViewById(R.id.tv_follow);
        StandIn.idleUntil(() -> theirs.getString(R.string.menu_subscribe).equals(follow.getText().toString()), 10000);
        follow.performClick();
        // Each tap is confirmed in the store. After the first tap the label must also show the
        // followed text before the second tap unfollows.
        StandIn.idleUntil(() -> follows(me, other), 10000);
        StandIn.idleUntil(() -> theirs.getString(R.string.followed).equals(follow.getText().toString()), 10000);
        follow.performClick();
        StandIn.idleUntil(() -> !follows(me, other), 10000);
    }

    @Test
    public void reportAnotherUsersScenery() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandIn.signInApp(app, "13700011003");
        Store.User other = StandIn.signUp("13700011004");
        // The other user's scenery picture is posted directly with their cookie. The id read from
        // data.imageList[0].id is the one the report must carry.
        String picture = StandIn.call("POST", "change/personal/information", Collections.singletonMap("scenery", StandIn.png(8, 8)),
                StandIn.cookie(other)).path("data").path("imageList").path(0).path("id").asText();
        // The uid and cardinfo_type extras open the page for another user, matching what
        // launchForUser is given in the first test.
        UserCenterActivity theirs = Robolectric.buildActivity(UserCenterActivity.class, new Intent(app, UserCenterActivity.class)
                .putExtra("uid", other.id).putExtra("cardinfo_type", 1)).setup().get();
        TextView follow = (TextView) theirs.findViewById(R.id.tv_follow);
        StandIn.idleUntil(() -> theirs.getString(R.string.menu_subscribe).equals(follow.getText().toString()), 10000);   // their card is in
        theirs.findViewById(R.id.img_more).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog().getListView()).performItemClick(1);   // 更多操作
        shadowOf(ShadowAlertDialog.getLatestAlertDialog().getListView()).performItemClick(1);   // 风景图违规, after 昵称或头像违规
        // The reports are polled through their string form for the endpoint name. The first entry
        // is then read while holding the store's monitor.
        StandIn.idleUntil(() -> StandIn.backend().store.reports.toString().contains("user/landscape/report"), 10000);
        synchronized (StandIn.backend().store) {
            JsonNode report = StandIn.backend().store.reports.get(0);
            // The report's params list the image ids under the key imageId[], and the first must
            // be the posted picture's id.
            assertEquals(picture, report.path("params").path("imageId[]").path(0).asText());
        }
    }
}
