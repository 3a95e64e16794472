/*
 * Shows the user's notification list and routes taps and long presses on items to the matching
 * screen or menu action. onCreate fetches a NotificationHandler from HandlerRegistry, and that
 * handler loads and changes the notifications. The fragment never fills the list itself:
 * notificationObserver receives each load result, pushes it into NotificationAdapter and toggles
 * the empty view. Secret and survey menu actions send requests and then ask the handler to reload.
 * presenter is set only in onCreate or clearAll, so refresh, click and menu paths depend on
 * onCreate having run, and onDestroy undoes the observer and event-bus registrations made there.
 */
package com.belvinia.mifengapp.mifeng.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.SimpleArrayMap;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.services2.HandlerRegistry;
import com.belvinia.mifengapp.mifeng.services2.NotificationHandler;
import com.belvinia.mifengapp.mifeng.app.MainApplication;
import com.belvinia.mifengapp.mifeng.tasks.FeedActionTask;
import com.belvinia.mifengapp.mifeng.tasks.PostTask;
import com.belvinia.mifengapp.mifeng.models.entities.circle.OrganizationV2;
import com.belvinia.mifengapp.mifeng.models.entities.notification.CircleChangeNotification;
import com.belvinia.mifengapp.mifeng.models.entities.notification.Notification;
import com.belvinia.mifengapp.mifeng.models.entities.notification.NotificationResult;
import com.belvinia.mifengapp.mifeng.models.entities.notification.SecretNotification;
import com.belvinia.mifengapp.mifeng.models.entities.notification.SurveyNotification;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Comment;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedType;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Secret;
import com.belvinia.mifengapp.mifeng.models.entities.survey.SecretSurveyOption;
import com.belvinia.mifengapp.mifeng.models.entities.survey.Survey;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventUnsubscribeSurvey;
import com.belvinia.mifengapp.mifeng.models.observers.NotificationObserver;
import com.belvinia.mifengapp.mifeng.ui.fragments.BaseFragment;
import com.belvinia.mifengapp.mifeng.ui.activities.secret.CircleFeedsActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.secret.CommentDetailActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.secret.SecretActivity;
import com.belvinia.mifengapp.mifeng.ui.apdaters.NotificationAdapter;
import com.belvinia.mifengapp.mifeng.ui.EventBus;
import com.belvinia.mifengapp.mifeng.ui.ViewClickListener;
import com.belvinia.mifengapp.mifeng.ui.ViewLongClickListener;
import com.belvinia.mifengapp.mifeng.ui.widgets.EmptyView;
import com.belvinia.mifengapp.mifeng.ui.widgets.XListView;
import com.belvinia.mifengapp.mifeng.ui.widgets.ItemListDialogBuilder;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.mifeng.utils.EventBusHelper;
import com.belvinia.mifengapp.mifeng.utils.ToastHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 消息页面
 *
 */
public class NotificationFragment extends BaseFragment implements RespEventUnsubscribeSurvey.Listener {

    /**
     * Taken from the hosting activity in onCreate, so the host must be a BaseMimiActivity; it is
     * handed to the menu dialog builder.
     */
    private EventBus activityController;

    private XListView listView;

    private NotificationAdapter adapter;

    /**
     * Handler that loads and changes notifications; its results reach this fragment only through
     * notificationObserver.
     */
    private NotificationHandler presenter;

    /**
     * Built lazily by createMenuDialog and reused for every secret and survey menu.
     */
    private ItemListDialogBuilder menuDialog;

    /**
     * Created on the first subscribe or notify menu action and reused after that.
     */
    private FeedActionTask subscribeHelper;

    private EmptyView emptyView;



