/*
 * Lists the secrets found in the blocked feed module and lets the user open them or block and
 * unblock them. onCreate finds the views, builds the adapter with a click that opens
 * SecretActivity and a long click that opens a block menu, then registers an observer with the
 * shared FeedRequestHandler and asks it to reload. The observer's callbacks re-read the module
 * rather than the FeedResult to fill the list and switch between the empty view and the list. The
 * observer is removed in onDestroy.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.SimpleArrayMap;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.domain.FeedEvent;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Feed;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedModule;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedResult;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedType;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Secret;
import com.belvinia.mifengapp.mifeng.models.observers.secret.FeedObserver;
import com.belvinia.mifengapp.mifeng.services2.FeedRequestHandler;
import com.belvinia.mifengapp.mifeng.services2.HandlerRegistry;
import com.belvinia.mifengapp.mifeng.tasks.FeedActionTask;
import com.belvinia.mifengapp.mifeng.tasks.PostTask;
import com.belvinia.mifengapp.mifeng.ui.ViewClickListener;
import com.belvinia.mifengapp.mifeng.ui.ViewLongClickListener;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.secret.SecretActivity;
import com.belvinia.mifengapp.mifeng.ui.apdaters.SecretAdapter;
import com.belvinia.mifengapp.mifeng.ui.widgets.EmptyView;
import com.belvinia.mifengapp.mifeng.ui.widgets.ItemListDialogBuilder;
import com.belvinia.mifengapp.mifeng.ui.widgets.TextSizedAlertDialogBuilder;
import com.belvinia.mifengapp.mifeng.ui.widgets.XListView;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.mifeng.utils.ToastHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BlockedUserSecretActivity extends BaseMimiActivity {
    private XListView listView;
    private EmptyView emptyView;
    private FeedModule feedModule;
    private SecretAdapter adapter;
    private FeedRequestHandler feedManager;
    private BlockedUserFeedObserver feedObserver;
    private ItemListDialogBuilder operationDialog;
    private FeedActionTask blockOperator;

    public static void launch(Context context) {
        Intent intent = new Intent(context, BlockedUserSecretActivity.class);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secret_vertical_list);
        // Must run before listView is used below, since it assigns both view fields.
        onNextDisabled();

        // The same module is re-read by getBlockedSecrets on every refresh, so the list shows
        // whatever this module holds at that moment.
        feedModule = appFacade.getFeedModuleStorage().getFeedModule(FeedType.BLOCKED, null);
        adapter = new SecretAdapter(this);
        adapter.setOnItemClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View view) {
                Secret secret = (Secret) view.getTag(R.id.item_tag);
                SecretActivity.launchDefault(BlockedUserSecretActivity.this, secret.getId(), FeedType.BLOCKED, false);
            }
        });
        adapter.setOnItemLongClickListener(new ViewLongClickListener() {
            @Override
            public boolean onViewLongClick(View view) {
                Secret secret = (Secret) view.getTag(R.id.item_tag);
                showOperationMenu(secret);
                return true;
            }
        });
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new XListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh always asks for a full reload, which reaches onLoadStart with
                // RELOAD.
                feedManager.loadBlockedFeeds(FeedEvent.RELOAD);
            }
        });
        feedManager = HandlerRegistry.getInstance().getFeedRequestHandler();
        feedObserver = new BlockedUserFeedObserver();
        feedManager.addObserver(feedObserver);
        // The first load is started only after the observer is registered, so its callbacks are
        // not missed.
        feedManager.loadBlockedFeeds(FeedEvent.RELOAD);
        // The empty view starts visible; onLoadSuccess hides it once secrets arrive.
        initEmptyView();
    }
    /**
     * 1.找到view
     */
    private void onNextDisabled() {
        emptyView = (EmptyView) findViewById(R.id.block_empty);
        listView = (XListView) findViewById(R.id.list);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the adapter from the module each time the activity resumes.
        refreshList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.info_actions, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_info:
                showInfoDialog();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops the shared handler from calling into this activity after it is
        // destroyed.
        feedManager.deleteObserver(feedObserver);
        listView.setOnRefreshListener(null);
        super.onDestroy();
    }

    /**
     * Keeps only items of type SECRET and SECRET_SURVEY, in feed order; other item types are
     * dropped, and an empty module gives an empty list.
     */
    private List<Secret> getBlockedSecrets() {
        List<Feed> feeds = feedModule.getFeeds();
        List<Secret> secrets = new ArrayList<Secret>();
        for (Feed feed : feeds) {
            if (feed.getFeedItemType() == Feed.FeedItemType.SECRET
                    || feed.getFeedItemType() == Feed.FeedItemType.SECRET_SURVEY) {
                secrets.add(feed.getSecret());
            }
        }
        return secrets;
    }

    private void refreshList() {
        adapter.setItems(getBlockedSecrets());
    }

    private void initEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setEmptyIcon(R.drawable.kongzhuangtai_guanzhu);
        emptyView.setEmptyTitle(getString(R.string.blocked_user_empty));
    }

    private void showInfoDialog() {
        TextSizedAlertDialogBuilder builder = new TextSizedAlertDialogBuilder(this, getResources().getDisplayMetrics(), eventBus);
        builder.setMessage(R.string.blocked_user_info_dialog_message);
        builder.setNeutralButton(R.string.confirm, null);
        builder.show();
    }

    private ItemListDialogBuilder getOperationDialog() {
        // Built once on first use and reused for every long press.
        if (operationDialog == null) {
            operationDialog = new ItemListDialogBuilder(this, displayMetrics, eventBus);
            operationDialog.setTitle(R.string.dialog_title_operation);
        }
        return operationDialog;
    }

    /**
     * The request is chosen from the current state: a blocked secret gets the UNBLOCK path, any
     * other gets BLOCK.
     */
    private void toggleBlock(final Secret secret) {
        if (blockOperator == null) {
            blockOperator = new FeedActionTask(this);
        }
        String blockPath = secret.isBlocked() ? FeedActionTask.FeedAction.UNBLOCK.getPath() : FeedActionTask.FeedAction.BLOCK.getPath();
        blockOperator.start(blockPath, secret.getId(), new PostTask.PostCallback() {
            @Override
            public void onDone() {
                // Only after the request completes is the flipped state saved to storage and the
                // row redrawn.
                appFacade.getSecretStorage().blockSecret(!secret.isBlocked(), secret);
                adapter.updateSecret(secret);
            }
        });
    }

    private void showOperationMenu(final Secret secret) {
        ItemListDialogBuilder builder = getOperationDialog();
        // A single entry at key 0, labelled unblock or block by the current state; any selection
        // toggles it.
        SimpleArrayMap<Integer, Integer> items = new SimpleArrayMap<Integer, Integer>();
        items.put(0, secret.isBlocked() ? R.string.unblock : R.string.block);
        builder.showItemDialog(items, new ItemListDialogBuilder.ItemSelectListener() {
            @Override
            public void onItemSelected(int position) {
                toggleBlock(secret);
            }
        });
        builder.show();
    }

    private class BlockedUserFeedObserver extends FeedObserver {
        @Override
        protected void onLoadStart(FeedResult result) {
            // A reload first shows what the module already holds, its last timestamp and the
            // refresh spinner; other events only hide the empty view while the list is still
            // empty.
            if (result.getFeedEvent() == FeedEvent.RELOAD) {
                refreshList();
                listView.setRefreshTime(new Date(feedModule.getTimestamp()));
                listView.showRefreshing();
            } else {
                if (adapter.isEmpty()) {
                    AppUtils.setVisibilityIfChanged(emptyView, View.GONE);
                }
            }
        }

        @Override
        protected void onLoadSuccess(FeedResult result) {
            List<Secret> secrets = getBlockedSecrets();
            adapter.setItems(getBlockedSecrets());
            // The empty view and the list are shown opposite each other, based on whether any
            // secret was found.
            AppUtils.setVisibilityIfChanged(emptyView, AppUtils.isNullOrEmpty(secrets) ? View.VISIBLE : View.GONE);
            AppUtils.setVisibilityIfChanged(listView, AppUtils.isNullOrEmpty(secrets) ? View.GONE : View.VISIBLE);
            listView.stopRefresh(true);
        }

        @Override
        protected void onLoadError(FeedResult result) {
            // The spinner is stopped first; the server's message is shown long when given,
            // otherwise a short default text.
            listView.stopRefresh(true);
            if (result.getErrMsg() != null) {
                ToastHelper.showToast(BlockedUserSecretActivity.this, result.getErrMsg(), Toast.LENGTH_LONG);
            } else {
                ToastHelper.showToast(BlockedUserSecretActivity.this, R.string.toast_load_blocked_user_failed, Toast.LENGTH_SHORT);
            }
        }
    }
}
