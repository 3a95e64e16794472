/*
 * Shows one feed in the container view, for a circle or for another FeedType such as a friend, tag
 * or subject feed, and offers publish and share actions for it. The type and circle come from the
 * extras that createIntent sets, or from the id and name query parameters of a mifeng-scheme link.
 * Both onCreate and onNewIntent fill the fields and then call showFeedFragment, which picks the
 * fragment class and the title. The fragment is tagged with the FeedType name, and
 * onActivityResult finds it again by that tag to refresh it or to pass on a contact upload.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.secret;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.widget.RelativeLayout;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.entities.circle.Circle;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedType;
import com.belvinia.mifengapp.mifeng.services2.ContactUploader;
import com.belvinia.mifengapp.mifeng.ui.EventBus;
import com.belvinia.mifengapp.mifeng.ui.PrePermissionDialog;
import com.belvinia.mifengapp.mifeng.ui.PrePermissionHelper;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.circle.OrgDetailActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.publish.PublishSecretActivity;
import com.belvinia.mifengapp.mifeng.ui.feed.FeedListFragment;
import com.belvinia.mifengapp.mifeng.ui.widgets.actionbar.MimiMenuItem;
import com.belvinia.mifengapp.mifeng.ui.widgets.share.ShareDialogHelper;
import com.belvinia.mifengapp.mifeng.utils.EventReporter;

public class CircleFeedsActivity extends BaseMimiActivity {
    /**
     * Null until showFeedFragment defaults it; it also serves as the fragment tag and decides
     * which menu items appear.
     */
    private FeedType feedType;
    private Circle circle;
    /**
     * Kept apart from circle because the share action builds a fresh Circle from these two values.
     */
    private String circleId;
    private String circleName;
    private RelativeLayout container;
    private ShareDialogHelper shareHelper;

    public static Intent createIntent(Context context, FeedType feedType, Circle circle) {
        Intent intent = new Intent(context, CircleFeedsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("feedType", feedType);
        bundle.putSerializable("circle", circle);
        intent.putExtras(bundle);
        return intent;
    }

    public static void start(Context context, FeedType feedType, Circle circle) {
        context.startActivity(createIntent(context, feedType, circle));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the extra is absent. showFeedFragment then falls back to FeedType.CIRCLE.
        feedType = (FeedType) getIntent().getSerializableExtra("feedType");
        // A non-null serialized Circle extra takes priority over a link; with neither, circle
        // keeps its initial null and the id and name are cleared.
        if (getIntent().hasExtra("circle") && getIntent().getSerializableExtra("circle") != null) {
            circle = (Circle) getIntent().getSerializableExtra("circle");
            circleId = circle.getId();
            circleName = circle.getName();
        } else if ("mifeng".equals(getIntent().getScheme()) && getIntent().getData() != null) {
            circleId = getIntent().getData().getQueryParameter("id");
            circleName = getIntent().getData().getQueryParameter("name");
            circle = new Circle(circleId, circleName);
        } else {
            circleId = null;
            circleName = null;
        }
        setContentView(R.layout.activity_circle_feeds);
        EventReporter.reportV2Event(EventReporter.V2Event._DianJiJinRuQuanZi);
        showFeedFragment();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent, which the reads below depend on.
        setIntent(intent);

        feedType = (FeedType) getIntent().getSerializableExtra("feedType");
        if (getIntent().hasExtra("circle") && getIntent().getSerializableExtra("circle") != null) {
            circle = (Circle) getIntent().getSerializableExtra("circle");
            circleId = circle.getId();
            circleName = circle.getName();
        } else {
            circle = null;
            circleId = null;
            circleName = null;
        }

        // Re-inflates the layout and replaces the views found earlier, which is why
        // showFeedFragment looks the container up again.
        setContentView(R.layout.activity_circle_feeds);
        // The fragment shown so far was made for the old type and circle and its view sat in the
        // layout just replaced, so it is removed and showFeedFragment makes one for this intent.
        getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentById(R.id.container)).commitNow();
        showFeedFragment();
    }

    private void showFeedFragment() {
        container = (RelativeLayout) findViewById(R.id.container);

        FragmentManager fm = getSupportFragmentManager();

        FragmentTransaction ft = fm.beginTransaction();

        if (feedType == null) {
            feedType = FeedType.CIRCLE;
        }

        // Looks for a fragment already tagged with this type's name; if one exists it is put back
        // into the container with replace, otherwise a new one is built.
        Fragment f = fm.findFragmentByTag(feedType.name());
        if (f != null) {
            ft.replace(R.id.container, f, feedType.name()).commit();
        } else {

            CircleFeedFragment feedFragment;

            // FRIEND uses FeedListFragment. Since it is held as CircleFeedFragment, its
            // newInstance must return a subtype of it.
            if (feedType == FeedType.FRIEND) {
                feedFragment = FeedListFragment.newInstance(feedType, circle);
                setTitle(R.string.label_friends);

            } else {
                if (feedType == FeedType.FRIEND_HOTEST) {
                    // Only the FRIEND_HOTEST feed asks for contact access, and only while common
                    // storage marks contacts as unauthorized.
                    if (AppFacade.instance().getCommonStorage().isContactUnAuthorized()) {
                        showContactAuthDialog();
                    }
                }

                // Three hot feeds share the hot title, OUTSIDER gets its own, and every other type
                // here gets an empty title, e.g. TAG shows none.
                if (feedType == FeedType.FRIEND_HOTEST || feedType == FeedType.CIRCLE_HOTEST || feedType == FeedType.ORGANIZATION_HOTEST) {
                    setTitle(R.string.label_hot);
                } else if (feedType == FeedType.OUTSIDER) {
                    setTitle(R.string.label_outsider);
                } else {
                    setTitle("");
                }

                feedFragment = CircleFeedFragment.newInstance(feedType, circle);
            }

            // The tag set here is what findFragmentByTag matches in later calls and in
            // onActivityResult.
            ft.add(R.id.container, feedFragment, feedType.name()).commit();
        }
    }

    private void showContactAuthDialog() {
        // Granting queues an upload of all contacts; skipping does nothing.
        PrePermissionHelper.showContactPermissionDialog(this, displayMetrics, new EventBus(), new PrePermissionDialog.Callback() {
            @Override
            public void onGranted() {
                ContactUploader.getInstance().requestUpload(ContactUploader.UploadType.ALL);
            }

            @Override
            public void onSkipped() {
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Publish shows for FRIEND, ORGANIZATION, CIRCLE, TAG and SUBJECT, and share for the same
        // types minus FRIEND; e.g. FRIEND gets only publish and a hot feed gets neither.
        if (feedType == FeedType.FRIEND || feedType == FeedType.ORGANIZATION || feedType == FeedType.CIRCLE || feedType == FeedType.TAG || feedType == FeedType.SUBJECT) {
            setActionBarMenuTitle("publish", R.drawable.ico_nav_fabu, R.string.action_publish_secret);
        }
        if (feedType == FeedType.ORGANIZATION || feedType == FeedType.CIRCLE || feedType == FeedType.TAG || feedType == FeedType.SUBJECT) {
            setActionBarMenuTitle("share", R.drawable.ico_tab_fenxiang, R.string.menu_share);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Creates the share helper on first use and reuses it after that.
     */
    private ShareDialogHelper getShareHelper() {
        if (shareHelper == null) {
            shareHelper = new ShareDialogHelper(this, getResources().getDisplayMetrics(), new EventBus());
        }
        return shareHelper;
    }

    @Override
    public void onMenuItemClick(MimiMenuItem menuItem) {
        if ("publish".equals(menuItem.getKey())) {
            EventReporter.reportV2Event(EventReporter.V2Event._DianjiQuanZiNeiFaBu);
            PublishSecretActivity.startPublish(this, feedType, circle);

        } else if ("view".equals(menuItem.getKey())) {
            OrgDetailActivity.start(this);
        } else if ("share".equals(menuItem.getKey())) {

            // Shares a new Circle built from the stored id and name rather than the circle field.
            getShareHelper().shareCircle(new Circle(circleId, circleName));
            EventReporter.reportV2Event(EventReporter.V2Event._Quanzi_FenxiangQuanzi);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // feedType is non-null by now because showFeedFragment has already run and defaulted
            // it.
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(feedType.name());
            if (fragment != null) {
                // Request 0 refreshes the feed. The cast holds for both fragment kinds created in
                // showFeedFragment.
                if (requestCode == 0) {
                    CircleFeedFragment ff = (CircleFeedFragment) fragment;
                    ff.refreshFeeds();
                } else if (requestCode == 7) {
                    // Request 7 closes this screen first, then asks the fragment for a contact
                    // upload only when it is a FeedListFragment.
                    finish();
                    if (fragment instanceof FeedListFragment) {
                        FeedListFragment ff = (FeedListFragment) fragment;
                        ff.requestContactUpload();
                    }

                }
            }
        }
    }
}