    public static NotificationFragment newInstance() {
        return new NotificationFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // bindViews expects this layout to contain both the list and the empty block.
        View view = inflater.inflate(R.layout.activity_secret_vertical_list, container, false);
        bindViews(view);
        adapter = new NotificationAdapter(getActivity());
        adapter.setOnItemClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View v) {
                // The tapped item comes from the view's item_tag; for secret notifications
                // item_tag_extra may hold a specific comment, or null to open the secret itself.
                Notification item = (Notification) v.getTag(R.id.item_tag);
                if (item instanceof SecretNotification) {
                    Comment comment = (Comment) v.getTag(R.id.item_tag_extra);
                    openNotification((SecretNotification) item, comment);
                } else if (item instanceof SurveyNotification) {
                    // Survey and circle notifications are marked read only on the local object and
                    // redrawn at once, while secret notifications send their read state through
                    // the presenter in openNotification.
                    item.setRead(true);
                    adapter.notifyDataSetChanged();
                    SurveyDetailActivity.startSurvey(getActivity(), ((SurveyNotification) item).getSurvey());
                } else if (item instanceof CircleChangeNotification) {
                    item.setRead(true);
                    adapter.notifyDataSetChanged();
                    // The circle screen opens on the user's own organization, not on one carried
                    // by the notification.
                    OrganizationV2 organization = userService.getMyOrganizationV2();
                    // 跳转到圈子详情页
                    CircleFeedsActivity.start(getActivity(), FeedType.CIRCLE, organization);
                }
            }
        });
        adapter.setOnItemLongClickListener(new ViewLongClickListener() {
            @Override
            public boolean onViewLongClick(View v) {
                Notification item = (Notification) v.getTag(R.id.item_tag);
                // Circle-change notifications get no menu, so false is returned and the long press
                // is not consumed.
                boolean hasMenu = false;
                if (item instanceof SecretNotification) {
                    // 长按秘密或者评论，弹出菜单
                    showSecretMenu((SecretNotification) item);
                    hasMenu = true;
                } else if (item instanceof SurveyNotification) {
                    showSurveyMenu((SurveyNotification) item);
                    hasMenu = true;
                }
                return hasMenu;
            }
        });
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new XListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The result comes back through notificationObserver, which stops the refresh
                // animation.
                presenter.refreshNotifications();
            }
        });

        initEmptyView();
        return view;
    }

    /**
     * Does nothing until onCreate has set the presenter.
     */
    public void refreshList() {
        if (presenter != null) {
            presenter.reloadNotifications(true);
        }
    }


    /**
     * May be called before onCreate, so it fetches the handler itself if needed; it passes null
     * where openNotification passes a secret id. The toast appears whether or not a handler was
     * found.
     */
    public void clearAll() {
        if (presenter == null) {
          presenter = HandlerRegistry.getInstance().getNotificationHandler();
        }
        if (presenter != null) {
            presenter.markNotificationRead(null);
        }
        if (MainApplication.getInstance() != null) {
            ToastHelper.showToast(MainApplication.getInstance(), R.string.clear_all_notice, Toast.LENGTH_LONG);
        }
    }



    @Override
    public void onResume() {
        super.onResume();
        // Refreshes only while the list is empty, so returning to the fragment keeps already
        // loaded items without a new request.
        if (presenter != null && adapter.getCount() == 0) {
            presenter.refreshNotifications();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityController = ((BaseMimiActivity)getActivity()).getEventBus();
        // This registration is what delivers survey unsubscribe responses to onEvent.
        EventBusHelper.register(this);

        presenter = HandlerRegistry.getInstance().getNotificationHandler();
        // The observer added here is removed in onDestroy.
        presenter.addObserver(notificationObserver);
    }

    private void bindViews(View container) {
        listView = (XListView) container.findViewById(R.id.list);
        emptyView = (EmptyView) container.findViewById(R.id.block_empty);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Expects data carrying a serialized "secret" extra whenever the result is RESULT_OK. If
        // flag bit 8 or 4 is set, every notification of that secret is removed; otherwise, if bit
        // 1 or 2 is set, notifications are updated from the returned secret; any other flags
        // change nothing. Example: flags 6 has bit 4 set, so removal wins over the update.
        if (resultCode == Activity.RESULT_OK) {
            Secret cachedSecret = (Secret) data.getSerializableExtra("secret");
            if (AppUtils.hasFlag(data.getFlags(), 8)
                    || AppUtils.hasFlag(data.getFlags(), 4)) {
                presenter.removeNotificationBySecret(cachedSecret.getId());
            } else if (AppUtils.hasFlag(data.getFlags(), 1)
                    || AppUtils.hasFlag(data.getFlags(), 2)) {
                presenter.updateFromSecret(cachedSecret);
            }
        }
    }

    private void initEmptyView() {
        emptyView.setEmptyIcon(R.drawable.kzt_search_not);
        emptyView.setEmptyTitle(getString(R.string.notify_not_data));
    }

    @Override
    public void onDestroy() {
        // Undoes the registrations from onCreate before the base teardown, then clears the
        // observer field.
        EventBusHelper.unregister(this);
        listView.setOnRefreshListener(null);
        presenter.deleteObserver(notificationObserver);
        notificationObserver = null;
        super.onDestroy();
    }

    private NotificationObserver notificationObserver = new NotificationObserver() {
        @Override
        protected void onLoadStart(NotificationResult result) {
            // The refresh spinner starts only for RELOAD events, but every load start hides the
            // empty view.
            if(result.getNotificationEvent()== NotificationHandler.NotificationEvent.RELOAD){
                if (listView != null) {
                    listView.startRefresh();
                }
            }
            AppUtils.setVisibilityIfChanged(emptyView, View.GONE);
        }

        @Override
        protected void onLoadSuccess(NotificationResult result) {
            Log.e("onLoadSuccess",result.getNotificationEvent()+"  ");
            // CLEAN marks every shown item read in place with no new request. CLEAN_ONE asks the
            // handler for a fresh list, and that result lands in the last branch. Any other event
            // replaces the adapter's items with the result.
            if(result.getNotificationEvent().equals(NotificationHandler.NotificationEvent.CLEAN)){
                if (adapter != null) {
                    Collection<Notification> pages = adapter.getItems();
                    for(Notification notification : pages){
                        if(!notification.isRead()){
                            notification.setRead(true);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }else if(result.getNotificationEvent().equals(NotificationHandler.NotificationEvent.CLEAN_ONE)){
                if(presenter!=null){
                    presenter.refreshNotifications();
                }
            }else {

                if (listView != null) {
                    listView.stopRefresh(true);
                }
                List<Notification> items = result.getNotifications();
                if (adapter != null) {
                    adapter.setItems(items);
                }
                // 更新ItemView
                if (listView != null) {
                    listView.stopLoadMore(true);
                }

                // Shows the empty view when the result list is null or empty, for example when a
                // refresh returns zero notifications.
                AppUtils.setVisibilityIfChanged(emptyView, AppUtils.isNullOrEmpty(items) ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        protected void onLoadError(NotificationResult result) {
            // Prefers the server message and falls back to a generic load-failed text.
            if (StringUtils.isNotEmpty(result.getErrMsg())) {
                progressHelper.showToast(result.getErrMsg(), Toast.LENGTH_LONG);
            } else {
                progressHelper.showToast(R.string.toast_load_failed, Toast.LENGTH_LONG);
            }
            if (listView != null) {
                listView.stopRefresh(true);
                listView.stopLoadMore(true);
            }

            // The empty view reflects whatever the adapter still holds, so an earlier list stays
            // visible after a failed refresh.
            AppUtils.setVisibilityIfChanged(emptyView, adapter == null || AppUtils.isNullOrEmpty(adapter.getItems()) ? View.VISIBLE : View.GONE);
        }
    };

    /**
     * Picks the target screen: a tapped comment opens its detail page; otherwise the secret opens
     * with its survey options when there are no new comments, and the first new comment decides
     * when there are.
     */
    private void openNotification(SecretNotification item, Comment comment) {
        // 1. 跳转到秘密
        Secret secret = ((SecretNotification) item).getSecret();
        String id = ((SecretNotification) item).getSecret().getId();
        ArrayList<SecretSurveyOption> secretSurveyOptions = ((SecretNotification) item).getSecretSurveyOptions();
        // Marks the notification read through the handler only when the secret has a non-empty id.
        if (!TextUtils.isEmpty(id)) {
            presenter.markNotificationRead(id);
        }
        if (comment != null) {
            // 到评论
            CommentDetailActivity.start(getActivity(), secret.getId(), comment.getId(), FeedType.ALL);
        } else {
            // 到秘密
            List<Comment> pages = ((SecretNotification) item).getNewComments();
            if (AppUtils.isNullOrEmpty(pages)) {
                SecretActivity.launchWithSurvey(getActivity(), secret.getId(), FeedType.ALL, false, secretSurveyOptions);
            } else {
                // Index 0 is taken as the latest comment. A comment that replies to a user opens
                // the comment detail; any other comment opens the secret at that comment's floor.
                Comment latestComment = pages.get(0);
                if (latestComment.getRepliedScopedUser() != null) {
                    // 带回复用户的评论，直接打开详情页
                    CommentDetailActivity.start(getActivity(), secret.getId(), latestComment.getId(), FeedType.ALL);
                } else {
                    // 跳到起始楼层
                    SecretActivity.launchAtFloor(getActivity(), secret.getId(), latestComment.getFloor());
                }
            }
        }
    }

    /**
     * Builds two entries keyed 0 and 1, with labels chosen from the state when the menu opens:
     * subscribe or unsubscribe, and notify or stop notifying.
     */
    private void showSecretMenu(final SecretNotification item) {
        ItemListDialogBuilder builder = createMenuDialog();
        final Secret secret = item.getSecret();
        final boolean subscribed = secret.isSubscribed();
        final boolean notification = item.isNotification();
        SimpleArrayMap<Integer, Integer> mds = new SimpleArrayMap<Integer, Integer>();
        mds.put(0, subscribed ? R.string.menu_unsubscribe : R.string.menu_subscribe);
        mds.put(1, notification ? R.string.label_not_notification : R.string.label_notification);
        final SimpleArrayMap<Integer, Integer> menuDescriptions = mds;
        builder.showItemDialog(menuDescriptions, new ItemListDialogBuilder.ItemSelectListener() {
            @Override
            public void onItemSelected(int position) {
                switch (position) {
                    case 0:
                        // 订阅或取消订阅秘密
                        if (subscribeHelper == null) {
                            subscribeHelper = new FeedActionTask(getActivity());
                        }
                        // The action is the opposite of the subscribed state captured when the
                        // menu opened.
                        final FeedActionTask.FeedAction action = subscribed ? FeedActionTask.FeedAction.UNSUBSCRIBE : FeedActionTask.FeedAction.SUBSCRIBE;
                        subscribeHelper.start(action.getPath(), secret.getId(), new PostTask.PostCallback() {
                            @Override
                            public void onDone() {
                                progressHelper.showToast(action.getMessageResId(), Toast.LENGTH_SHORT);
                                // The local secret is flipped only once onDone runs; then the
                                // handler is updated and the list reloaded.
                                secret.setSubscribed(!subscribed);
                                presenter.updateNotification(item);
                                refreshList();
                            }
                        });
                        break;
                    case 1:
                        // 设置通知
                        if(!TextUtils.isEmpty(secret.getId())){
                            presenter.markNotificationRead(secret.getId());
                        }
                        if (subscribeHelper == null) {
                            subscribeHelper = new FeedActionTask(getActivity());
                        }
                        FeedActionTask.FeedAction notifyAction = FeedActionTask.FeedAction.RECEIVE;
                        // The label chosen at open time decides the action. If the item had
                        // notification on, entry 1 reads label_not_notification and WITHOUT is
                        // sent; otherwise RECEIVE is sent.
                        if (menuDescriptions.get(1) == R.string.label_not_notification) {
                            notifyAction = FeedActionTask.FeedAction.WITHOUT;
                        }
                        final FeedActionTask.FeedAction resultAction = notifyAction;
                        subscribeHelper.start(notifyAction.getPath(), secret.getId(), new PostTask.PostCallback() {
                            @Override
                            public void onDone() {
                                progressHelper.showToast(resultAction.getMessageResId(), Toast.LENGTH_SHORT);
                                refreshList();
                            }
                        });
                        break;
                }
            }
        });
        builder.show();
    }

    /**
     * Holds a single unsubscribe entry, so any selection unsubscribes; the outcome arrives later
     * through onEvent.
     */
    private void showSurveyMenu(SurveyNotification item) {
        final ItemListDialogBuilder builder = createMenuDialog();
        final Survey survey = item.getSurvey();
        SimpleArrayMap<Integer, Integer> mds = new SimpleArrayMap<Integer, Integer>();
        mds.put(0, R.string.menu_unsubscribe);
        final SimpleArrayMap<Integer, Integer> menuDescriptions = mds;
        builder.showItemDialog(menuDescriptions, new ItemListDialogBuilder.ItemSelectListener() {
            @Override
            public void onItemSelected(int position) {
                // 取消调查
                HandlerRegistry.getInstance().getSurveyService().unsubscribeSurvey(((BaseMimiActivity)getActivity()), survey.getId());
            }
        });
        builder.show();
    }

    /**
     * The title is set once at creation, and the same builder serves both menu kinds.
     */
    private ItemListDialogBuilder createMenuDialog() {
        if (menuDialog == null) {
            menuDialog = new ItemListDialogBuilder(getActivity(), displayMetrics, activityController);
            menuDialog.setTitle(R.string.dialog_title_notification);
        }
        return menuDialog;
    }


    @Override
    public void onEvent(RespEventUnsubscribeSurvey event) {
        if (!event.isSuc()) {
            if (TextUtils.isEmpty(event.getErrMsg())) {
                progressHelper.showToast(R.string.toast_operation_failed, Toast.LENGTH_LONG);
            } else {
                progressHelper.showToast(event.getErrMsg(), Toast.LENGTH_LONG);
            }
        } else {
            progressHelper.showToast(R.string.toast_unsubscribe_survey, Toast.LENGTH_SHORT);
            presenter.removeNotificationBySurvey(event.getSurveyId());
            refreshList();
        }
    }


}
