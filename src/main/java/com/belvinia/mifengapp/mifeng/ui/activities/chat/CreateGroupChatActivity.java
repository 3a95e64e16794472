/*
 * Runs a group-chat creation wizard, with one fragment per step (basic info, settings, share)
 * swapped into one container and pushed onto the fragment back stack. Every fragment gets the
 * launching intent's extras as arguments and can reach the single GroupChatInfo built in
 * initChatInfo through getGroupChatInfo. submitCurrentStep drives the flow: step 0 checks the info
 * with the server, skipping the check when unchanged, then advances; step 1 sends the create
 * request and, on success, stores the new chat, opens it and finishes. The fields step and
 * currentFragment must always describe the same step, so advanceStep and onBackPressed change them
 * together.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatSession;
import com.belvinia.mifengapp.mifeng.models.entities.chat.GroupChat;
import com.belvinia.mifengapp.mifeng.models.entities.chat.GroupChatInfo;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedType;
import com.belvinia.mifengapp.mifeng.models.storages.CommonStorage;
import com.belvinia.mifengapp.mifeng.tasks.CreateGroupTask;
import com.belvinia.mifengapp.mifeng.tasks.GroupChatCheckTask;
import com.belvinia.mifengapp.mifeng.tasks.GroupQuotaTask;
import com.belvinia.mifengapp.mifeng.ui.groupchat.BaseGroupChatFragment;
import com.belvinia.mifengapp.mifeng.ui.groupchat.CreateGroupSettingsFragment;
import com.belvinia.mifengapp.mifeng.ui.groupchat.GroupChatShareFragment;
import com.belvinia.mifengapp.mifeng.ui.groupchat.GroupInfoFragment;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;
import com.belvinia.mifengapp.mifeng.ui.widgets.FeedCircleSelection;
import com.belvinia.mifengapp.mifeng.ui.widgets.actionbar.MimiMenuItem;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.mifeng.utils.EventReporter;
import com.belvinia.mifengapp.mifeng.utils.ToastHelper;
import com.belvinia.mifengapp.servermodels.MobileGroupChat;
import com.qualeto.common.json.JacksonMapper.JsonParseException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 创建群聊的Activity.
 * 里面包含了共用fragments.
 */
public class CreateGroupChatActivity extends BaseMimiActivity {
    /**
     * Used only to log the exception that makes readStoredQuota fall back to its default.
     */
    private static final Logger logger = LoggerFactory.getLogger(CreateGroupChatActivity.class);

    /**
     * Label for the next-step action item. It is null until setNextStepLabel is called and is
     * colored in onCreateOptionsMenu.
     */
    private String titleText;
    /**
     * 第一步，基本信息
     */
    private GroupInfoFragment firstStepFragment;
    /**
     * 第二步 群设置
     */
    private CreateGroupSettingsFragment secondStepFragment;
    /**
     * 第三步，分享群聊
     */
    private GroupChatShareFragment thirdStepFragment;
    /**
     * 当前显示在container里的fragment
     */
    private BaseGroupChatFragment currentFragment;

    /**
     * 当前步骤
     */
    private int step = -1;

    /**
     * The one info object shared by all steps, created in onCreate before any fragment is shown.
     * Its hashCode is compared with getLastCheckedHashCode to skip a repeated server check.
     */
    private GroupChatInfo groupChatInfo;

    /**
     * Null until the create request succeeds; it is set in the CreateGroupTask callback before the
     * activity finishes.
     */
    private GroupChat createdGroupChat;
    private boolean submitting = false;

    /**
     * Starts the activity for result with request code 20. The caller then gets RESULT_OK after a
     * successful create, or after back is pressed on the share step.
     */
    public static void startCreateGroupChat(Activity activity, int defaultQuota, FeedCircleSelection circleSelectorType) {
        Intent intent = new Intent(activity, CreateGroupChatActivity.class);

        // -1 means the caller gave no quota. For example, passing -1 with a stored quota of 5 puts
        // 5 into the "quota" extra.
        defaultQuota = (defaultQuota == -1) ? readStoredQuota() : defaultQuota; // -1: 没有传入配额，使用保存的配额
        intent.putExtra("quota", defaultQuota);
        intent.putExtra("circleSelectorType", circleSelectorType);

        activity.startActivityForResult(intent, 20);
    }

