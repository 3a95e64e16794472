/*
 * Shows one user's profile card (avatar, name, age, gender, introduction, organization and remark)
 * and the actions the viewer can take on that user: send a message, add or remove them as a
 * friend, open the chat history, share the card and, for a group owner, mute or kick them. Each
 * static launcher writes a FROM_WHERE value, and onCreate branches on it. Some branches bind
 * intent data at once; others first show what the intent holds and then fill the screen from a
 * FriendHandler request whose callback calls the bind methods. Those bind methods and onCreate
 * fill shared fields (userId, chatId, cardInformation, scopedUser, anonymous), which click
 * handlers read later, at click time. A chat-storage observer registered in onCreate and removed
 * in onDestroy rebinds the screen when the matching single chat changes.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.friend;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.SimpleArrayMap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fasterxml.jackson.databind.JsonNode;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.services2.FriendHandler;
import com.belvinia.mifengapp.mifeng.services2.HandlerRegistry;
import com.belvinia.mifengapp.mifeng.app.MainApplication;
import com.belvinia.mifengapp.mifeng.tasks.GroupChatUpdateTask;
import com.belvinia.mifengapp.mifeng.tasks.HttpAsyncTask;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.entities.BanType;
import com.belvinia.mifengapp.mifeng.models.entities.ScopedUser;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ButtonStatusEnum;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatBase;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMessage;
import com.belvinia.mifengapp.mifeng.models.entities.chat.FriendChat;
import com.belvinia.mifengapp.mifeng.models.entities.chat.GroupSingleChat;
import com.belvinia.mifengapp.mifeng.models.entities.chat.SingleChatBase;
import com.belvinia.mifengapp.mifeng.models.entities.friend.CardInformation;
import com.belvinia.mifengapp.mifeng.models.entities.friend.CardInformationResp;
import com.belvinia.mifengapp.mifeng.models.entities.friend.ChatFriend;
import com.belvinia.mifengapp.mifeng.models.entities.friend.UserInformation;
import com.belvinia.mifengapp.mifeng.models.storages.BaseStorage;
import com.belvinia.mifengapp.mifeng.network.ApiRequest;
import com.belvinia.mifengapp.mifeng.network.HttpProcessor;
import com.belvinia.mifengapp.mifeng.network.JsonResponse;
import com.belvinia.mifengapp.mifeng.network.domain.FriendChangeEvent;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.UserCenterActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.ChatInfoTextEditActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.SingleChatActivity;
import com.belvinia.mifengapp.mifeng.ui.EventBus;
import com.belvinia.mifengapp.mifeng.ui.widgets.ItemListDialogBuilder;
import com.belvinia.mifengapp.mifeng.ui.widgets.TextSizedAlertDialogBuilder;
import com.belvinia.mifengapp.mifeng.ui.widgets.actionbar.MimiMenuItem;
import com.belvinia.mifengapp.mifeng.ui.widgets.discover.DiscoverItemView;
import com.belvinia.mifengapp.mifeng.ui.widgets.share.ShareDialogHelper;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.mifeng.utils.ToastHelper;
import com.belvinia.mifengapp.mifeng.utils.EventReporter;
import com.belvinia.mifengapp.servermodels.MobileNamedUser;
import com.belvinia.mifengapp.servermodels.MobileScopedUser;
import com.belvinia.mifengapp.servermodels.MobileSecretUserExtend;
import com.belvinia.mifengapp.servermodels.status.MobileErrorCode;
import com.qualeto.common.json.JacksonMapper.JsonParseException;

import java.util.HashMap;
import java.util.Map;

/**
 * Profile screen that also acts as the click listener for the send-message button; its fields are
 * filled during onCreate or in network callbacks and read by click handlers, so a handler sees the
 * latest value rather than the one current when it was attached.
 */
public class FriendInfoActivity extends BaseMimiActivity implements View.OnClickListener {

    /**
     * Taken from the handler registry in onCreate and used for the card fetch, user-information
     * fetch and friend deletion.
     */
    private FriendHandler friendService;

    private ImageView avatarView;
    private TextView nameView;
    private LinearLayout backBtnLayout;
    private LinearLayout ageLayout;
    private ImageView sexIconView;
    private TextView ageView;
    private TextView sendMessageView;
    private TextView operationView;
    private TextView companyView;
    private TextView descView;

    private LinearLayout buttonLayout;
    private LinearLayout infoPanel;
    private ImageView arrowView;

    /**
     * Only set in the friend branch of onCreate; it also seeds cardInformation so sharing works
     * without a fetch.
     */
    private ChatFriend friendBean;

    private DiscoverItemView remarkItem;

    private DiscoverItemView historyItem;

    /**
     * Intent extra keys shared by the static launchers and onCreate; a key changed on one side
     * only leaves the extra unread.
     */
    private static final String USER_ID = "USER_ID";
    private static final String FRIEND_BEAN = "FRIEND_BEAN";
    private static final String CARD_INFORMATION = "CARD_INFORMATION";
    private static final String CHAT_ID = "CHAT_ID";
    private static final String USER_INFO = "USER_INFO";
    private static final String CHAT_MESSAGE = "CHAT_MESSAGE";

