package com.belvinia.mifengapp.mifeng.secret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.os.Bundle;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.testsupport.StandIn;
import com.belvinia.mifengapp.mifeng.ui.activities.NavigationActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.secret.SecretActivity;
import com.belvinia.mifengapp.mifeng.ui.fragments.SaveImageDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.Store;

/** J33: the secret screen's menu: subscribe and report on another's secret; chat toggle and delete on one's own. */
@RunWith(RobolectricTestRunner.class)
public class SecretMenuJobTest {

    @Test
    public void menuActionsReachTheBackend() {
        Store.User author = StandIn.signUp("13900033008");
        Store.Secret theirs = StandIn.backend().store.secret(Screens.post(author, "content", "别人的菜单秘密", "type", "ALL"));
        NavigationActivity nav = Screens.home("13900033001");
        Store.User me = StandIn.backend().store.userByPhone("13900033001");
        Store.Secret mine = StandIn.backend().store.secret(Screens.post(me, "content", "我自己的菜单秘密", "type", "ALL"));

        SecretActivity secret = Screens.openFromFeed(nav, "别人的菜单秘密");
        Screens.menu(secret, secret.getString(R.string.menu_subscribe_secret));
        Screens.await(() -> me.subscribedSecrets.contains(theirs.id));
        Screens.menu(secret, secret.getString(R.string.menu_report));
        AlertDialog report = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(report).clickOnItem(0);
        report.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.await(() -> StandIn.backend().store.reports.toString().contains(theirs.id));
        assertTrue(StandIn.backend().store.reports.toString().contains("secret/report"));
        secret.finish();
        Screens.homeList(nav.getFeedFragment(), 1).startRefresh();   // the user pulls to see their own new secret

        SecretActivity own = Screens.openFromFeed(nav, "我自己的菜单秘密");
        Screens.menu(own, own.getString(R.string.action_block_conversation));
        Screens.await(() -> mine.chatBlocked);
        Screens.menu(own, own.getString(R.string.menu_remove));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.await(() -> mine.removed && own.isFinishing());
    }

    /** Saving the survey's picture where storage cannot be written says the save failed, not that it is in the album. */
    @Test
    public void savingTheSurveyPictureToStorageThatFailsSaysSo() {
        ShadowEnvironment.setExternalStorageDirectory(RuntimeEnvironment.getApplication().getCacheDir().toPath().resolve("unmounted"));
        SaveImageDialogFragment picture = surveyPicture("13900033021", "13900033028");
        picture.getView().findViewById(R.id.image_save).performClick();
        Screens.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("保存图片失败，请重新再试", ShadowToast.getTextOfLatestToast());
    }

    /** Closing the survey's picture (back) while its save still runs: the save goes through and says it is in the album. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // the media store reads the saved JPEG back
    public void closingTheSurveyPictureWhileItSavesStillSavesIt() {
        SaveImageDialogFragment picture = surveyPicture("13900033031", "13900033038");
        List<Runnable> worker = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(worker::add);   // the save waits on its worker until the dialog is gone
        picture.getView().findViewById(R.id.image_save).performClick();
        picture.getDialog().onBackPressed();
        Screens.await(() -> !picture.isAdded());
        worker.get(0).run();
        Screens.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast());
    }

    /** The app, killed in the background with the survey's picture open, comes back: the screen returns, the picture (its bitmap gone) closed. */
    @Test
    public void theSurveyPictureIsClosedWhenTheKilledAppComesBack() {
        SaveImageDialogFragment picture = surveyPicture("13900033041", "13900033048");
        SecretActivity secret = (SecretActivity) picture.getActivity();
        Bundle saved = new Bundle();
        new Instrumentation().callActivityOnSaveInstanceState(secret, saved);
        SecretActivity restored = Robolectric.buildActivity(SecretActivity.class, secret.getIntent()).setup(saved).get();
        Screens.await(() -> restored.getSupportFragmentManager().findFragmentByTag("df") == null);
    }

    /** A survey another user posted, which this user has voted on; the picture of its result, from the menu's 发起投票. */
    private static SaveImageDialogFragment surveyPicture(String phone, String authorPhone) {
        Store.User author = StandIn.signUp(authorPhone);
        String sid = StandIn.call("POST", "secret/survey/create", StandIn.form("content", "猫还是狗的结果",
                "type", "ALL", "fText", "猫", "sText", "狗"), StandIn.cookie(author)).path("data").path("secret").path("id").asText();
        NavigationActivity nav = Screens.home(phone);
        Store.User me = StandIn.backend().store.userByPhone(phone);
        StandIn.call("POST", "change_sex", StandIn.form("gender", "MALE", "birthday", "1995-01-01"), StandIn.cookie(me));
        StandIn.call("POST", "secret/survey/vote", StandIn.form("optionId", StandIn.backend().store.secret(sid).options.get(0).id),
                StandIn.cookie(me));
        SecretActivity secret = Screens.openFromFeed(nav, "猫还是狗的结果");
        Screens.await(() -> {   // the entry shows once the survey's details, with this user's vote, have loaded
            try {
                Screens.menu(secret, secret.getString(R.string.create_survey));
                return true;
            } catch (AssertionError notYet) {
                shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
                return false;
            }
        });
        Screens.await(() -> secret.getSupportFragmentManager().findFragmentByTag("df") != null);
        return (SaveImageDialogFragment) secret.getSupportFragmentManager().findFragmentByTag("df");
    }
}