    // always return an int in case of exceptions
    public static int readStoredQuota() {
        int result;
        try {
            // Reads the privately stored "quota" value. Any exception thrown while reading or
            // unboxing it falls through to the catch block.
            result = AppFacade.instance().getFileHelper().readPrivate("quota", int.class).intValue();
        } catch (Exception ex) {
            logger.error(ex.toString(), ex);
            // Default quota used whenever the stored value cannot be read.
            result = 3;
        }
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_group_chat);
        // Must run before the first fragment is shown, so that groupChatInfo is non-null by the
        // time a fragment or submitCurrentStep can use it.
        initChatInfo();
        step = 0;
        currentFragment = getFragmentForStep(step);
        // showFragment adds a back stack entry, so the count is 1 after onCreate. This is why back
        // on step 0 finishes the activity instead of popping.
        showFragment(currentFragment);
    }

    // ---------- Options Menu ----------
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean showMenu = false;
        // Returning false on step 0 shows no menu, so the step-0 branch of submitCurrentStep runs
        // only through a direct call to this public method.
        if (step == 0) {
            showMenu = false;
        } else {
            // The current fragment's validation decides both the enabled state and the color. Each
            // invalidateOptionsMenu call re-runs this code, so the item follows the input.
            boolean enabled = currentFragment.validateInput();
            int color = enabled ?
                    getResources().getColor(R.color.action_bar_action_enabled_text)
                    : getResources().getColor(R.color.action_bar_action_disabled_text);
            CharSequence coloredText = AppUtils.colorText(titleText, color);
            MimiMenuItem item = new MimiMenuItem("menuNextStep", coloredText);
            item.setEnabled(enabled);
            this.addActionBarItem(item);
            showMenu = super.onCreateOptionsMenu(menu);
        }

        return showMenu;
    }

    @Override
    public void onMenuItemClick(final MimiMenuItem item) {
        // The key must match the one given to the MimiMenuItem built in onCreateOptionsMenu.
        if ("menuNextStep".equals(item.getKey())) {
            submitCurrentStep();
        }
    }

    public void refreshOptionsMenu() {
        // Makes the platform call onCreateOptionsMenu again, which rebuilds the next-step item
        // with the current label and validity.
        invalidateOptionsMenu();
    }

    // ---------- ---------- Events
    @Override
    public void onBackPressed() {
        // On the share step, back closes the whole wizard with RESULT_OK instead of returning to
        // settings.
        if (step == 2) {
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            FragmentManager fm = getSupportFragmentManager();
            // The step is moved back before popping so that currentFragment matches the revealed
            // fragment. For example, on step 1 with two entries, step becomes 0 and the pop shows
            // the info fragment. On step 0 with one entry, step becomes -1, getFragmentForStep
            // returns null, and the activity finishes.
            step--;
            currentFragment = getFragmentForStep(step);
            if (fm.getBackStackEntryCount() > 1) {
                fm.popBackStack();
            } else {
                finish();
            }
        }
    }

    // ---------- ---------- Helper
    public void setTitleText(String text) {
        setTitle(text);
    }

    public void setNextStepLabel(String titleText) {
        this.titleText = titleText;
        refreshOptionsMenu();
    }

    public void submitCurrentStep() {
        switch (step) {
            case 0: // basic info

                EventReporter.reportEventWithValueToUmeng(EventReporter.TrackingEvent.CREATE_GROUP_CHAT, "点击创建群[下一步]按钮");
                // Equal hashes mean the info has not changed since the last successful check, so
                // the server round trip is skipped.
                if (groupChatInfo.getLastCheckedHashCode() == groupChatInfo.hashCode()) {
                    //the group chat info hasn't changed, no need to check again
                    advanceStep();
                } else {
                    // advanceStep is called only from the data callback, so the wizard moves on
                    // only once the check returns data.
                    GroupChatCheckTask task = new GroupChatCheckTask(this) {
                        @Override
                        protected void onDataReceived(JsonNode rootPoint, JsonNode dataPoint) {
                            super.onDataReceived(rootPoint, dataPoint);
                            advanceStep();
                        }
                    };
                    task.checkGroup(groupChatInfo);
                }
                break;
            case 1: // submitting request, for settings
                EventReporter.reportEventWithValueToUmeng(EventReporter.TrackingEvent.CREATE_GROUP_CHAT, "点击创建[发起]按钮");
                // On success, the callback refreshes the quota, parses the "chat" node, stores the
                // chat and its session, increases the group counts, opens the new chat, and
                // returns RESULT_OK.
                CreateGroupTask task = new CreateGroupTask(this) {
                    @Override
                    protected void onDataReceived(JsonNode rootPoint, JsonNode dataPoint) throws JsonParseException {
                        GroupQuotaTask task = new GroupQuotaTask(CreateGroupChatActivity.this);
                        task.requestQuota(true, null);
                        MobileGroupChat mobileGroupChat = httpHelper.parse(rootPoint, MobileGroupChat.class, "chat");
                        createdGroupChat = (GroupChat) AppUtils.parseChat(mobileGroupChat);
                        app.getChatStorage().updateChat(createdGroupChat);
                        app.getChatSessionStorage().updateChatSession(ChatSession.genChatSessionByChat(createdGroupChat));
                        CommonStorage commonStorage = app.getCommonStorage();
                        // Both counters go up by one whatever circle was selected; for example,
                        // counts of 2 and 5 become 3 and 6.
                        commonStorage.saveGroupChatCount(FeedType.ORGANIZATION, commonStorage.getGroupChatCount(FeedType.ORGANIZATION) + 1);
                        commonStorage.saveGroupChatCount(FeedType.FRIEND, commonStorage.getGroupChatCount(FeedType.FRIEND) + 1);
                        ToastHelper.showToast(context, "申请成功，请等候审核。", Toast.LENGTH_LONG);
                        // The new chat screen is opened before this activity finishes, so the user
                        // lands in the created group.
                        GroupChatActivity.start(CreateGroupChatActivity.this, createdGroupChat.getChatId());

                        CreateGroupChatActivity.this.setResult(Activity.RESULT_OK);
                        CreateGroupChatActivity.this.finish();
                    }
                };
                task.createGroup(groupChatInfo);
                break;
            default:
                break;
        }
    }

    // ---------- ---------- private methods
    private void advanceStep() {
        // Step 2 has no next step, so nothing happens there.
        if (isLastStep(step)) {
            // NEVER exceeded here.
        } else {
            int nextStep = step + 1;
            // advance only when the current fragment's input is valid
            if (currentFragment.validateInput()) {
                currentFragment = getFragmentForStep(nextStep);
                showFragment(currentFragment);
                step = nextStep;
            }
        }
    }

    private void showFragment(BaseGroupChatFragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Each fragment receives the same intent extras ("quota" and "circleSelectorType").
        fragment.setArguments(getIntent().getExtras());
        ft.replace(R.id.container, fragment);
        // Each step adds one back stack entry; onBackPressed relies on this count.
        ft.addToBackStack(null);
        ft.commit();
    }

    private boolean isLastStep(int step) {
        return (step == 2);
    }

    /**
     * Creates each step's fragment lazily and reuses it afterwards, so going back and then forward
     * shows the same instance. Any value other than 0, 1 or 2 returns null.
     */
    private BaseGroupChatFragment getFragmentForStep(int step) {
        BaseGroupChatFragment fragment = null;
        switch (step) {
            case 0:
                if (firstStepFragment == null) {
                    firstStepFragment = new GroupInfoFragment();
                }
                fragment = firstStepFragment;
                break;
            case 1:
                if (secondStepFragment == null) {
                    secondStepFragment = new CreateGroupSettingsFragment();
                }
                fragment = secondStepFragment;
                break;
            case 2:
                if (thirdStepFragment == null) {
                    thirdStepFragment = new GroupChatShareFragment();
                }
                fragment = thirdStepFragment;
                break;
        }
        return fragment;
    }

    public GroupChatInfo getGroupChatInfo() {
        return groupChatInfo;
    }

    public GroupChat getCreatedGroupChat() {
        return createdGroupChat;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        FragmentManager manager = getSupportFragmentManager();// 获得FragmentManager
        // Forwards the result to the fragment at index backStackCount - 1; for example, on step 1
        // with two entries that is index 1. super is not called, so only that fragment sees the
        // result.
        Fragment fragment = manager.getFragments().get(manager.getBackStackEntryCount() - 1);// 取栈顶的fragment
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);// 调用fragment的方法
        }
    }

    private void initChatInfo() {
        groupChatInfo = new GroupChatInfo();
        Bundle extras = getIntent().getExtras();
        // The "circleSelectorType" extra must be present. Its circle supplies the info's id and
        // description.
        FeedCircleSelection circleSelector = (FeedCircleSelection) extras.get("circleSelectorType");
        groupChatInfo.setCircleSelectorType(circleSelector);
        groupChatInfo.setId(circleSelector.getCircle().getId());
        groupChatInfo.setCircleDesc(circleSelector.getCircle().getName());
        // Shows the selected circle's name as the action bar subtitle.
        setActionBarSubtitle(groupChatInfo.getCircleDesc());
    }
}