    /**
     * Id used by the history, profile, delete and apply-friend actions. It may be replaced by
     * bindUserInformation or bindCardInformation, and it stays null until one of them or the
     * friend branch sets it.
     */
    private String userId;

    /**
     * Card shared through the menu and filled by the friend branch, a card fetch or
     * bindUserInformation; while it is null the share item does nothing.
     */
    private CardInformation cardInformation;

    /**
     * Chat this screen belongs to: a friend chat, a single chat or a group. The storage observer
     * compares against it, so while it is null no rebind ever fires.
     */
    private String chatId;

    /**
     * Starts true in onCreate and is cleared only for a friend or a non-anonymous scoped user; it
     * hides the share menu item and, in bindUserInformation, the link to the user center.
     */
    boolean anonymous;

    /**
     * Kept in a field so onDestroy can unregister the same instance that initChatObserver
     * registered.
     */
    private BaseStorage.DataChangeObserver chatObserver = null;

    /**
     * Holds the FROM_WHERE value the launcher wrote; besides choosing the onCreate branch, click
     * handlers read it to pick which analytics event to report.
     */
    private String formWhere;

    /**
     * Key under which every launcher stores one of the TYPE_ values below; onCreate compares the
     * stored string with equals, so an unknown or missing value binds nothing and the screen keeps
     * its defaults.
     */
    private final static String FROM_WHERE = "formWhere";

    private final static String TYPE_USER_ID = "type_userId";

    private final static String TYPE_FRIEND = "type_friend";

    private final static String TYPE_GROUP_CHAT = "type_groupChat"; //群聊过来的

    private final static String TYPE_SINGLE_CHAT = "type_singleChat";

    private final static String TYPE_CARD_INFORMATION = "type_cardInformation"; //卡片信息

    /**
     * User shown in the single-chat and group-chat branches; sendMessage and the kick action read
     * it, so both expect one of those branches to have set it.
     */
    private ScopedUser scopedUser;

    /**
     * Group message that opened the screen; the ban dialog uses its message id, and a successful
     * kick returns it to the caller.
     */
    private ChatMessage chatMessage;

    /**
     * Read from the literal "isOwner" extra written by startForGroupChat; only when it is true
     * does bindUserInformation show the mute and kick panel.
     */
    boolean isOwner;

    /**
     * Created on first use and then reused for later clicks, like banMemberTask below.
     */
    private KickMemberTask kickMemberTask;

    private BanMemberTask banMemberTask;

    /**
     * Launches with only a user id, so onCreate fetches the whole card from the server before
     * anything but the defaults appears.
     */
    public static void startByUserId(Context context, String userId) {
        Intent intent = new Intent();
        intent.setClass(context, FriendInfoActivity.class);
        intent.putExtra(FROM_WHERE, TYPE_USER_ID);
        intent.putExtra(USER_ID, userId);
        context.startActivity(intent);
    }

    /**
     * Launches for a user met in a single chat; the scoped user supplies the name and avatar at
     * once, and the chat id is needed to fetch the rest.
     */
    public static void startBySingleChat(Context context, String chatId, ScopedUser user) {
        Intent intent = new Intent();
        intent.setClass(context, FriendInfoActivity.class);
        intent.putExtra(FROM_WHERE, TYPE_SINGLE_CHAT);
        intent.putExtra(USER_INFO, user);
        intent.putExtra(CHAT_ID, chatId);
        context.startActivity(intent);

    }

    /**
     * Launches for result, so context must be an Activity or the cast throws. A successful kick
     * later returns the chat message through setResult under the CHAT_MESSAGE key.
     */
    public static void startForGroupChat(Context context, int requestCode, String chatId, ChatMessage chatMessage, boolean isOwner) {
        Intent intent = new Intent();
        intent.setClass(context, FriendInfoActivity.class);
        intent.putExtra(FROM_WHERE, TYPE_GROUP_CHAT);
        intent.putExtra(CHAT_MESSAGE, chatMessage);
        intent.putExtra(CHAT_ID, chatId);
        intent.putExtra("isOwner", isOwner);
        ((Activity)context).startActivityForResult(intent, requestCode);
    }

    /**
     * Launches with a friend object that already holds every field the screen shows, so no network
     * request is made.
     */
    public static void startByFriend(Context context, ChatFriend chatFriend) {
        Intent intent = new Intent();
        intent.putExtra(FROM_WHERE, TYPE_FRIEND);
        intent.setClass(context, FriendInfoActivity.class);
        intent.putExtra(FRIEND_BEAN, chatFriend);
        context.startActivity(intent);

    }

