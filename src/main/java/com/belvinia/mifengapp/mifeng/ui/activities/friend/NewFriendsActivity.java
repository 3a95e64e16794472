/*
 * Shows the incoming friend applications in a list and lets the user agree to or ignore each one.
 * onCreate registers with the default EventBus, builds the list views and asks the FriendHandler
 * for the application list. The shared responseListener parses each reply into the adapter, shows
 * an empty state when the list is empty, and can show a one-time guide over the first row.
 * onNewIntent and each FriendChangeEvent repeat the same fetch, and onDestroy unregisters from the
 * EventBus that onCreate registered with.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.friend;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.services2.FriendHandler;
import com.belvinia.mifengapp.mifeng.services2.HandlerRegistry;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.entities.friend.ApplicationStatus;
import com.belvinia.mifengapp.mifeng.models.entities.friend.Applications;
import com.belvinia.mifengapp.mifeng.models.entities.friend.NewFriendsResp;
import com.belvinia.mifengapp.mifeng.network.ApiRequest;
import com.belvinia.mifengapp.mifeng.network.HttpProcessor;
import com.belvinia.mifengapp.mifeng.network.JsonResponse;
import com.belvinia.mifengapp.mifeng.network.domain.FriendChangeEvent;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;
import com.belvinia.mifengapp.mifeng.ui.apdaters.f.FriendApplicationAdapter;
import com.belvinia.mifengapp.mifeng.ui.guideview.BottomGuideView;
import com.belvinia.mifengapp.mifeng.ui.guideview.GuideView;
import com.belvinia.mifengapp.mifeng.ui.widgets.EmptyView;
import com.belvinia.mifengapp.mifeng.ui.widgets.friend.BaseFriendItemView;

import java.util.ArrayList;
import java.util.List;

public class NewFriendsActivity extends BaseMimiActivity {
    private FriendHandler friendManager;
    private ListView listView;
    private EmptyView emptyView;
    private FriendApplicationAdapter adapter;
    private ApplicationActionListener actionListener;
    /**
     * Starts empty. initViews hands it to each new adapter, so the list has no rows until a fetch
     * returns.
     */
    private List<Applications> applications = new ArrayList<Applications>();
    private GuideView guideView;

    /**
     * The extras bundle is empty, so the screen is launched without arguments.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, NewFriendsActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Used when a successful fetch returns an empty list: it hides the list and fills the empty
     * view with its icon and title.
     */
    public void showEmptyView(){
        emptyView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        emptyView.setEmptyIcon(R.drawable.kongzhuangtai_guanzhu);
        emptyView.setEmptyTitle(getString(R.string.friends_not_new));
    }

    public static void start(Context context) {
        Intent intent = createIntent(context);
        context.startActivity(intent);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onEvent to receive FriendChangeEvent. The matching unregister is in
        // onDestroy; without it the bus would keep delivering to a destroyed activity.
        de.greenrobot.event.EventBus.getDefault().register(this);

        setContentView(R.layout.activity_new_friend);
        initViews();
        // onNewIntent and onEvent reuse this handler, so they rely on onCreate having assigned it
        // first.
        friendManager = HandlerRegistry.getInstance().getFriendHandler();
        friendManager.fetchApplicationList(this, responseListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        de.greenrobot.event.EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Re-inflates the layout and re-runs initViews, which replaces listView, emptyView and
        // adapter, so the refetch below fills a fresh list.
        setContentView(R.layout.activity_new_friend);
        initViews();
        friendManager.fetchApplicationList(this, responseListener);
    }

    // Reloads the application list whenever the friend list changes.
    public void onEvent(FriendChangeEvent event) {
        friendManager.fetchApplicationList(this, responseListener);
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.list);
        emptyView = (EmptyView) findViewById(R.id.empty_view);

        actionListener = new ApplicationActionListener() {

            @Override
            public void onAgree(String id) {
                // No callback is passed, so the outcome of agree is not handled on this screen.
                // Ignore below works the same way.
                friendManager.updateApplicationStatus(NewFriendsActivity.this, id, ApplicationStatus.AGREE.toString(), null);
            }

            @Override
            public void onIgnore(String id) {
                friendManager.updateApplicationStatus(NewFriendsActivity.this, id, ApplicationStatus.IGNORE.toString(), null);
            }
        };

        adapter = new FriendApplicationAdapter(this, actionListener);
        adapter.replaceApplications(applications);
        listView.setAdapter(adapter);
    }

    /**
     * Every fetch shares this callback. Only a successful response is parsed. Any exception while
     * parsing or updating views is printed and swallowed, and the list stays as it was.
     */
    private HttpProcessor.ResultCallback responseListener = new HttpProcessor.ResultCallback() {

        @Override
        public void onResult(ApiRequest request, JsonResponse response) {
            if (response.isSuccess()) {
                try {
                    String content = response.getData().toString();
                    NewFriendsResp nfResp = AppFacade.instance().getJacksonMapper().readValue(content, NewFriendsResp.class);
                    final List<Applications> result = nfResp.getApplications();
                    // Stores 0 under "unread_application_count" on every successful fetch, before
                    // the list itself is checked.
                    preferencesHelper.savePublic(0, "unread_application_count");
                    // A null list changes nothing on screen; only a non-null empty list shows the
                    // empty view.
                    if (result != null) {
                        if (result.size() == 0) {
                            showEmptyView();
                        } else {
                            adapter.replaceApplications(result);
                            adapter.notifyDataSetChanged();
                            // showGuide reads listView's first child row, so the guide runs 200 ms
                            // after the adapter refresh. isFinishing stops it if the activity is
                            // closing by then.
                            if (appFacade.getCommonStorage().isGuideNewFriend()) {
                                listView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isFinishing()) {
                                            showGuide();
                                        }
                                    }
                                }, 200);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private void showGuide() {
        // Casts the first visible row to BaseFriendItemView and targets its image, so at least one
        // row must already be laid out.
        BottomGuideView customView = new BottomGuideView(this, 1);
        ImageView imageView = (ImageView) ((BaseFriendItemView) listView.getChildAt(0)).findViewById(R.id.image);
        guideView = GuideView.Builder.newInstance(this)
                .setTargetView(imageView)
                .setCustomGuideView(customView)
                .setDirection(GuideView.Gravity.BOTTOM)
                .setShape(GuideView.GuideShape.CIRCULAR)
                .setBgColor(getResources().getColor(R.color.blank_80))
                .setOnDismissCallback(new GuideView.OnDismissCallback() {
                    @Override
                    public void onDismiss() {
                        guideView.hide();
                    }
                }).build();
        guideView.show();
        // Recorded in common storage as soon as the guide is shown, not when it is dismissed.
        appFacade.getCommonStorage().setGuideNewFriend();
    }

    public interface ApplicationActionListener {
        void onAgree(String id);

        void onIgnore(String id);
    }
}