    /**
     * initViews must run before initChatObserver, which attaches a listener to the send-message
     * view that initViews looks up. The anonymous default is set before the branches so that only
     * a confirmed friend or non-anonymous user enables sharing.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friend_info_activity);
        friendService = HandlerRegistry.getInstance().getFriendHandler();
        initViews();

        initChatObserver();
        anonymous = true;

        formWhere = getIntent().getStringExtra(FROM_WHERE);
        if (TYPE_USER_ID.equals(formWhere)) {
            userId = getIntent().getStringExtra(USER_ID);

            if (userId != null) {
                // A missing or unparsable card leaves the screen in its initViews defaults:
                // placeholder avatar, apply-friend button and hidden history.
                friendService.fetchFriendCardInformation(this, userId, new HttpProcessor.ResultCallback() {
                    @Override
                    public void onResult(ApiRequest request, JsonResponse response) {
                        try {
                            CardInformationResp resp = AppFacade.instance().getJacksonMapper().fromJson(response.getJsonString(), CardInformationResp.class);
                            if (resp != null && resp.getCardInformation() != null) {
                                bindCardInformation(resp.getCardInformation());
                            }
                        } catch (JsonParseException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } else if (TYPE_FRIEND.equals(formWhere)) {
            // The friend branch clears anonymous so the share item appears.
            friendBean = (ChatFriend)getIntent().getSerializableExtra(FRIEND_BEAN);

            if (null != friendBean) {
                anonymous = false;
                userId = friendBean.getFriendUserId();
                chatId = friendBean.getChatId();
                bindFriend(friendBean);
                // On a fresh activity cardInformation is still null here, so a new card is built
                // and filled from the friend for sharing.
                if (cardInformation == null) {
                    cardInformation = new CardInformation();
                }
                cardInformation.parseWith(friendBean);
            }
        } else if (TYPE_SINGLE_CHAT.equals(formWhere)) {
            scopedUser = (ScopedUser)getIntent().getSerializableExtra(USER_INFO);
            chatId = getIntent().getStringExtra(CHAT_ID);
            if (null != scopedUser && chatId != null) {
                final String scopedUserId = scopedUser.getId();
                anonymous = scopedUser.isAnonymous();
                // Name and avatar are shown at once from the intent; the fetched user information
                // then overwrites them.
                bindScopedUser(scopedUser);
                friendService.fetchUserInformation(this, chatId, scopedUserId, anonymous,
                    new HttpProcessor.ResultCallback() {
                        @Override
                        public void onResult(ApiRequest request, JsonResponse response) {
                            try {
                                UserInformation userInformation = AppFacade.instance().getJacksonMapper()
                                    .fromJson(response.getJsonString(), UserInformation.class);
                                if (userInformation != null) {
                                    bindUserInformation(userInformation);
                                }
                            } catch (JsonParseException e) {
                                e.printStackTrace();
                            }
                        }
                    });
            }

        } else if (TYPE_CARD_INFORMATION.equals(formWhere)) {
            // Binds a card passed directly, without any request.
            cardInformation = (CardInformation)getIntent().getSerializableExtra(CARD_INFORMATION);
            if (cardInformation != null) {
                bindCardInformation(cardInformation);
            }

        } else if (TYPE_GROUP_CHAT.equals(formWhere)) {
            chatId = getIntent().getStringExtra(CHAT_ID);
            // The scoped user comes from the message's sender.
            chatMessage = (ChatMessage)getIntent().getSerializableExtra(CHAT_MESSAGE);
            scopedUser = chatMessage.getUser();
            isOwner = getIntent().getBooleanExtra("isOwner",false);
            if (null != scopedUser && chatId != null) {
                final String scopedUserId = scopedUser.getId();
                anonymous = scopedUser.isAnonymous();
                // In a group chat the remark row is hidden; later showRemark calls only change its
                // text and listener, so it stays hidden.
                remarkItem.setVisibility(View.GONE);
                bindScopedUser(scopedUser);
                // Same request as the single-chat branch; bindUserInformation then adds the owner
                // panel because formWhere is the group type.
                friendService.fetchUserInformation(this, chatId, scopedUserId, anonymous,
                        new HttpProcessor.ResultCallback() {
                            @Override
                            public void onResult(ApiRequest request, JsonResponse response) {
                                try {
                                    UserInformation userInformation = AppFacade.instance().getJacksonMapper()
                                            .fromJson(response.getJsonString(), UserInformation.class);
                                    if (userInformation != null) {
                                        bindUserInformation(userInformation);
                                    }
                                } catch (JsonParseException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            }

        }
    }

    /**
     * A null name means there is no profile to show, so a placeholder label in a muted color and
     * the default avatar are used. Otherwise the avatar URL is loaded asynchronously and cropped
     * round at the group-avatar size.
     */
    private void showNameAndAvatar(String name, String urlString) {
        if (name == null) {
            nameView.setText(R.string.list_item_set_avatar_nickname);
            nameView.setTextColor(getResources().getColor(R.color.action_bar_sub_title));
            avatarView.setImageDrawable(getResources().getDrawable(R.drawable.ic_user_avatar_default));
        } else {
            nameView.setText(name);
            nameView.setTextColor(getResources().getColor(R.color.title_color));
            ImageLoader.getInstance().displayImage(urlString, avatarView,
                AppUtils.roundedDisplayOptions(getResources().getDimensionPixelSize(R.dimen.chat_group_avatar_size)));
        }
    }

    /**
     * organizationValidated is unboxed only when name is non-null, so showCompanyName(null, null)
     * just hides the view. For a validated organization the text gets seven extra characters,
     * which an image span covers with the verified icon: for "Acme" the span runs from index 4 to
     * 11. The icon bounds are left 12, top 0, right 75% of its width and bottom 65% of its height,
     * so a 40x40 icon gets bounds 12, 0, 30, 26.
     */
    private void showCompanyName(String name, Boolean organizationValidated) {
        if (name != null) {
            if (organizationValidated) {
                Drawable drawable = getResources().getDrawable(R.drawable.ico_zuzhi_shiming);
                drawable.setBounds(12, 0, (int)(drawable.getIntrinsicWidth() * 0.75),
                    (int)(drawable.getIntrinsicHeight() * 0.65));
                SpannableString spannableString = new SpannableString(name + "  [vip]");
                ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
                spannableString.setSpan(span, name.length(), name.length() + "  [vip]".length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                companyView.setText(spannableString);
            } else {
                SpannableString spannableString = SpannableString.valueOf(name);
                companyView.setText(spannableString);

            }
        } else {
            // Only hides; no branch here sets the view visible again.
            companyView.setVisibility(View.GONE);
        }
    }

    /**
     * An empty or null remark shows the placeholder "无" ("none"). The click handler passes the
     * original remark and chat id to the text editor with the remark setting type.
     */
    private void showRemark(String remark, final String chatId) {
        if (TextUtils.isEmpty(remark)) {
            remarkItem.setContent(SpannableString.valueOf("无"), null);
        } else {
            remarkItem.setContent(SpannableString.valueOf(remark), null);
        }
        remarkItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatInfoTextEditActivity.start(FriendInfoActivity.this, GroupChatUpdateTask.GroupSettingType.TYPE_REMARK, chatId, remark,
                    true);
            }
        });
    }

    /**
     * Binds a confirmed friend: every profile field, a visible history row, the remove-friend
     * button and a profile link that opens the user center for userId.
     */
    private void bindFriend(ChatFriend bean) {
        if (bean != null) {
            showNameAndAvatar(bean.getName(), bean.getAvatarUrl());
            setAge(bean.getAge());
            setGender(bean.getGender());
            showDesc(bean.getIntroduction());
            showCompanyName(bean.getOrganizationName(), bean.getOrganizationValidated());
            showRemark(bean.getRemark(), bean.getChatId());
            historyItem.setVisibility(View.VISIBLE);
            historyItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    HistoryChatListActivity.start(FriendInfoActivity.this, userId, "type_FROM_FRIEND");
                }
            });
            setRemoveFriendButton(operationView);

            infoPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only group-chat and single-chat arrivals are reported; other arrivals open
                    // the user center without an event.
                    if (TYPE_GROUP_CHAT.equals(formWhere)) {
                        EventReporter.reportV2Event(EventReporter.V2Event._QunLiao_GeRenZhuYe);
                    } else if (TYPE_SINGLE_CHAT.equals(formWhere)) {
                        EventReporter.reportV2Event(EventReporter.V2Event._SiLiao_GeRenZhuYe);
                    }
                    UserCenterActivity.launchForUser(FriendInfoActivity.this, userId, 1);
                }
            });
        }
    }

    /**
     * Called from the storage observer with the updated chat. It refreshes name, avatar and
     * remark, and it shows the history row only when the apply-friend status is HIDDEN, the same
     * status that bindCardInformation treats as already being friends.
     */
    private void bindChat(SingleChatBase chat) {
        if (chat != null) {
            showNameAndAvatar(chat.getConverserName(), chat.getConverserAvatar());
            showRemark(chat.getRemark(), chat.getChatId());
            if (chat.getMobileApplyFriendStatus() == ButtonStatusEnum.HIDDEN) {
                historyItem.setVisibility(View.VISIBLE);
                historyItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        HistoryChatListActivity.start(FriendInfoActivity.this, userId,
                                "type_FROM_FRIEND");
                    }
                });
            } else {
                historyItem.setVisibility(View.GONE);
            }

        }

    }

    /**
     * An anonymous user's name gets the "（花名）" marker appended. The concatenation never yields
     * null, so showNameAndAvatar always takes its named branch here.
     */
    private void bindScopedUser(ScopedUser bean) {
        if(bean.isAnonymous()){
            showNameAndAvatar(bean.getName() + "（花名）", bean.getAvatar());
        }else{
            showNameAndAvatar(bean.getName(), bean.getAvatar());
        }

    }

    /**
     * Adds the share item only for non-anonymous users, reading the anonymous flag that onCreate
     * has already set.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!anonymous) {
            setActionBarMenuTitle("menuShare", R.drawable.ico_tab_fenxiang, R.string.menu_share);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The share dialog is built on every click, but sharing happens only when a card is present.
     */
    @Override
    public void onMenuItemClick(MimiMenuItem item) {
        super.onMenuItemClick(item);

        if ("menuShare".equals(item.getKey())) {
            ShareDialogHelper shareDialogHelper =
                new ShareDialogHelper(this, this.getResources().getDisplayMetrics(), new EventBus());

            if (cardInformation != null) {
                shareDialogHelper.shareUserCard(cardInformation);
            }
        }
    }

    /**
     * Replaces cardInformation with the response's card, which may be null. With a card, all
     * binding is delegated to bindCardInformation. Without one, the screen falls back to the
     * scoped-user data: a fixed alias label, hidden age, gender and organization, and no history
     * row. In both cases a group-chat arrival then sets up the owner panel.
     */
    private void bindUserInformation(UserInformation userInformation) {

        // 如果拿到MobileUserCard相关信息，则用这些信息填充界面
        cardInformation = userInformation.getCardInformation();
        if (cardInformation != null) {
            bindCardInformation(cardInformation);
        } else {
            MobileScopedUser scopedUser = userInformation.getMobileScopedUser();
            userId = userInformation.getUserId();
            if (scopedUser != null) {
                showNameAndAvatar("花名用户", scopedUser.getAvatar());
                setAge(0);
                if (userInformation.getMobileSecretUserExtend() != null) {
                    showDesc(userInformation.getMobileSecretUserExtend().getIntroduction());
                }
                setGender(null);

                showCompanyName(null, null);
                showRemark(userInformation.getRemark(), chatId);
                historyItem.setVisibility(View.GONE);
                // Anonymous users get no link to their profile, and the arrow is made INVISIBLE
                // rather than GONE so the layout does not shift.
                if (anonymous) {
                    infoPanel.setOnClickListener(null);
                    arrowView.setVisibility(View.INVISIBLE);
                } else {
                    arrowView.setVisibility(View.VISIBLE);
                    infoPanel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (TYPE_GROUP_CHAT.equals(formWhere)) {
                                EventReporter.reportV2Event(EventReporter.V2Event._QunLiao_GeRenZhuYe);
                            } else if (TYPE_SINGLE_CHAT.equals(formWhere)) {
                                EventReporter.reportV2Event(EventReporter.V2Event._SiLiao_GeRenZhuYe);
                            }
                            UserCenterActivity.launchForUser(FriendInfoActivity.this, userId,
                                1);
                        }
                    });
                }
            }
        }

        // The owner panel views are looked up here, not in initViews, because they are only needed
        // for group chats. For a non-owner the listeners are cleared as well as the panel hidden.
        if (TYPE_GROUP_CHAT.equals(formWhere)) {
            LinearLayout ownerOperationPanel  = (LinearLayout) findViewById(R.id.owner_operation_panel);
            TextView mute = (TextView) findViewById(R.id.mute);
            TextView kickOut = (TextView) findViewById(R.id.kick_out);
            if (isOwner) {
                ownerOperationPanel.setVisibility(View.VISIBLE);
                mute.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showBanDialog(chatMessage);
                    }
                });
                kickOut.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The kick uses the activity's scopedUser, which is the message sender
                        // from onCreate.
                        if (kickMemberTask == null) {
                            kickMemberTask = new KickMemberTask(FriendInfoActivity.this);
                        }
                        kickMemberTask.kickMember(scopedUser);
                    }
                });

            } else {
                ownerOperationPanel.setVisibility(View.GONE);
                mute.setOnClickListener(null);
                kickOut.setOnClickListener(null);
            }
        }
    }

    /**
     * A null introduction hides the view; an empty string still shows it, with no text.
     */
    private void showDesc(String introduction) {

        if (introduction == null) {
            descView.setVisibility(View.GONE);
        } else {
            descView.setVisibility(View.VISIBLE);
            descView.setText(introduction);
        }

    }

    /**
     * Binds a server card. The named user drives name, avatar and the profile link; the extend
     * part drives userId, gender, introduction and age. The apply-friend status then sets both the
     * history row and the operation button. When extend is missing, gender and age are hidden and
     * userId keeps its earlier value.
     */
    private void bindCardInformation(CardInformation cardInformation) {

        if (cardInformation != null) {
            MobileNamedUser namedUser = cardInformation.getMobileNamedUser();
            if (namedUser != null) {
                showNameAndAvatar(namedUser.getName(), namedUser.getAvatar());
                MobileSecretUserExtend extend = cardInformation.getMobileSecretUserExtend();
                if (extend != null) {
                    userId = extend.getUserId();
                    setGender(extend.getGender());
                    showDesc(extend.getIntroduction());
                    // Age is shown only when a birthday exists, and it is read from the card
                    // rather than from the extend object.
                    if (extend.getBirthday() != null) {
                        ageView.setVisibility(View.VISIBLE);
                        ageView.setText(cardInformation.getAge() + " ");
                    } else {
                        ageView.setVisibility(View.GONE);
                    }
                } else {
                    setGender(null);
                    setAge(0);
                }
                showCompanyName(cardInformation.getCircleName(), cardInformation.getValidation());
                showRemark(cardInformation.getRemark(), chatId);

                // The profile link is attached only when a named user exists; otherwise infoPanel
                // keeps whatever listener it had before.
                infoPanel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (TYPE_GROUP_CHAT.equals(formWhere)) {
                            EventReporter.reportV2Event(EventReporter.V2Event._QunLiao_GeRenZhuYe);
                        } else if (TYPE_SINGLE_CHAT.equals(formWhere)) {
                            EventReporter.reportV2Event(EventReporter.V2Event._SiLiao_GeRenZhuYe);
                        }
                        UserCenterActivity.launchForUser(FriendInfoActivity.this, userId,
                            1);
                    }
                });
            }
            ButtonStatusEnum buttonStatus = cardInformation.getMobileApplyFriendStatus();

            // HIDDEN means the two are already friends: history plus the remove button. DISABLE
            // gives the greyed apply button. Any other status, null included, gives the normal
            // apply button.
            if (buttonStatus == ButtonStatusEnum.HIDDEN) {
                historyItem.setVisibility(View.VISIBLE);
                historyItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        HistoryChatListActivity.start(FriendInfoActivity.this, userId,
                                "type_FROM_FRIEND");
                    }
                });
                setRemoveFriendButton(operationView);
            } else if (buttonStatus == ButtonStatusEnum.DISABLE) {
                historyItem.setVisibility(View.GONE);
                setApplyFriendDisabledButton(operationView);
            } else {
                historyItem.setVisibility(View.GONE);
                setApplyFriendButton(operationView);
            }

        }
    }

    /**
     * Looks up the fixed views and builds the remark and history rows from the same item layout,
     * each added to buttonLayout at full width and 48 dp high, with displayMetrics supplied by the
     * base activity. It ends in the stranger state that the bind methods later adjust: default
     * avatar, hidden history and the apply-friend button.
     */
    private void initViews() {

        avatarView = (ImageView)this.findViewById(R.id.head);
        nameView = (TextView)this.findViewById(R.id.nice_name);
        ageLayout = (LinearLayout)this.findViewById(R.id.ageLayout);
        backBtnLayout = (LinearLayout)this.findViewById(R.id.back_btn);
        sexIconView = (ImageView)findViewById(R.id.sexIcon);
        ageView = (TextView)this.findViewById(R.id.age);
        sendMessageView = (TextView)this.findViewById(R.id.send_message);
        operationView = (TextView)this.findViewById(R.id.operation_friend);
        companyView = (TextView)this.findViewById(R.id.company_school);
        buttonLayout = (LinearLayout)this.findViewById(R.id.buttonLayout);
        infoPanel = (LinearLayout)this.findViewById(R.id.infoPanel);
        descView = (TextView)this.findViewById(R.id.desc);
        arrowView = (ImageView)this.findViewById(R.id.right_arrow);

        LinearLayout.LayoutParams item_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.dipToPxWithMetrics(displayMetrics, 48.0F));
        // Inflated without a parent, so the LayoutParams passed to addView set the row size.
        remarkItem = (DiscoverItemView)LayoutInflater.from(FriendInfoActivity.this).inflate(R.layout.discover_list_item, null);
        remarkItem.setLineVisibility(View.INVISIBLE);
        String menuRemarkChat = MainApplication.getInstance().getString(R.string.remark_chat);
        remarkItem.setText(menuRemarkChat);
        buttonLayout.addView(remarkItem, item_params);

        historyItem = (DiscoverItemView)LayoutInflater.from(FriendInfoActivity.this).inflate(R.layout.discover_list_item, null);
        historyItem.setLineVisibility(View.INVISIBLE);
        String menuHistroyChat = MainApplication.getInstance().getString(R.string.history_chat);
        historyItem.setText(menuHistroyChat);
        buttonLayout.addView(historyItem, item_params);

        avatarView.setImageDrawable(getResources().getDrawable(R.drawable.ic_user_avatar_default));
        historyItem.setVisibility(View.GONE);
        setApplyFriendButton(operationView);
    }

    /**
     * Each operation-button setter replaces text, color, background and click listener together,
     * so whichever setter ran last decides the button's behavior.
     */
    private void setApplyFriendButton(TextView operationView) {
        operationView.setText(getString(R.string.action_apply_friend));
        operationView.setTextColor(ContextCompat.getColor(this, R.color.small_tab_item_select_color));
        operationView.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.bg_blue_corner_dark_strok));
        operationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TYPE_GROUP_CHAT.equals(formWhere)) {
                    EventReporter.reportV2Event(EventReporter.V2Event._TianJiaHaoYou_QunLiao);
                } else if (TYPE_SINGLE_CHAT.equals(formWhere)) {
                    EventReporter.reportV2Event(EventReporter.V2Event._TianJiaHaoYou_SiLiao);
                }
                applyFriend();
            }
        });

    }

    /**
     * Differs from the normal apply button only in text color; it stays clickable and runs the
     * same applyFriend request.
     */
    private void setApplyFriendDisabledButton(TextView operationView) {
        operationView.setText(getString(R.string.action_apply_friend));
        operationView.setTextColor(ContextCompat.getColor(this, R.color.hot_city));
        operationView.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.bg_blue_corner_dark_strok));
        operationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TYPE_GROUP_CHAT.equals(formWhere)) {
                    EventReporter.reportV2Event(EventReporter.V2Event._TianJiaHaoYou_QunLiao);
                } else if (TYPE_SINGLE_CHAT.equals(formWhere)) {
                    EventReporter.reportV2Event(EventReporter.V2Event._TianJiaHaoYou_SiLiao);
                }
                applyFriend();
            }
        });

    }

    /**
     * Removal goes through a confirmation dialog rather than straight to the request.
     */
    private void setRemoveFriendButton(TextView operationView) {
        operationView.setText(getString(R.string.action_remove_friend));
        operationView.setTextColor(ContextCompat.getColor(this, R.color.white));
        operationView.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.bg_red_corner));
        operationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        });
    }

    /**
     * Only "MALE" and "FEMALE" change the icon and badge background. Any other non-null value
     * makes both views visible but leaves the earlier icon and background in place; null hides
     * both.
     */
    private void setGender(String gender) {
        if (gender != null) {
            sexIconView.setVisibility(View.VISIBLE);
            backBtnLayout.setVisibility(View.VISIBLE);
            if (gender.equals("MALE")) {
                sexIconView.setImageResource(R.drawable.ico_list_nan);
                backBtnLayout.setBackgroundResource(R.drawable.bg_blue_corner);
            } else if (gender.equals("FEMALE")) {
                sexIconView.setImageResource(R.drawable.ico_list_nv);
                backBtnLayout.setBackgroundResource(R.drawable.bg_gery_corner32);
            }
        } else {
            sexIconView.setVisibility(View.GONE);
            backBtnLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Zero hides the age. A non-zero age only sets the text, with a trailing space, and leaves
     * visibility as it is.
     */
    private void setAge(int age) {
        if (age == 0) {
            ageView.setVisibility(View.GONE);
        } else {
            ageView.setText(age + " ");
        }
    }

    /**
     * Besides registering the storage observer, this attaches the send-message click listener.
     */
    private void initChatObserver() {
        sendMessageView.setOnClickListener(this);

        chatObserver = new BaseStorage.DataChangeObserver() {
            @Override
            public void onDataChanged(BaseStorage.StorageNotifyData data) {
                // The notification carries only an id, so the chat is reloaded from storage and
                // rebound only when it is a single chat whose id equals this screen's chatId.
                ChatBase chat = appFacade.getChatStorage().getChatById(data.getId());
                if (chat != null && chat.getChatId() != null && chat.getChatId().equals(chatId)
                    && chat instanceof SingleChatBase) {
                    SingleChatBase singleChat = (SingleChatBase)chat;
                    bindChat(singleChat);
                }
            }
        };

        appFacade.getChatStorage().registerObserver(chatObserver);

    }

    /**
     * Unregisters the observer registered in initChatObserver, so storage no longer holds it once
     * the screen is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        appFacade.getChatStorage().unregisterObserver(chatObserver);
    }

    /**
     * Only the send-message view is routed here; other ids are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_message:
                sendMessage();
                break;
        }

    }

    /**
     * From a group chat, a group single chat is built from the sender and group id and opened with
     * the owner flag; userId may still be null if the info fetch has not returned. Every other
     * arrival opens a friend chat using only chatId.
     */
    public void sendMessage() {
        if (TYPE_GROUP_CHAT.equals(formWhere)) {
            GroupSingleChat chat = new GroupSingleChat();
            chat.setGroupChatId(chatId);
            chat.setConverserId(scopedUser.getId());
            chat.setUserId(userId);
            chat.setAnonymous(scopedUser.isAnonymous());
            chat.setConverserAvatar(scopedUser.getAvatar());
            SingleChatActivity.startAsGroupOwner(FriendInfoActivity.this, chat, scopedUser.getId(), isOwner);
        } else {
            FriendChat chat = new FriendChat();
            chat.setChatId(chatId);
            SingleChatActivity.start(this, chat, false);
        }

    }

    /**
     * The cancel button has no listener and simply closes the dialog.
     */
    public void showDeleteDialog() {
        TextSizedAlertDialogBuilder builder =
            new TextSizedAlertDialogBuilder(FriendInfoActivity.this, displayMetrics, eventBus);
        builder.setMessage(R.string.del_friend_message);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteFriend();
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    /**
     * Success posts a FriendChangeEvent on the greenrobot default bus so subscribers can refresh,
     * shows "已删除" ("deleted") and closes the screen. Failure shows the server message, or a fixed
     * retry-later text when that message is empty.
     */
    public void deleteFriend() {
        friendService.deleteFriend(FriendInfoActivity.this, userId, new HttpProcessor.ResultCallback() {
            @Override
            public void onResult(ApiRequest request, JsonResponse response) {
                if (response.isSuccess()) {
                    de.greenrobot.event.EventBus.getDefault().post(new FriendChangeEvent());
                    ToastHelper.showToast(FriendInfoActivity.this, "已删除", Toast.LENGTH_LONG);
                    FriendInfoActivity.this.finish();
                } else {
                    if (TextUtils.isEmpty(response.getErrMsg())) {
                        ToastHelper.showToast(FriendInfoActivity.this, "删除失败，请稍后再试", Toast.LENGTH_LONG);
                    } else {
                        ToastHelper.showToast(FriendInfoActivity.this, response.getErrMsg(), Toast.LENGTH_LONG);
                    }
                }
            }
        });
    }

    /**
     * Sends userId tagged as "uid" to the friend handler's check, which decides how the friend
     * request proceeds.
     */
    public void applyFriend() {
        HandlerRegistry.getInstance().getFriendHandler().checkFriend(this, userId, "uid");

    }

    /**
     * Posts a kick for one group member. kickMember stores the user before execute so that call(),
     * which builds the request, can read it.
     */
    private class KickMemberTask extends HttpAsyncTask {

        private ScopedUser scopedUser;

        public KickMemberTask(Context context) {
            super(context);
        }

        @Override
        public JsonNode call() {
            return buildKickRequest();
        }

        public void kickMember(ScopedUser scopedUser) {
            this.scopedUser = scopedUser;
            execute();
        }

        public JsonNode buildKickRequest() {
            Map<String, Object> paramMap = new HashMap<>();
            // The server identifies the member by scoped id under "suid".
            paramMap.put("suid", scopedUser.getId());
            return httpHelper.post("chat/group/kick", paramMap);
        }
        /**
         * Shows "踢出成功" ("kicked out") and sets RESULT_OK with the original chat message, so the
         * activity that called startForGroupChat can act on it. The screen itself stays open.
         */
        @Override
        protected void onDataReceived(JsonNode jsonNode, JsonNode extras) {
            contextToast.showToast("踢出成功",Toast.LENGTH_SHORT);
            Intent intent = new Intent() ;
            intent.putExtra(CHAT_MESSAGE,chatMessage);
            setResult(RESULT_OK,intent);
        }

        /**
         * Runs the base error handling first, then adds a specific toast when the server says the
         * member was already kicked out.
         */
        @Override
        protected void onClientError(int status, int code, String msg) {
            super.onClientError(status, code, msg);
            if(code== MobileErrorCode.GROUP_CHAT_USER_KICKED.getCode()){
                contextToast.showToast(R.string.toast_group_member_already_kicked_out, Toast.LENGTH_SHORT);
            }
        }

        /**
         * Any local exception produces only the generic operation-failed toast.
         */
        @Override
        protected void onOwnException(Exception e) {
            contextToast.showToast(R.string.toast_operation_failed, Toast.LENGTH_SHORT);
        }
    }


    /**
     * Posts a mute for the sender of one group message. banMessage stores the message id and ban
     * length before execute so that call() can build the request from them.
     */
    private class BanMemberTask extends HttpAsyncTask {

        private String messageId;

        private BanType banType;

        public BanMemberTask(Context context) {
            super(context);
        }

        @Override
        public JsonNode call() {
            return buildBanRequest();
        }

        public void banMessage(String messageId, BanType banType) {
            this.messageId = messageId;
            this.banType = banType;
            execute();
        }

        public JsonNode buildBanRequest() {
            Map<String, Object> paramMap = new HashMap<>();
            paramMap.put("messageId", messageId);
            paramMap.put("type", banType);
            return httpHelper.post("chat/group/ban", paramMap);
        }
        /**
         * A body containing "code" is treated as a server message: its "msg" is shown when
         * present, and nothing is shown otherwise. A body without "code", or no body at all, shows
         * "操作完成" ("done").
         */
        @Override
        protected void onDataReceived(JsonNode jsonNode, JsonNode extras) {
            if (jsonNode != null) {
                if (jsonNode.has("code")) {
                    if (jsonNode.has("msg")) {
                        ToastHelper.showToast(FriendInfoActivity.this, jsonNode.get("msg").asText(), Toast.LENGTH_LONG);
                    }
                } else {
                    ToastHelper.showToast(FriendInfoActivity.this, "操作完成", Toast.LENGTH_LONG);
                }
            } else {
                ToastHelper.showToast(FriendInfoActivity.this, "操作完成", Toast.LENGTH_LONG);
            }
        }

        @Override
        protected void onClientError(int status, int code, String msg) {
            super.onClientError(status, code, msg);
        }

        @Override
        protected void onOwnException(Exception e) {
            contextToast.showToast(R.string.toast_operation_failed, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Nothing happens for the viewer's own message. Otherwise a four-item list maps keys 0 to 3 to
     * one, three, five and seven days. For example, tapping item 2 sets FIVE_DAY, and the ban is
     * sent with the message's id.
     */
    private void showBanDialog(final ChatMessage message) {
        if (message.isFromLoginUser()) {
            return;
        }
        SimpleArrayMap<Integer, Integer> items = new SimpleArrayMap<>();
        items.put(0, R.string.one_day);
        items.put(1, R.string.three_day);
        items.put(2, R.string.five_day);
        items.put(3, R.string.seven_day);
        ItemListDialogBuilder itemDlgHelper = new ItemListDialogBuilder(FriendInfoActivity.this, displayMetrics, eventBus);
        itemDlgHelper.setTitle(R.string.dialog_title_group_chat_action);
        itemDlgHelper.showItemDialog(items, new ItemListDialogBuilder.ItemSelectListener() {
            @Override
            public void onItemSelected(int itemId) {
                if (banMemberTask == null) {
                    banMemberTask = new BanMemberTask(FriendInfoActivity.this);
                }
                // ONE_DAY is also the fallback for any item id outside 0 to 3.
                BanType type = BanType.ONE_DAY;
                switch (itemId) {
                    case 0:
                        type = BanType.ONE_DAY;
                        break;
                    case 1:
                        type = BanType.THREE_DAY;
                        break;
                    case 2:
                        type = BanType.FIVE_DAY;
                        break;
                    case 3:
                        type = BanType.SEVEN_DAY;
                        break;
                }
                banMemberTask.banMessage(message.getMsgId(), type);
            }
        });
        // The dialog is not shown once the activity is finishing.
        if (!isFinishing()) {
            itemDlgHelper.show();
        }
    }
}
