/*
 * Lets the user write a post and send it, either as text with pictures (secret mode, the default)
 * or as a two-option poll with optional pictures (survey mode); the type button switches between
 * the two. Static start helpers pack the target feed type, circle, tag, subject, picture path or
 * bibi into Intent extras. onCreate reads them back, binds the views and input panels, fills in
 * the first text and shows the circle header, and it opens the circle picker when no circle is
 * known. Text watchers, picture callbacks and circle changes all lead to refreshSendButton, which
 * enables the send item only while the current mode's input is complete. Sending runs
 * SecretPublishTask or the SurveyCreateTask filled by buildSurveyPublisher, and both reach
 * onSurveyCreated, which stores the new post in the local feeds, clears the drafts and finishes
 * with RESULT_OK. The main text and both poll options are kept in private preferences across
 * onPause and onResume.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.publish;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fasterxml.jackson.databind.JsonNode;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.services2.CircleApiClient;
import com.belvinia.mifengapp.mifeng.services2.HandlerRegistry;
import com.belvinia.mifengapp.mifeng.services2.LabelSecretsService;
import com.belvinia.mifengapp.mifeng.app.MainApplication;
import com.belvinia.mifengapp.mifeng.tasks.ImageSaveTask;
import com.belvinia.mifengapp.mifeng.tasks.ProgressDialogTask;
import com.belvinia.mifengapp.mifeng.tasks.SurveyCreateTask;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.ImageBoxBean;
import com.belvinia.mifengapp.mifeng.models.bibi.Bibi;
import com.belvinia.mifengapp.mifeng.models.domain.FeedEvent;
import com.belvinia.mifengapp.mifeng.models.domain.SenderRole;
import com.belvinia.mifengapp.mifeng.models.entities.ImageSearchHotsType;
import com.belvinia.mifengapp.mifeng.models.entities.circle.Circle;
import com.belvinia.mifengapp.mifeng.models.entities.circle.RecentCircles;
import com.belvinia.mifengapp.mifeng.models.entities.profile.NamedUser;
import com.belvinia.mifengapp.mifeng.models.entities.profile.UserPrivilege;
import com.belvinia.mifengapp.mifeng.models.entities.profile.UserProfile;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Feed;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedModule;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedType;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Guidance;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Secret;
import com.belvinia.mifengapp.mifeng.models.entities.survey.SecretSurvey;
import com.belvinia.mifengapp.mifeng.models.entities.survey.SecretSurveyParams;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventCircleRecent;
import com.belvinia.mifengapp.mifeng.models.helpers.LocationHelper;
import com.belvinia.mifengapp.mifeng.models.parsers.FeedParser;
import com.belvinia.mifengapp.mifeng.network.domain.SecretResp;
import com.belvinia.mifengapp.mifeng.ui.PrePermissionDialog;
import com.belvinia.mifengapp.mifeng.ui.PrePermissionHelper;
import com.belvinia.mifengapp.mifeng.ui.FeedClickHandler;
import com.belvinia.mifengapp.mifeng.ui.InputPanelSwitcher;
import com.belvinia.mifengapp.mifeng.ui.EmoticonHelper;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseImageHandlerActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.NavigationActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.SearchImageActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.setting.SetUserInfoActivity;
import com.belvinia.mifengapp.mifeng.ui.apdaters.DialogFactory;
import com.belvinia.mifengapp.mifeng.ui.widgets.CircleListItem;
import com.belvinia.mifengapp.mifeng.ui.widgets.DropDownItemList;
import com.belvinia.mifengapp.mifeng.ui.widgets.FeedCircleSelection;
import com.belvinia.mifengapp.mifeng.ui.widgets.ImageBoxView;
import com.belvinia.mifengapp.mifeng.ui.widgets.LinkifyEditable;
import com.belvinia.mifengapp.mifeng.ui.widgets.TextSizedAlertDialogBuilder;
import com.belvinia.mifengapp.mifeng.ui.widgets.chat.BottomPanMorphController;
import com.belvinia.mifengapp.mifeng.ui.widgets.publish.BeginnerPostSecretDialog;
import com.belvinia.mifengapp.mifeng.ui.widgets.publish.EmojiPanView;
import com.belvinia.mifengapp.mifeng.ui.widgets.publish.ImagePanView;
import com.belvinia.mifengapp.mifeng.ui.widgets.publish.TagSectionBuilder;
import com.belvinia.mifengapp.mifeng.ui.widgets.surveycard.ImageSelectView;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.mifeng.utils.AvatarUtils;
import com.belvinia.mifengapp.mifeng.utils.CircleDialogHelper;
import com.belvinia.mifengapp.mifeng.utils.EventBusHelper;
import com.belvinia.mifengapp.mifeng.utils.EventReporter;
import com.belvinia.mifengapp.mifeng.utils.ToastHelper;
import com.belvinia.mifengapp.mifeng.utils.UserSettingsHelper;
import com.belvinia.mifengapp.servermodels.MobileCircle;
import com.belvinia.mifengapp.servermodels.MobileSecret;
import com.belvinia.mifengapp.servermodels.MobileSecretSurvey;
import com.belvinia.mifengapp.servermodels.status.MobileErrorCode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the click listener for its own buttons, the image-save and survey-created callbacks,
 * the sender-role popup callback and the poll picture-slot listener, so each of those components
 * reports straight back to this activity.
 */
public class PublishSecretActivity extends BaseImageHandlerActivity
        implements View.OnClickListener, ImageSaveTask.ImageSaveCallback, SurveyCreateTask.SurveyCallback,
        BottomPanMorphController.MorphCallback, ImageSelectView.ImageSelectListener {

    private EditText contentEdit;
    private ImageView emoticonButton;
    private View operationBar;
    private ImageView emoticonIcon;
    private ImageView imageButton;
    private ImageView typeButton;
    private ImageView cameraButton;
    private FrameLayout bottomPanel;
    private CheckBox strangerCheck;
    private CheckBox locationCheck;
    private View noticeView;
    private LinearLayout tagsContainer;
    private LinearLayout tagsList;
    private MenuItem publishItem;
    private LinearLayout surveyLayout;
    private EditText survey1Edit;
    private EditText survey2Edit;
    private TextView survey1Count;
    private TextView survey2Count;
    private ImageView survey1Icon;
    private ImageView survey2Icon;
    private RelativeLayout doubleImageLayout;
    private ImageSelectView survey1Image;
    private ImageSelectView survey2Image;
    private ImageSelectView survey3Image;

    private ImageView surveyIcon;
    private ImageView tagIcon;

    private View rootView;
    private PopupWindow popupWindow;

    /**
     * Created in the first global-layout pass of onCreate, so it stays null until the content view
     * has been laid out; onBackPressed, the type toggle and the picture-return paths call it.
     */
    private InputPanelSwitcher panelManager;
    /**
     * Built on the first avatar tap in setupHeader and reused for every later popup; onDestroy
     * releases it when it exists.
     */
    private BottomPanMorphController senderRoleSwitcher;
    /**
     * Single publish task, created on first send by getSecretTask and reused for retries.
     */
    private SecretPublishTask secretTask;
    /**
     * Collects the poll fields: picture paths are set or cleared as slots change, and
     * buildSurveyPublisher fills in everything else just before sending.
     */
    private SecretSurveyParams surveyParams;
    /**
     * True for a plain post, false for a poll; the type button flips it, and the validation,
     * picture and hint code all branch on it.
     */
    private boolean secretMode = true;
    /**
     * True when the poll shows two option pictures, false when it shows a single background
     * picture instead.
     */
    private boolean doubleSurvey = true;
    /**
     * Comes from the launching Intent or the beginner dialog; its subject can prefill the text and
     * its id is sent with the post.
     */
    private Guidance guidance;
    /**
     * Picture-box entry that is being edited again; while it is set, the next saved picture
     * replaces this entry instead of being appended, and the entry is then cleared.
     */
    private ImageBoxBean pendingImageBean;
    private ImageSaveTask imageCompressor;
    /**
     * Target feed; onCreate falls back to FRIEND when no extra gave one, and onSurveyCreated picks
     * the local feed to update from it.
     */
    private FeedType feedType;
    private String tagName;
    /**
     * Circle from the launching Intent, or a friends placeholder; it supplies circleId when
     * selectedCircle gives none.
     */
    private Circle circle;
    /**
     * Circle shown in the header and chosen through the picker or drop list; its id is sent as
     * circleId unless its name equals the friends label.
     */
    private Circle selectedCircle;
    /**
     * Distinct tag names, created by the first addTag; the tag button refuses to add more once
     * nine are present.
     */
    private List<String> tags;
    private Bibi bibi;
    /**
     * Tag tip view, inflated once on first need and added to container.
     */
    private View likeGuidanceView;
    private Animation fadeInAnim;
    /**
     * Overlay shown while the sender-role popup is open and hidden in the popup's dismiss
     * listener.
     */
    private View markView;
    private View container;
    private ScrollView scrollView;

    /**
     * Menu item that shows the measured text length, or stays empty when the length is zero.
     */
    private MenuItem lengthTipItem;
    private ImageBoxView imageBox;

    private SenderRole senderRole;

    /**
     * Poll tip overlay; it is hidden once a poll picture slot is tapped or the mode is toggled.
     */
    private RelativeLayout maskLayout;
    private TextView maskText;
    private LocationHelper locationHelper;

    private int unsetIndex = -1;

    private ImageView circleImage;
    private TextView circleDesc;
    private TextView selectCircleText;
    private LinearLayout circleLayout;
    private TextView moreCircleText;
    /**
     * Recent-circle list under the header; onEvent fills it first, and updateCircleList reorders
     * it after each selection.
     */
    private DropDownItemList circleDropList;
    /**
     * Asked in onCreate to load recent circles; the answer arrives as a RespEventCircleRecent
     * event.
     */
    private CircleApiClient composeManager;

    /**
     * Feed type from the bibiType extra; when it equals BIBI, updateModeViews hides the vote
     * toggle row.
     */
    private FeedType bibiFeedType;
    private SurveyCreateTask surveyPublisher;

    /**
     * Maps a local picture path to the id that upload/image returned, so a repeated multi-picture
     * send skips uploading files that were already accepted.
     */
    private HashMap<String, String> imageIdCache = new HashMap<String, String>();

    /**
     * Set just before the multi-picker opens so its result replaces the picture box contents; the
     * camera, single-picker, search and edit flows clear it so they add or replace one picture
     * instead.
     */
    boolean resetImages = false;


    /**
     * Extras use the keys onCreate reads back: imagePath, guidance and postToFeedType.
     */
    public static Intent newImageIntent(Activity activity, String imagePath, Guidance guidance,
                                        FeedType feedType) {
        Intent intent = new Intent(activity, PublishSecretActivity.class);
        intent.putExtra("imagePath", imagePath);
        intent.putExtra("guidance", guidance);
        intent.putExtra("postToFeedType", feedType);
        return intent;
    }

    /**
     * The subject extra becomes "#subject#" in the editor once the first layout pass has run.
     */
    public static Intent newSubjectIntent(Activity activity, String topic, Guidance guidance,
                                          FeedType feedType, String daifulabelid) {
        Intent intent = new Intent(activity, PublishSecretActivity.class);
        intent.putExtra("subject", topic);
        intent.putExtra("guidance", guidance);
        intent.putExtra("postToFeedType", feedType);
        return intent;
    }

    /**
     * The feed type is stored under bibiType rather than postToFeedType, so onCreate leaves
     * feedType null and falls back to FRIEND; bibiType only decides whether the vote toggle row is
     * shown.
     */
    public static Intent newBibiIntent(Activity activity, Bibi bibi, FeedType feedType) {
        Intent intent = new Intent(activity, PublishSecretActivity.class);
        intent.putExtra("bibi", bibi);
        intent.putExtra("bibiType", feedType);
        return intent;
    }

    /**
     * Caps a poll option at 10 characters and removes spaces; the count labels show 10 minus the
     * current length to match this cap.
     */
    public void addLengthLimit(EditText editText) {
        editText.addTextChangedListener(new LengthLimitWatcher(10, editText));
    }

    /**
     * Text watcher that trims its field to a maximum length and strips spaces while the user is
     * typing.
     */
    public class LengthLimitWatcher implements TextWatcher {
        private int maxLength = 0;
        private EditText editText = null;

        public LengthLimitWatcher(int maxLen, EditText editText) {
            this.maxLength = maxLen;
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        /**
         * Reads the field's own Editable rather than s, so the check sees the whole current text.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Editable editable = editText.getText();
            int len = editable.length();
            // Example with the limit of 10: pasting "abcdefghijkl" with the cursor at 12 leaves
            // "abcdefghij" and pulls the cursor back to 10.
            if (len > maxLength) {
                int selEndIndex = Selection.getSelectionEnd(editable);
                String str = editable.toString();
                //截取新字符串
                String newStr = str.substring(0, maxLength);
                // setText installs a new Editable, so the new one has to be fetched before the
                // selection can be set on it.
                editText.setText(newStr);
                editable = editText.getText();
                //新字符串的长度
                int newLen = editable.length();
                //旧光标位置超过字符串长度
                if (selEndIndex > newLen)
                {
                    selEndIndex = editable.length();
                }
                //设置新光标所在的位置
                Selection.setSelection(editable, selEndIndex);
            }

            // Removes every space by splitting on spaces and joining the pieces, so "a b c"
            // becomes "abc", and puts the cursor back where the edit started.
            if (s.toString().contains(" ")) {
                String[] parts = s.toString().split(" ");
                String withoutSpaces = "";
                for (int i = 0; i < parts.length; i++) {
                    withoutSpaces += parts[i];
                }
                editText.setText(withoutSpaces);
                editText.setSelection(start);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Checks the user's privilege first; only a user allowed to create posts goes on to one of the
     * start helpers, and every other user gets the privilege dialog.
     */
    public static void startPublish(final Activity activity, final FeedType feedType, final Circle circle) {
        final FeedCircleSelection feedCircleSelection;
        // FRIEND_HOTEST is treated as FRIEND, and every type other than the friend and
        // organization ones is published as CIRCLE with the given circle.
        if (feedType == FeedType.FRIEND || feedType == FeedType.FRIEND_HOTEST) {
            EventReporter.reportEventToUmeng(EventReporter.TrackingEvent.PUBLISH_SECRET_IN_FRIEND);
            feedCircleSelection = new FeedCircleSelection(FeedType.FRIEND, new Circle(null, "朋友圈"));
        } else if (feedType == FeedType.ORGANIZATION) {
            EventReporter.reportEventToUmeng(EventReporter.TrackingEvent.PUBLISH_SECRET_IN_ORG);
            feedCircleSelection = new FeedCircleSelection(FeedType.ORGANIZATION, circle);
        } else {
            EventReporter.reportEventToUmeng(EventReporter.TrackingEvent.PUBLISH_SECRET_IN_CROWD);
            feedCircleSelection = new FeedCircleSelection(FeedType.CIRCLE, circle);
        }

        UserSettingsHelper.getInstance().checkPrivilege(activity, new UserSettingsHelper.PrivilegeCallback() {
            @Override
            public void onResult(UserProfile userProfile, UserPrivilege privilege) {

                if (privilege.isCanCreateSecret()) {
                    // The handler receives the selection built above and routes it: friends opens
                    // a plain compose screen, organization uses the user's own organization
                    // instead of the circle passed in, and circle or crowd keep the selection's
                    // circle and type.
                    new FeedClickHandler(activity) {
                        @Override
                        public void onFeedClicked(View feedView, FeedCircleSelection feedCircleSelection) {
                            switch (feedCircleSelection.getFeedType()) {
                                case FRIEND:
                                    PublishSecretActivity.startWithGuidances(activity, null, null, null,
                                            FeedType.FRIEND);
                                    break;
                                case ORGANIZATION:
                                    PublishSecretActivity.startWithImage(activity,
                                            AppFacade.instance().getUserService().getMyOrganizationV2(),
                                            null, FeedType.ORGANIZATION);
                                    break;
                                case CIRCLE:
                                case CROWD:
                                    PublishSecretActivity.startWithImage(activity, feedCircleSelection.getCircle(),
                                            null, feedCircleSelection.getFeedType());
                                    break;
                            }
                        }

                    }.handleFeedClick(null, feedCircleSelection);
                } else {
                    DialogFactory.showPrivilegeDialog(activity, privilege, "发表秘密");
                }
            }
        }, false);
    }

    /**
     * Copies the extra guidances into an ArrayList so they can travel as a Serializable extra;
     * onCreate shows the beginner dialog when that list is not empty. Every start helper here uses
     * request code 0.
     */
    public static void startWithGuidances(Activity activity, String imagePath, Guidance guidance,
                                          List<Guidance> extraGuidances, FeedType feedType) {
        Intent intent = PublishSecretActivity.newImageIntent(activity, imagePath, guidance, feedType);
        if (extraGuidances != null) {
            intent.putExtra("startBeginnerGuidance", new ArrayList<Guidance>(extraGuidances));
        }
        activity.startActivityForResult(intent, 0);
    }

    /**
     * The feed type goes under bibiType, so the post itself falls back to the friends feed type
     * while the circle extra still preselects the circle.
     */
    public static void startFromBibi(Activity activity, Circle circle, Bibi bibi, FeedType feedType) {
        Intent intent = PublishSecretActivity.newBibiIntent(activity, bibi, feedType);
        intent.putExtra("circle", circle);
        activity.startActivityForResult(intent, 0);
    }

    /**
     * Passes an empty label id, and the subject becomes the initial "#topic#" text.
     */
    public static void startInCircle(Activity activity, Circle circle, Guidance guidance, String topic,
                                     FeedType feedType) {
        Intent intent = newSubjectIntent(activity, topic, guidance, feedType, "");
        intent.putExtra("circle", circle);
        activity.startActivityForResult(intent, 0);
    }

    /**
     * onCreate shows the tag chip only when both the circle and the tag are present.
     */
    public static void startWithTag(Activity activity, Circle circle, String tag, FeedType feedType) {
        Intent intent = new Intent(activity, PublishSecretActivity.class);
        intent.putExtra("circle", circle);
        intent.putExtra("tag", tag);
        intent.putExtra("postToFeedType", feedType);
        activity.startActivityForResult(intent, 0);
    }

    /**
     * The picture path, if not empty, is compressed and added to the picture box during onCreate.
     */
    public static void startWithImage(Activity activity, Circle circle, String imagePath, FeedType feedType) {
        Intent intent = new Intent(activity, PublishSecretActivity.class);
        intent.putExtra("circle", circle);
        intent.putExtra("imagePath", imagePath);
        intent.putExtra("postToFeedType", feedType);
        activity.startActivityForResult(intent, 0);
    }

    /**
     * "from_nav" makes onCreate open the circle selection screen straight away; imagePath (a picture shared
     * to the app, or null) goes into the picture box.
     */
    public static void startFromNav(Activity activity, String imagePath){
        Intent intent = new Intent(activity, PublishSecretActivity.class);
        intent.putExtra("from_nav", true);
        intent.putExtra("imagePath", imagePath);
        activity.startActivityForResult(intent, 0);
        EventReporter.reportV2Event(EventReporter.V2Event._GuanzhuFaBuMiMi);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        locationHelper = AppFacade.instance().getLocationHelper();
        // Location permission prompt. Only on grant is a fresh location requested, and both
        // publish paths read a location only after PrePermissionHelper reports that the prompt has
        // been shown.
        PrePermissionHelper.showLocationPermissionDialog(this, displayMetrics, eventBus,
                EventReporter.TrackingEvent.PRE_PERMISSION_LOCATION_SHOW_SECRET,
                EventReporter.TrackingEvent.PRE_PERMISSION_LOCATION_GRANT_SECRET,
                EventReporter.TrackingEvent.PRE_PERMISSION_LOCATION_SKIP_SECRET, new PrePermissionDialog.Callback() {
                    @Override
                    public void onGranted() {
                        locationHelper.requestLocation(true);
                    }

                    @Override
                    public void onSkipped() {

                    }
                });

        // The starting sender role decides the header title and avatar in setupHeader and the
        // anonymous flag that is sent with the post.
        this.senderRole = userService.getAvailableSenderRole();
        setContentView(R.layout.activity_publish_secret);
        EventBusHelper.register(this);
        displayMetrics = getResources().getDisplayMetrics();
        composeManager = HandlerRegistry.getInstance().getCircleApiClient();
        // The bus registration above comes before this request, so onEvent can receive the
        // recent-circles reply.
        composeManager.loadRecentCircles();
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        surveyParams = new SecretSurveyParams();
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            guidance = (Guidance) extras.getSerializable("guidance");
            feedType = (FeedType) extras.getSerializable("postToFeedType");
            tagName = extras.getString("tag");
            circle = (Circle) extras.getSerializable("circle");
            bibi = (Bibi) extras.getSerializable("bibi");
            bibiFeedType = (FeedType) extras.getSerializable("bibiType");

            // A circle from the Intent also becomes the first selection shown in the header.
            if (circle != null) {
                selectedCircle = circle;
            }

            // Runs before findViews; secretMode is still true and resetImages false here, so the
            // only work done is starting compression of the passed picture, and null or empty
            // paths return at once.
            String imagePath = getIntent().getStringExtra("imagePath");
            onImageReturned(imagePath);
        }

        findViews();

        // Formatted with an empty circle name until updateHint puts the chosen circle's name in.
        contentEdit.setHint(String.format(getString(secretMode ? R.string.publish_secret_content_hint : R.string.publish_survey_content_hint), ""));

        // With no explicit feed type, as from startFromNav or a bibi launch, the post goes to the
        // friends feed.
        if (feedType == null) {
            feedType = FeedType.FRIEND;
        }

        AppUtils.setVisibilityIfChanged(tagIcon, View.GONE);

        // The friends feed replaces any Intent circle with a placeholder circle whose id is null
        // and selects it, so the header is shown below and the picker opens only when the from_nav
        // flag is set.
        if (feedType == FeedType.FRIEND) {
            surveyParams.setType(FeedType.FRIEND.toString());
            circle = new Circle(null, "朋友圈");
            selectedCircle = circle;
        }

        if (circle != null && tagName != null) {
            addTag(tagName);
        }

        rootView = getWindow().getDecorView().findViewById(android.R.id.content);

        // The panel switcher and the first text need the views to be measured, so they are set up
        // in the first layout pass; the listener removes itself so this runs only once.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                panelManager = new InputPanelSwitcher(PublishSecretActivity.this, inputMethodManager, displayMetrics,
                        contentEdit, bottomPanel);
                ImagePanView imagePan = new ImagePanView(PublishSecretActivity.this, bottomPanel, imageBox);
                EmojiPanView emojiPan = new EmojiPanView(PublishSecretActivity.this, bottomPanel);
                emoticonButton.setTag(EventReporter.TrackingEvent.EMOTION);
                panelManager.bind(emoticonButton, emojiPan);
                panelManager.bind(emoticonIcon, imagePan);

                rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                String topic = null;
                if (extras != null) {
                    topic = extras.getString("subject");
                }
                // Order for the first text: the subject extra, then the guidance subject, each
                // wrapped as "#topic#" (a topic "abc" gives "#abc#"), and otherwise the stored
                // secret draft from draft storage.
                if (topic != null) {
                    fillContent("#" + topic + "#");
                } else if (guidance != null) {
                    fillContent("#" + guidance.getSubject() + "#");
                } else {
                    fillContent(appFacade.getDraftStorage().getSecretDraft());
                }
            }
        });

        AppUtils.setOverScrollNever(scrollView);

        final int emoticonSize = getResources().getDimensionPixelSize(R.dimen.secret_card_emoticon_icon_size);
        contentEdit.setEditableFactory(new LinkifyEditable.EditableFactory(5, emoticonSize));

        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Each edit updates the empty-text notice and the send state. Before the menu exists
            // publishItem is null, so the menu is rebuilt instead, which reaches refreshSendButton
            // through onCreateOptionsMenu.
            @Override
            public void afterTextChanged(Editable s) {
                toggleNotice(s.toString());
                if (publishItem == null) {
                    invalidateOptionsMenu();
                } else {
                    refreshSendButton();
                }
            }
        });

        // Makes the cursor visible on touch and returns false so the EditText still handles the
        // touch itself.
        contentEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                contentEdit.setCursorVisible(true);
                return false;
            }
        });

        // Beginner dialog: on submit the picked guidance replaces the current one, its content
        // fills the editor, and a view tag marks the text so the send handler reports the beginner
        // analytics event.
        List<Guidance> extraGuidances = (List<Guidance>) getIntent().getSerializableExtra("startBeginnerGuidance");
        if (!AppUtils.isNullOrEmpty(extraGuidances)) {
            BeginnerPostSecretDialog dialog = new BeginnerPostSecretDialog(this, extraGuidances);
            dialog.setOnPostListener(new BeginnerPostSecretDialog.OnPostListener() {
                @Override
                public void onPostSubmitted(View view, Guidance guidance, String content) {
                    PublishSecretActivity.this.guidance = guidance;
                    contentEdit.setText(content);
                    contentEdit.setTag(R.id.publish_secret_umeng_tag, true);
                    contextHelper.showToast(R.string.beginner_post_guidance_done, Toast.LENGTH_SHORT);
                }
            });
            dialog.show();
            EventReporter.reportEventWithValueToUmeng(EventReporter.TrackingEvent.BEGINNER_POST_SECRET_GUIDANCE,
                    "新手提问浮层出现的次数");
        }

        setupHeader();

        // "noImage" is the add slot and opens the album for a new picture. Any other non-empty URL
        // opens the editor for that picture and remembers its entry, so onImageSaved replaces it
        // in place.
        imageBox.setImageEvent(new ImageBoxView.OnImageClickListener() {
            @Override
            public void onImageClick(String imageUrl, ImageBoxBean imageBoxBean) {
                if (imageUrl.equals("noImage")) {
                    pendingImageBean = null;
                    clickOnAlbum(imageButton);
                } else if (!TextUtils.isEmpty(imageUrl)) {
                    pendingImageBean = imageBoxBean;
                    resetImages = false;
                    if (captureHelper != null) {
                        captureHelper.editorImage(imageUrl);
                    } else {
                        Toast.makeText(PublishSecretActivity.this, "选择失败请重试", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Recomputes the send state in secret mode when pictures are added or removed: pictures
        // alone enable send, otherwise a measured length above zero is needed. Unlike
        // refreshSendButton, this path also disables send when the measured length exceeds 120,
        // even with pictures, so a length of 130 with two pictures gives a disabled item.
        imageBox.setOnSizeChangeEvent(new ImageBoxView.OnSizeChangeListener() {
            @Override
            public void onSizeChanged(int size) {
                String content = contentEdit.getText().toString().trim();

                int emoticonLength = EmoticonHelper.measureEmoticonLength(content);
                boolean enabled;
                if (imageBox.hasImages()) {
                    enabled = true;
                } else {
                    enabled = emoticonLength > 0;
                }

                if (enabled) {
                    if (emoticonLength > 120) {
                        enabled = false;
                    }
                }

                if (secretMode && publishItem.isEnabled() != enabled) {
                    publishItem.setEnabled(enabled);
                    publishItem.setIcon(enabled ? R.drawable.ic_send_btn_enabled : R.drawable.ic_send_btn_disabled);
                }

            }
        });


        LinearLayout titleBlock = (LinearLayout) findViewById(R.id.action_bar_title_block);
        titleBlock.setGravity(Gravity.CENTER);


        operationBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                Rect r = new Rect();
                operationBar.getWindowVisibleDisplayFrame(r);
                AppUtils.getScreenLocation(operationBar);

                int diff = operationBar.getRootView().getHeight() - r.bottom;
            }
        });

        // A known circle shows the header, with its name in the header and the hint.
        if (circle != null) {
            updateHint();
            circleLayout.setVisibility(View.VISIBLE);
        }

        // Opens the circle picker at once when launched from navigation or with no circle;
        // onOtherResult passes a returned "circle" extra with request code 16 to selectCircle.
        if (getIntent().getBooleanExtra("from_nav", false) || circle == null) {
            PublishCircleSelectActivity.start(this);
        }
    }

    /**
     * Restores the three saved texts; an empty or missing value leaves its field as it is.
     */
    @Override
    protected void onResume() {
        super.onResume();
        String content = loadDraft();
        if (!TextUtils.isEmpty(content)) {
            contentEdit.setText(content);
        }
        String survey1 = loadSurveyLeft();
        if (!TextUtils.isEmpty(survey1)) {
            survey1Edit.setText(survey1);
        }
        String survey2 = loadSurveyRight();
        if (!TextUtils.isEmpty(survey2)) {
            survey2Edit.setText(survey2);
        }
    }

    /**
     * Saves each field and stores null for an empty one, so a field the user cleared also clears
     * its saved draft.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Editable text = contentEdit.getText();
        if (!TextUtils.isEmpty(text)) {
            saveDraft(text.toString());
        } else {
            saveDraft(null);
        }

        Editable survey1 = survey1Edit.getText();
        if (!TextUtils.isEmpty(survey1)) {
            saveSurveyLeft(survey1.toString());
        } else {
            saveSurveyLeft(null);
        }

        Editable survey2 = survey2Edit.getText();
        if (!TextUtils.isEmpty(survey2)) {
            saveSurveyRight(survey2.toString());
        } else {
            saveSurveyRight(null);
        }
    }

    /**
     * Reads the compose text from private preferences under its own key; this is separate from the
     * draft storage that onCreate's first layout pass reads.
     */
    public String loadDraft() {
        String key = "PRE_PUBLISH_DRAFT";
        return AppFacade.instance().getPreferencesHelper()
                .getPrivate(String.class, key, null);
    }

    /**
     * Writes the value into contentEdit as well as into preferences, so saveDraft(null) after a
     * publish also empties the editor.
     */
    public void saveDraft(String draft) {
        contentEdit.setText(draft);
        String key = "PRE_PUBLISH_DRAFT";
        AppFacade.instance().getPreferencesHelper()
                .savePrivate(draft, key);
    }

    /**
     * Like saveDraft, it also sets survey1Edit to the value, so null clears the field.
     */
    public void saveSurveyLeft(String value) {
        survey1Edit.setText(value);
        String key = "PRE_Survery_left";
        AppFacade.instance().getPreferencesHelper()
                .savePrivate(value, key);
    }

    /**
     * Left poll option saved by onPause, or null when none was stored.
     */
    public String loadSurveyLeft() {
        String key = "PRE_Survery_left";
        return AppFacade.instance().getPreferencesHelper()
                .getPrivate(String.class, key, null);
    }

    /**
     * Right poll option saved by onPause, or null when none was stored.
     */
    public String loadSurveyRight() {
        String key = "PRE_Survery_right";
        return AppFacade.instance().getPreferencesHelper()
                .getPrivate(String.class, key, null);
    }

    /**
     * Also sets survey2Edit to the value, so null clears the field.
     */
    public void saveSurveyRight(String value) {
        survey2Edit.setText(value);
        String key = "PRE_Survery_right";
        AppFacade.instance().getPreferencesHelper()
                .savePrivate(value, key);
    }

    /**
     * Shows the title, avatar and arrow in the action bar; tapping the avatar opens a popup in
     * which the sender is switched between anonymous and the named user.
     */
    private void setupHeader() {
        getActionBarHelper().getActionBarView().getTitleView().setVisibility(View.VISIBLE);
        getActionBarHelper().getActionBarView().getAvatarView().setVisibility(View.VISIBLE);
        getActionBarHelper().getActionBarView().getArrowView().setVisibility(View.VISIBLE);

        UserSettingsHelper.getInstance().checkPrivilege(this, new UserSettingsHelper.PrivilegeCallback() {
            @Override
            public void onResult(final UserProfile userProfile, UserPrivilege privilege) {
                // The click handler is installed only after the privilege check returns, because
                // the role switcher needs the profile's named user.
                getActionBarHelper().getActionBarView().getAvatarView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (senderRoleSwitcher == null) {
                            senderRoleSwitcher = new BottomPanMorphController();
                            senderRoleSwitcher.update(AvatarUtils.getDefaultAvatarUrl(),
                                    R.string.morph_anonymous_user, null, R.string.morph_anonymous_user,
                                    userProfile.getNamedUser(), senderRole);
                            senderRoleSwitcher.setCallback(PublishSecretActivity.this);
                        }

                        // A new 200dp focusable popup is created on every tap and reuses the
                        // switcher's view; the overlay is shown while it is open and hidden again
                        // by the dismiss listener.
                        popupWindow = new PopupWindow(senderRoleSwitcher.inflateView(null),
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                AppUtils.dipToPxWithMetrics(displayMetrics, 200.0F), true);
                        popupWindow.setTouchable(true);
                        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                        popupWindow.setOutsideTouchable(true);
                        popupWindow.showAsDropDown(getActionBarHelper().getActionBarView().getBarView());

                        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                markView.setVisibility(View.GONE);
                            }
                        });

                        markView.setVisibility(View.VISIBLE);
                    }
                });
            }
        }, false);

        // Named users see their own name and avatar; anonymous senders get an empty title and the
        // default avatar.
        setTitle(senderRole == SenderRole.NAMED_USER ? UserSettingsHelper.getInstance().getProfile()
                .getNamedUser().getName() : "");
        loadAvatar(senderRole == SenderRole.NAMED_USER ? UserSettingsHelper.getInstance().getProfile()
                .getNamedUser().getAvatar() : AvatarUtils.getDefaultAvatarUrl());
    }

    /**
     * Displays the avatar in the action bar with rounded display options sized to 40dp in pixels.
     */
    private void loadAvatar(String avatarUrl) {
        int size = AppUtils.dipToPxWithMetrics(displayMetrics, 40.0F);
        ImageLoader.getInstance()
                .displayImage(avatarUrl, getActionBarHelper().getActionBarView().getAvatarView(),
                        AppUtils.roundedDisplayOptions(size));
    }

    /**
     * Shows a one-time tag tip when the window gains focus. It is skipped when the tag icon is
     * missing or hidden, or when the dismiss flag that showLikeGuidance saves is already true. The
     * tip view is inflated only once.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!hasFocus || tagIcon == null
                || tagIcon.getVisibility() == View.GONE
                || preferencesHelper.getPrivate(boolean.class, "first_show_operation_bar_tag", false).booleanValue()) {
            return;
        }
        if (likeGuidanceView == null) {
            likeGuidanceView = LayoutInflater.from(this).inflate(R.layout.secret_card_like_guidance_view,
                    (ViewGroup) container, false);
            likeGuidanceView.setTag(new GuidanceViewHolder(likeGuidanceView));
            ((ViewGroup) container).addView(likeGuidanceView);
        }
        // The tip's indicator is placed at the icon's screen x plus its left padding.
        int xLoc = AppUtils.getScreenLocation(tagIcon).x;
        int xOffset = tagIcon.getPaddingLeft();
        showLikeGuidance(likeGuidanceView, createGuidanceIcon(), R.string.guidance_tag, xLoc + xOffset,
                0, 0);
    }

    /**
     * Binds the views and their listeners; onCreate calls it after reading the extras, because
     * updateModeViews here already reads bibiFeedType.
     */
    private void findViews() {
        markView = findViewById(R.id.mark);

        maskLayout = (RelativeLayout) findViewById(R.id.mask_layout);
        maskText = (TextView) findViewById(R.id.tv_mask);
        container = findViewById(R.id.container);
        scrollView = (ScrollView) findViewById(R.id.scroll);
        contentEdit = (EditText) findViewById(R.id.secret_content);
        emoticonIcon = (ImageView) findViewById(R.id.operation_bar_icon);
        imageButton = (ImageView) findViewById(R.id.operation_bar_image);
        typeButton = (ImageView) findViewById(R.id.operation_bar_type);
        cameraButton = (ImageView) findViewById(R.id.operation_bar_camera);
        bottomPanel = (FrameLayout) findViewById(R.id.bottom_pan_container);
        operationBar = findViewById(R.id.operation_bar_container);
        emoticonButton = (ImageView) findViewById(R.id.operation_bar_emoticon);
        tagIcon = (ImageView) findViewById(R.id.operation_bar_tag);
        surveyIcon = (ImageView) findViewById(R.id.operation_bar_survey);
        imageBox = (ImageBoxView) findViewById(R.id.imageBowView);

        voteLayout = (LinearLayout) findViewById(R.id.llVote);

        strangerCheck = (CheckBox) findViewById(R.id.operation_bar_stranger_enabled);

        // Highlights the label in the primary colour while checked and greys it out otherwise; the
        // location box below works the same way.
        strangerCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    strangerCheck.setTextColor(getResources().getColor(R.color.colorPrimary));
                } else {
                    strangerCheck.setTextColor(getResources().getColor(R.color.cbec3cd));
                }
            }
        });

        locationCheck = (CheckBox) findViewById(R.id.operation_bar_location_enabled);

        locationCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    locationCheck.setTextColor(getResources().getColor(R.color.colorPrimary));
                } else {
                    locationCheck.setTextColor(getResources().getColor(R.color.cbec3cd));
                }
            }
        });

        // Location sharing starts on; both publish paths send coordinates only while this box is
        // checked.
        locationCheck.setChecked(true);
        locationCheck.setTextColor(getResources().getColor(R.color.colorPrimary));

        tagsContainer = (LinearLayout) findViewById(R.id.tags_container);
        tagsList = (LinearLayout) findViewById(R.id.tags_list);
        // The notice stub is inflated once here, and toggleNotice shows it while the text is
        // empty.
        noticeView = ((ViewStub) findViewById(R.id.notice_message)).inflate();
        // Refused at nine tags. Otherwise the organization (when one exists) or the circle id
        // opens tag generation, and onOtherResult adds a returned "tag" extra under request code
        // 55. When no such circle applies, the screen finishes.
        tagIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (tags != null && tags.size() >= 9) {
                    contextHelper
                            .showToast(
                                    getString(R.string.toast_max_tags_limited__count, String.valueOf(9)),
                                    Toast.LENGTH_SHORT);
                } else {
                    final Circle secretCircle;
                    if (feedType == FeedType.ORGANIZATION
                            && userService.getMyOrganizationV2() != null) {
                        secretCircle = userService.getMyOrganizationV2();
                    } else if (feedType == FeedType.CIRCLE) {
                        secretCircle = circle;
                    } else {
                        secretCircle = null;
                    }
                    if (secretCircle == null) {
                        finish();
                    } else {
                        GenerateTagActivity.start(PublishSecretActivity.this, secretCircle.getId());
                    }
                }
            }
        });

        surveyLayout = (LinearLayout) findViewById(R.id.layout_survey);
        survey1Edit = (EditText) findViewById(R.id.et_survey1);
        survey2Edit = (EditText) findViewById(R.id.et_survey2);

        // Both poll options are capped at 10 characters with spaces removed.
        addLengthLimit(this.survey1Edit);
        addLengthLimit(this.survey2Edit);

        survey1Count = (TextView) findViewById(R.id.tv_survey1_count);
        survey2Count = (TextView) findViewById(R.id.tv_survey2_count);
        survey1Icon = (ImageView) findViewById(R.id.icon_survey1);
        survey2Icon = (ImageView) findViewById(R.id.icon_survey2);
        doubleImageLayout = (RelativeLayout) findViewById(R.id.layout_img_double);
        survey1Image = (ImageSelectView) findViewById(R.id.img_survey1);
        survey2Image = (ImageSelectView) findViewById(R.id.img_survey2);
        survey3Image = (ImageSelectView) findViewById(R.id.img_survey3);

        updateModeViews();

        imageButton.setOnClickListener(this);
        typeButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);

        // The emoticon button is hidden while either poll option has focus, so emoticons can only
        // be inserted into the main text.
        survey1Edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                updateEmoticonVisibility();
            }
        });

        survey2Edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                updateEmoticonVisibility();
            }
        });

        survey1Edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Shows the remaining count, so 3 typed characters show 7, then updates the send state
            // the same way as the main text watcher.
            @Override
            public void afterTextChanged(Editable s) {
                int len = s.toString().length();
                survey1Count.setText(("" + (10 - len)));
                if (publishItem == null) {
                    invalidateOptionsMenu();
                } else {
                    refreshSendButton();
                }
            }
        });

        survey2Edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int len = s.toString().length();
                survey2Count.setText(("" + (10 - len)));
                if (publishItem == null) {
                    invalidateOptionsMenu();
                } else {
                    refreshSendButton();
                }
            }
        });

        survey1Icon.setOnClickListener(this);
        survey2Icon.setOnClickListener(this);
        survey1Image.setImageSelectListener(this);
        survey2Image.setImageSelectListener(this);
        survey3Image.setImageSelectListener(this);

        // Applies the initial double-picture layout and icon states.
        updateSurveyImages();

        circleImage = (ImageView) findViewById(R.id.imgCircle);
        circleDesc = (TextView) findViewById(R.id.tvDesc);
        selectCircleText = (TextView) findViewById(R.id.tvSelectCircle);
        circleLayout = (LinearLayout) findViewById(R.id.circleLayout);
        moreCircleText = (TextView) findViewById(R.id.more_circle);
        circleDropList = (DropDownItemList) findViewById(R.id.dropList);

        // Picking an entry in the recent list selects that circle the same way as a picker result.
        circleDropList.setItemClickListener(new DropDownItemList.ItemClickListener() {
            @Override
            public void onItemClick(CircleListItem circleItem) {
                selectCircle(circleItem.getCircle());
            }
        });

        selectCircleText.setOnClickListener(this);
        moreCircleText.setOnClickListener(this);
        circleDesc.setOnClickListener(this);
    }


    /**
     * Stores the old selection as the list's previous circle before replacing it, then updates the
     * hint, the header and the recent list in that order; updateCircleList reads the previous
     * circle set here.
     */
    private void selectCircle(Circle circle) {
        circleDropList.setPreCircle(selectedCircle);

        selectedCircle = circle;
        updateHint();
        circleLayout.setVisibility(View.VISIBLE);
        updateCircleList(selectedCircle);
    }

    /**
     * Reorders the recent list after a selection. With an empty list, the list becomes just the
     * previous circle. Otherwise, when the new selection differs from the previous one, an entry
     * with the new selection's id is removed and the previous circle is inserted first; a list
     * longer than 16 entries is cut to its first 15.
     */
    private void updateCircleList(Circle newPreCircle) {
        List<CircleListItem> circleList = circleDropList.getCircleItemList();
        List<CircleListItem> circleItemList = new ArrayList<CircleListItem>();
        circleItemList.addAll(circleList);

        if (circleList == null || circleList.size() == 0) {
            CircleListItem newPreItem = new CircleListItem(circleDropList.getPreCircle(),
                    CircleListItem.CircleItemStatus.NORMAL);
            circleItemList.add(newPreItem);
            circleDropList.setCircleItemList(circleItemList);
            circleDropList.removeAllViews();
            circleDropList.addSection("", circleItemList);
            return;
        }
        // Nothing changes when the new selection has the same id as the previous one.
        if (!TextUtils.equals(newPreCircle.getId(), circleDropList.getPreCircle().getId())) {
            int idx = -1;
            for (int i = 0; i < circleList.size(); i++) {
                // Entries whose circle id is null are never matched.
                if (circleList.get(i).getCircle().getId() != null && circleList.get(i).getCircle().getId().equals(newPreCircle.getId())) {
                    idx = i;
                    break;
                }
            }
            if (idx > -1) {
                circleItemList.remove(idx);
            }
            CircleListItem newPreItem = new CircleListItem(circleDropList.getPreCircle(),
                    CircleListItem.CircleItemStatus.NORMAL);
            circleItemList.add(0, newPreItem);
            if (circleItemList.size() > 16) {
                circleItemList = circleItemList.subList(0, 15);
            }
            circleDropList.setCircleItemList(circleItemList);
            circleDropList.removeAllViews();
            circleDropList.addSection("", circleItemList);
        }

    }

    /**
     * With no selection the header shows the unselected-circle icon and the friends name;
     * otherwise only the name changes. The hint uses the current mode's wording with that name.
     */
    private void updateHint() {
        if (selectedCircle == null) {
            circleImage.setImageResource(R.drawable.ico_weixuan_quanzi);
            circleDesc.setText(getString(R.string.pengyouquan));
            contentEdit.setHint(String.format(getString(secretMode ? R.string.publish_secret_content_hint : R.string.publish_survey_content_hint), getString(R.string.pengyouquan)));
        } else {
            circleDesc.setText(selectedCircle.getCircleName());
            contentEdit.setHint(String.format(getString(secretMode ? R.string.publish_secret_content_hint : R.string.publish_survey_content_hint), selectedCircle.getCircleName()));
        }
    }

    /**
     * The notice is visible only while the text is empty and hidden as soon as any character is
     * typed.
     */
    private void toggleNotice(String content) {
        if (noticeView != null) {
            int visibility = org.apache.commons.lang.StringUtils.isEmpty(content) ? View.VISIBLE : View.GONE;
            AppUtils.setVisibilityIfChanged(noticeView, visibility);
        }
    }

    /**
     * Null leaves the editor as it is. For exactly "##" the cursor goes between the marks (length
     * 2 / 2 = 1); otherwise it goes to the end. Focus is requested from a posted runnable, so it
     * happens after the current callback returns.
     */
    private void fillContent(String content) {
        if (content != null) {
            contentEdit.setText(content);
            if (content.equals("##")) {
                contentEdit.setSelection(contentEdit.getText().length() / 2);
            } else {
                contentEdit.setSelection(contentEdit.getText().length());
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    contentEdit.setCursorVisible(true);
                    contentEdit.requestFocus();
                }
            }, 0);
        }
    }

    /**
     * Secret mode: pictures alone, or a measured text length above zero, enable send. Survey mode
     * needs text and both option labels. Callers have to make sure onCreateOptionsMenu has already
     * set publishItem and lengthTipItem.
     */
    private void refreshSendButton() {
        String content = contentEdit.getText().toString().trim();

        int emoticonLength = EmoticonHelper.measureEmoticonLength(content);
        boolean enabled = true;
        if (secretMode) {
            if (imageBox.hasImages()) {
                enabled = true;
            } else {
                enabled = emoticonLength > 0;
            }
        } else {
            enabled = emoticonLength > 0 && !TextUtils.isEmpty(survey1Edit.getText())
                    && !TextUtils.isEmpty(survey2Edit.getText());
            // In the double layout, once either option picture is set both are required: with only
            // the first picture, send stays disabled until the second is added or the first is
            // removed.
            if (doubleSurvey && (!TextUtils.isEmpty(surveyParams.getFpic()) || !TextUtils.isEmpty(surveyParams.getSpic()))) {
                enabled = enabled && !TextUtils.isEmpty(surveyParams.getFpic()) && !TextUtils.isEmpty(surveyParams.getSpic());
            }
        }

        if (publishItem.isEnabled() != enabled) {
            publishItem.setEnabled(enabled);
            publishItem.setIcon(enabled ? R.drawable.ic_send_btn_enabled : R.drawable.ic_send_btn_disabled);
        }

        // The length tip shows the measured length in the title colour, or nothing at zero.
        if (emoticonLength > 0) {
            lengthTipItem.setTitle(AppUtils.colorText(String.valueOf(emoticonLength),
                    getResources().getColor(R.color.title_color)));
        } else {
            lengthTipItem.setTitle("");
        }
    }

    /**
     * Looks up the two items that refreshSendButton needs, then applies the current send state to
     * them.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.publish_activity_actions, menu);
        publishItem = menu.findItem(R.id.action_publish_secret);
        lengthTipItem = menu.findItem(R.id.action_secret_length_tips);
        refreshSendButton();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void finishOnBack() {
        abandonPublish();
    }

    /**
     * Send in secret mode needs pictures or a measured text length of at least 6, and a visible
     * circle header. In survey mode the form is filled and submitted with no local check here;
     * refreshSendButton's enable rules are the only gate.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.action_publish_secret:
                // Reports the send press as part of the beginner flow only when the beginner
                // dialog filled the text.
                if (org.apache.commons.lang.BooleanUtils
                        .isTrue((Boolean) contentEdit.getTag(R.id.publish_secret_umeng_tag))) {
                    EventReporter.reportEventWithValueToUmeng(
                            EventReporter.TrackingEvent.BEGINNER_POST_SECRET_GUIDANCE, "发布按钮的点击次数");
                }
                if (secretMode) {

                    if (imageBox.hasImages()
                            || EmoticonHelper
                            .measureEmoticonLength(contentEdit.getText()
                                    .toString()) >= 6) {

                        // While the circle header is hidden, send opens the circle picker instead
                        // of publishing, and the break skips the location report below.
                        if (circleLayout.getVisibility() == View.GONE) {
                            PublishCircleSelectActivity.start(this);
                            EventReporter.reportV2Event(EventReporter.V2Event._FabuYeMianDianJiQuanZi);
                            break;
                        }

                        // The keyboard is hidden before the progress task starts.
                        AppUtils.hideSoftInput(inputMethodManager, contentEdit.getWindowToken());

                        getSecretTask().start(contentEdit.getText().toString());
                    } else {
                        contextHelper.showToast(R.string.toast_secret_too_short, Toast.LENGTH_SHORT);
                    }
                } else {
                    SurveyCreateTask surveyPublisher = buildSurveyPublisher();
                    if (surveyPublisher != null) {
                        surveyPublisher.submitSurvey(surveyParams, this);
                    }
                }

                // The location choice is reported on every send press that reaches here, including
                // one whose text was too short.
                if (locationCheck.isChecked()) {
                    EventReporter.reportV2Event(EventReporter.V2Event._fabu_yunxuweizhi);
                } else {
                    EventReporter.reportV2Event(EventReporter.V2Event._fabu_jujueweizhi);
                }
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Search adds pictures instead of replacing them and is refused once the box holds nine.
     */
    public void clickOnSearch(View v) {

        if (!checkImageCount()) {
            return;
        }
        resetImages = false;
        SearchImageActivity.start(this, ImageSearchHotsType.SECRET, false);
    }

    public void clickOnEmoticonItem(View v) {
        EmoticonHelper.clickOnEmoticonItem(contentEdit, v);
    }

    public void clickOnDeleteEmoticonItem(View v) {
        EmoticonHelper.clickOnDeleteEmoticonItem(contentEdit, v);
    }

    /**
     * The first back press closes an open emoji or picture panel; the next one reports that the
     * post was abandoned and finishes, while onPause still keeps the texts as drafts.
     */
    @Override
    public void onBackPressed() {
        if (panelManager.isActive()) {
            panelManager.restoreLayout();
        } else {
            abandonPublish();
        }
    }

    /**
     * Shared by the back button and finishOnBack: reports the abandon analytics event and finishes
     * without a result.
     */
    private void abandonPublish() {
        EventReporter.reportEventToUmeng(EventReporter.TrackingEvent.ABANDON_PUBLISH_SECRET);
        finish();
    }

    @Override
    protected void returnToFeed() {
        NavigationActivity.startWithLoadType(this, 1);
    }

    /**
     * Handles results by request code: 10 adds a picture from "path", 53 removes the picture at
     * "path", 55 adds the "tag", 56 finishes with RESULT_OK, and 16 selects a returned "circle".
     */
    @Override
    protected void onOtherResult(int requestCode, Intent data) {
        if (requestCode == 10) {
            onImageReturned(data.getStringExtra("path"));
        } else if (requestCode == 53) {
            String path = data.getStringExtra("path");
            imageBox.removeImage(path);
        } else if (requestCode == 55) {
            addTag(data.getStringExtra("tag"));
        } else if (requestCode == 56) {
            setResult(Activity.RESULT_OK, getIntent());
            finish();
        }
        else if(requestCode == 16
                && data != null && data.getSerializableExtra("circle") != null){
            selectCircle((Circle)data.getSerializableExtra("circle"));
        }
    }

    ArrayList<String> pickedPaths;
    String pendingPath;

    /**
     * Handles a multi-picture selection; an empty selection leaves the box as it is. After an
     * album pick in secret mode, the box is cleared first so the selection replaces it.
     */
    @Override
    protected boolean onImageListReturned(ArrayList<String> paths) {
        pickedPaths = null;
        pendingPath = null;
        if (paths.isEmpty()) {
            return true;
        }

        if (resetImages) {
            resetImages = false;
            imageBox.images.clear();
        }
        // In poll mode an open input panel is closed when pictures come back.
        if (!secretMode && panelManager.isActive()) {
            panelManager.restoreLayout();
        }
        pickedPaths = paths;
        if (pickedPaths != null) {

            int sizeBiggerCount = 0;
            // Oversized files are skipped and counted; each other file is compressed on its own
            // and arrives separately in onImageSaved.
            for (String path : pickedPaths) {
                boolean isBigger = com.xinlan.imageeditlibrary.editimage.utils.ImageFileUtils.isFileTooBig(path);
                if (isBigger) {
                    sizeBiggerCount++;
                    continue;
                }
                new ImageSaveTask(this).saveImage(path, this);
            }
            // Picking 5 files of which 2 are too large compresses 3 and shows a single toast that
            // counts 2.
            if (sizeBiggerCount > 0) {
                ToastHelper.showToast(this, "有" + sizeBiggerCount + "张图片大于10M，已自动剔除", Toast.LENGTH_LONG);
            }


        }
        return true;
    }

    /**
     * Handles a single returned picture. An empty path returns after the pending fields are reset;
     * a file that is too large shows an error and is not added.
     */
    @Override
    protected void onImageReturned(String path) {
        imageCompressor = null;
        pickedPaths = null;
        pendingPath = null;

        if (org.apache.commons.lang.StringUtils.isEmpty(path)) {
            return;
        }
        if (com.xinlan.imageeditlibrary.editimage.utils.ImageFileUtils.isFileTooBig(path)) {
            contextHelper.showToast(getString(R.string.error_publish_image_too_max), Toast.LENGTH_SHORT);
            return;
        }

        // Replaces the box contents only when the last picker opened was the secret-mode album.
        if (resetImages) {
            resetImages = false;
            imageBox.images.clear();
        }
        if (!secretMode && panelManager.isActive()) {
            panelManager.restoreLayout();
        }
        pendingPath = path;
        // imageCompressor was cleared at the top, so every returned picture gets a new compressor.
        if (imageCompressor == null) {
            imageCompressor = new ImageSaveTask(this);
        }
        if (pendingPath != null) {
            imageCompressor.saveImage(pendingPath, this);
        }
    }

    private void updateEmoticonVisibility() {
        if (survey1Edit.isFocused() || survey2Edit.isFocused()) {
            emoticonButton.setVisibility(View.GONE);
        } else {
            emoticonButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Asks before deleting a tag; only the confirm button removes it.
     */
    private void confirmDeleteTag(final String tag) {
        TextSizedAlertDialogBuilder builder = new TextSizedAlertDialogBuilder(this, displayMetrics, eventBus);
        builder.setMessage(R.string.dialog_message_delete_tag);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                removeTag(tag);
            }
        });
        builder.show();
    }

    /**
     * Creates the list on first use and ignores a duplicate name, but refreshes the chips either
     * way.
     */
    private void addTag(String tagName) {
        if (tags == null) {
            tags = new ArrayList<String>();
        }
        if (!tags.contains(tagName)) {
            tags.add(tagName);
        }
        refreshTags();
    }

    /**
     * Only reached from a chip built from tags, so the list exists here.
     */
    private void removeTag(String tag) {
        tags.remove(tag);
        refreshTags();
    }

    /**
     * Rebuilds every chip from scratch and hides the container when there are no tags.
     */
    private void refreshTags() {
        AppUtils.setVisibilityIfChanged(tagsContainer, AppUtils.isNullOrEmpty(tags) ? View.GONE : View.VISIBLE);
        tagsList.removeAllViews();
        if (!AppUtils.isNullOrEmpty(tags)) {
            for (String tag : tags) {
                tagsList.addView(createTagView(tag));
            }
        }
    }

    /**
     * Chip with 8dp padding and right margin; tapping it asks to delete the tag named by its text.
     */
    private TextView createTagView(String tag) {
        TextView tagView = TagSectionBuilder.createTagView(this, tag);
        int margin = AppUtils.dipToPxWithMetrics(displayMetrics, 8.0F);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.rightMargin = margin;
        tagView.setLayoutParams(layoutParams);
        tagView.setPadding(margin, margin, margin, margin);
        tagView.setTextColor(getResources().getColor(android.R.color.holo_blue_light));
        tagView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDeleteTag(((TextView) v).getText().toString());
            }
        });
        return tagView;
    }

    /**
     * The icon is as tall as the operation bar and sits one pixel above the parent's bottom
     * padding.
     */
    private View createGuidanceIcon() {
        ImageView icon = new ImageView(this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                operationBar.getHeight());
        layoutParams.bottomMargin = ((ViewGroup) operationBar.getParent()).getPaddingBottom() + 1;
        icon.setLayoutParams(layoutParams);
        icon.setImageResource(R.drawable.ic_publish_operation_bar_tag);
        return icon;
    }

    /**
     * Acts only when the tip is not already visible: it fades the tip in, and tapping the tip
     * saves the flag that makes onWindowFocusChanged skip it from then on, then hides it.
     */
    private void showLikeGuidance(View container, View icon, int stringResId, int xStandard,
                                  int topMargin, int bottomMargin) {
        if (container.getVisibility() != View.VISIBLE) {
            if (fadeInAnim == null) {
                fadeInAnim = AnimationUtils.loadAnimation(MainApplication.getInstance(), R.anim.fade_in);
            }
            AppUtils.animateVisibility(container, fadeInAnim, View.VISIBLE);
            GuidanceViewHolder viewHolder = (GuidanceViewHolder) container.getTag();
            viewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    preferencesHelper.savePrivate(true, "first_show_operation_bar_tag");
                    AppUtils.setVisibilityIfChanged(likeGuidanceView, View.GONE);
                }
            });

            viewHolder.showIndicator(stringResId, icon, xStandard, topMargin, bottomMargin);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.operation_bar_image:
                clickOnAlbum(v);
                break;
            case R.id.operation_bar_camera:
                clickOnCamera(v);
                break;
            // Switches to two option pictures and re-checks send, since the both-pictures rule
            // applies only to this layout.
            case R.id.icon_survey1:
                doubleSurvey = true;
                updateSurveyImages();
                refreshSendButton();
                break;
            // Switches to the single background picture and re-checks send.
            case R.id.icon_survey2:
                doubleSurvey = false;
                updateSurveyImages();
                refreshSendButton();
                break;
            // Leaving secret mode records mask state 2. Toggling also hides the mask, shows the
            // circle header, updates the hint and views, and closes any open input panel.
            case R.id.operation_bar_type:
                if (secretMode) {
                    appFacade.getCommonStorage().setMaskSurveyShown(2);
                }
                maskLayout.setVisibility(View.GONE);
                secretMode = !secretMode;
                updateHint();
                circleLayout.setVisibility(View.VISIBLE);
                updateModeViews();
                if (panelManager.isActive()) {
                    panelManager.restoreLayout();
                }
                break;
            // The header's text, name, more label and the header itself all open the circle
            // picker.
            case R.id.tvSelectCircle:
            case R.id.more_circle:
            case R.id.tvDesc:
            case R.id.circleLayout:
                PublishCircleSelectActivity.start(this);
                EventReporter.reportV2Event(EventReporter.V2Event._FabuYeMianDianJiQuanZi);
                break;
        }
    }

    /**
     * Remembers the slot so onImageProcessed knows which poll field to fill. A filled slot opens
     * the editor; an empty slot opens the single-picture picker, because clickOnAlbum checks
     * secretMode.
     */
    @Override
    public void onImageClick(ImageSelectView view, int type) {
        selectedImageView = view;
        if (!TextUtils.isEmpty(view.getPath())) {
            resetImages = false;
            captureHelper.editorImage(view.getPath());
        } else {
            clickOnAlbum(imageButton);
        }
        saveMaskShown();
    }

    /**
     * Type 0, 1 and 2 clear the first picture, the second picture and the background picture.
     */
    @Override
    public void onImageClose(ImageSelectView view, int type) {
        selectedImageView = null;
        switch (type) {
            case 0:
                surveyParams.setFpic("");
                break;
            case 1:
                surveyParams.setSpic("");
                break;
            case 2:
                surveyParams.setBg("");
                break;
        }

        if (publishItem == null) {
            invalidateOptionsMenu();
        } else {
            refreshSendButton();
        }

    }

    private ImageSelectView selectedImageView;
    private LinearLayout voteLayout;

    /**
     * The double layout highlights the first icon and shows the two-picture row; the single layout
     * highlights the second icon and shows only the background slot.
     */
    private void updateSurveyImages() {
        if (doubleSurvey) {
            survey1Icon.setImageResource(R.drawable.ico_survey_double_foc);
            survey2Icon.setImageResource(R.drawable.ico_survey_one);
            survey3Image.setVisibility(View.GONE);
            doubleImageLayout.setVisibility(View.VISIBLE);
        } else {
            survey1Icon.setImageResource(R.drawable.ico_survey_double);
            survey2Icon.setImageResource(R.drawable.ico_survey_one_foc);
            survey3Image.setVisibility(View.VISIBLE);
            doubleImageLayout.setVisibility(View.GONE);
        }


    }

    /**
     * Secret mode shows the notice and picture box and hides the poll form, and the type icon then
     * offers the poll; poll mode does the reverse.
     */
    private void updateModeViews() {
        if (bibiFeedType == FeedType.BIBI) {
            voteLayout.setVisibility(View.GONE);
        } else {
            voteLayout.setVisibility(View.VISIBLE);
        }

        if (secretMode) {
            if (noticeView != null) {
                noticeView.setVisibility(View.VISIBLE);
            }
            imageBox.setVisibility(View.VISIBLE);
            surveyLayout.setVisibility(View.GONE);
            typeButton.setImageResource(R.drawable.ico_fabu_toupiao);
        } else {
            if (noticeView != null) {
                noticeView.setVisibility(View.GONE);
            }
            imageBox.setVisibility(View.GONE);
            surveyLayout.setVisibility(View.VISIBLE);
            typeButton.setImageResource(R.drawable.ico_fabu_mimi);
        }
    }

    /**
     * Success path shared by both publish tasks: parses the reply into SecretResp, converts it to
     * a Secret (and also a SecretSurvey when it is a poll), inserts it into the local feeds,
     * clears the drafts and finishes with RESULT_OK.
     */
    @Override
    public void onSurveyCreated(JsonNode data) {
        SecretResp secret = null;
        try {
            secret = AppFacade.instance().getJacksonMapper().fromJson(data.toString(), SecretResp.class);

        } catch (com.qualeto.common.json.JacksonMapper.JsonParseException e) {
            e.printStackTrace();
        }

        MobileSecret mSecret = secret.getSecret();

        Secret tempSecret = Secret.parseSecret(mSecret);

        SecretSurvey tempSecretSurvey = null;
        if (mSecret instanceof MobileSecretSurvey) {
            tempSecretSurvey = SecretSurvey.parse((MobileSecretSurvey) secret.getSecret());
        }

        // A post launched with a tag goes into each tag feed, keyed by circle id and tag name.
        // Otherwise it goes into the target feed, keyed by the organization id for ORGANIZATION,
        // by the profile's app crowd id for CROWD when one exists, and by null for every other
        // type.
        if (circle != null && tagName != null && !AppUtils.isNullOrEmpty(tags)) {
            for (String tag : tags) {
                insertFeed(FeedType.TAG, LabelSecretsService.makeTagKey(circle.getId(), tag), tempSecret);
            }
        } else {
            String orgId = null;
            if (feedType == FeedType.FRIEND) {
                orgId = null;
            } else if (feedType == FeedType.ORGANIZATION) {
                orgId = AppFacade.instance().getUserService().getMyOrganizationV2().getId();
            } else if (feedType == FeedType.CROWD) {
                if (AppFacade.instance().getUserService().getUserSettings().getProfile() != null
                        && AppFacade.instance().getUserService().getUserSettings().getProfile()
                        .getAppCrowd() != null) {
                    orgId = AppFacade.instance().getUserService().getUserSettings().getProfile()
                            .getAppCrowd().getId();
                }
            }

            insertFeed(feedType, orgId, tempSecret);
        }
        // The post is also refreshed into the ALL and MOVING feeds, parsed as a poll feed when the
        // reply held a poll.
        FeedModule allModule = appFacade.getFeedModuleStorage().getFeedModule(FeedType.ALL, null);
        FeedModule movingModule = appFacade.getFeedModuleStorage().getFeedModule(FeedType.MOVING, null);

        Feed feed = null;
        if (tempSecretSurvey == null) {
            feed = FeedParser.parseSecret(allModule, tempSecret);
        } else {
            feed = FeedParser.parseSecretSurvey(allModule, tempSecretSurvey);
        }

        appFacade.getFeedStorage().updateFeedsByFeedEvent(allModule, Arrays.asList(feed), FeedEvent.REFRESH);

        appFacade.getFeedStorage().updateFeedsByFeedEvent(movingModule, Arrays.asList(feed), FeedEvent.REFRESH);
        contentEdit.setText("");


        // Sets this preference flag to false after each publish.
        preferencesHelper.savePrivate(false, "first_show_secret_notice_message");
        // Each of these also blanks its field, so a later onPause saves nothing.
        saveDraft(null);
        saveSurveyRight(null);
        saveSurveyLeft(null);
        setResult(RESULT_OK, getIntent());
        finish();
    }

    /**
     * Only secret mode adds to the picture box; poll pictures are placed in onImageProcessed. An
     * entry being edited has its path and bitmap swapped in place and is then released, and any
     * other picture is appended.
     */
    @Override
    public void onImageSaved(String path, Bitmap bitmap) {
        if (secretMode) {
            if (pendingImageBean == null) {
                imageBox.addImage(path, bitmap);
            } else {
                pendingImageBean.setPath(path);
                pendingImageBean.setBitmap(bitmap);
                imageBox.updateImage(pendingImageBean);
                pendingImageBean = null;
            }
        }
        refreshSendButton();
    }

    /**
     * In poll mode the picture goes to the tapped slot: the first, second or background field,
     * chosen by comparing view ids.
     */
    @Override
    public void onImageProcessed(String path, Bitmap bitmap) {
        if (!secretMode && selectedImageView != null) {
            if (selectedImageView.getId() == survey1Image.getId()) {
                surveyParams.setFpic(path);
            } else if (selectedImageView.getId() == survey2Image.getId()) {
                surveyParams.setSpic(path);
            } else if (selectedImageView.getId() == survey3Image.getId()) {
                surveyParams.setBg(path);
            }
            selectedImageView.setImage(path, bitmap);
        }
    }

    /**
     * Fills in every remaining poll field from the views and returns the reused task; it always
     * returns a task.
     */
    private SurveyCreateTask buildSurveyPublisher() {
        String content = contentEdit.getText().toString();
        // Emoticons in the text are turned into their formatted ids before trimming, the same as
        // in SecretPublishTask.
        surveyParams.setContent(EmoticonHelper.toFormattedIds(content).trim());
        surveyParams.setfText(survey1Edit.getText().toString());
        surveyParams.setsText(survey2Edit.getText().toString());
        if (guidance != null) {
            surveyParams.setGuidanceId(guidance.getId());
        }
        if (!AppUtils.isNullOrEmpty(tags)) {
            surveyParams.setLabels(tags);
        }

        // The anonymous flag is sent as the string "false" for a named user and "true" otherwise.
        surveyParams.setAnonymous(this.senderRole == SenderRole.NAMED_USER ? "false" : "true");

        BDLocation location = null;
        // Coordinates are used only after the permission prompt has been shown, when a location
        // exists and the location box is checked.
        if (PrePermissionHelper.isLocationPromptShown()) {
            location = locationHelper.getLocation();
        }

        if (location != null && locationCheck.isChecked()) {
            surveyParams.setLon(location.getLongitude());
            surveyParams.setLat(location.getLatitude());
            surveyParams.setCoordtype(locationHelper.getCoordType());
        }

        if (bibi != null) {
            surveyParams.setBibiId(bibi.getId());
        }

        // A selected circle named as the friends label gives no circleId; the launch circle's id
        // is used instead.
        if (selectedCircle != null && !selectedCircle.getCircleName().equals(getString(R.string.label_friends))) {
            surveyParams.setCircleId(selectedCircle.getId());
        } else if (circle != null) {
            surveyParams.setCircleId(circle.getId());
        }

        // bid is "1" when the double layout has no pictures or when both option pictures are set,
        // and "" otherwise: double with only the first picture gives "", and single with only a
        // background gives "".
        if (doubleSurvey && TextUtils.isEmpty(surveyParams.getFpic()) && TextUtils.isEmpty(surveyParams.getSpic())
                || (!TextUtils.isEmpty(surveyParams.getFpic()) && !TextUtils.isEmpty(surveyParams.getSpic()))) {
            surveyParams.setBid("1");
        } else {
            surveyParams.setBid("");
        }

        // strangerEnabled is sent as the opposite of the checkbox, the same as in buildRequest.
        surveyParams.setStrangerEnabled(!strangerCheck.isChecked());

        surveyParams.setLocation(locationCheck.isChecked());

        surveyParams.setDoubleSurvey(doubleSurvey);
        if (surveyPublisher == null) {
            surveyPublisher = new SurveyCreateTask(this);
        }

        return surveyPublisher;
    }

    private SecretPublishTask getSecretTask() {
        if (secretTask == null) {
            secretTask = new SecretPublishTask(this);
        }

        return secretTask;
    }

    /**
     * ProgressDialogTask runs call(), and so buildRequest, then reports through onDataReceived,
     * onOwnException or onClientError; start sets the content before execute.
     */
    private class SecretPublishTask extends ProgressDialogTask {

        private String content;

        protected SecretPublishTask(Activity activity) {
            super(activity);
        }

        @Override
        public Object call() throws JSONException {
            return buildRequest();
        }

        /**
         * Builds the form and posts it to secret/create. With no pictures it is a plain post with
         * bid "1"; with one picture it is a multipart post with that file; with several, each
         * picture is first uploaded to upload/image unless its id is cached, and the ids go as
         * imagesId[].
         */
        public JsonNode buildRequest() throws JSONException {
            BDLocation location = null;
            if (PrePermissionHelper.isLocationPromptShown()) {
                location = locationHelper.getLocation();
            }

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("content", EmoticonHelper.toFormattedIds(content).trim());

            params.put("strangerEnabled", !strangerCheck.isChecked());
            // The FeedType enum value itself is put in the form, not a string.
            params.put("type", feedType);

            if (selectedCircle != null && !selectedCircle.getCircleName().equals(getString(R.string.label_friends))) {
                params.put("circleId", selectedCircle.getId());
            } else if (circle != null) {
                params.put("circleId", circle.getId());
            }

            if (guidance != null) {
                params.put("guidanceId", guidance.getId());
            }

            if (!AppUtils.isNullOrEmpty(tags)) {
                params.put("labels[]", tags);
            }

            if (bibi != null) {
                params.put("bibiId", bibi.getId());
            }

            // Anonymous is true for every role except the named user.
            params.put("anonymous", senderRole != SenderRole.NAMED_USER);

            if (location != null && locationCheck.isChecked()) {
                params.put("lon", location.getLongitude());
                params.put("lat", location.getLatitude());
                params.put("coordtype", locationHelper.getCoordType());
            }

            JsonNode jsonNode = null;
            final List<String> imgs = imageBox.getImgs();
            if (imgs != null && imgs.size() != 0) {
                int sizeVal = imgs.size();
                if (imageBox.getImgs() == null)
                    return jsonNode;
                if (sizeVal == 1) {
                    File file = new File(imageBox.getImgs().get(0));
                    params.put("file", file);
                    jsonNode = httpHelper.multipartPost("secret/create", params, file);
                } else if (sizeVal > 1) {
                    List<String> ids = new ArrayList<>();
                    for(String path: imageBox.getImgs()) {
                        // A cached id is used only when the path is cached with a non-empty id and
                        // the file still exists; otherwise the picture is uploaded again.
                        if (imageIdCache.size() > 0 && imageIdCache.containsKey(path) && !TextUtils.isEmpty(imageIdCache.get(path)) && new File(path).exists()) {
                                ids.add(imageIdCache.get(path));
                        } else {
                            Map<String, Object> param = new HashMap<>();
                            File file = new File(path);
                            param.put("file", file);
                            JsonNode node = httpHelper.multipartPost("upload/image", param, file);
                            String data = node.toString();
                            // Expects the upload reply to hold data.imgId; optString gives "" when
                            // it is missing, and such an empty id is cached but fails the check
                            // above, so that picture is uploaded again next time.
                            JSONObject result = new JSONObject(data);
                            JSONObject json = result.getJSONObject("data");
                            String imgId = json.optString("imgId");
                            ids.add(imgId);
                            imageIdCache.put(path, imgId);
                        }
                    }
                    if (ids.size() > 0) params.put("imagesId[]", ids);
                    jsonNode = httpHelper.multipartPost("secret/create", params);
                }
            } else {
                params.put("bid", "1");
                jsonNode = httpHelper.post("secret/create", params);
            }
            return jsonNode;
        }

        /**
         * A null reply shows a failure toast; any other reply goes to the shared success path.
         */
        @Override
        protected void onDataReceived(JsonNode node, JsonNode extra) {
            if (node == null) {
                contextToast.showToast(R.string.toast_image_filter_failed, Toast.LENGTH_SHORT);
            } else {
                onSurveyCreated(node);
            }
        }

        @Override
        protected void onOwnException(Exception exception) {
            contextToast.showToast(R.string.toast_publish_secret_failed, Toast.LENGTH_SHORT);
        }

        /**
         * The three organization-related error codes open the organization setting dialog with the
         * server's message; every other client error uses the default handling.
         */
        @Override
        protected void onClientError(int statusCode, int errCode, String errMessage) {
            if (errCode == MobileErrorCode.ORGANIZATION_VALIDATION_NEEDED.getCode()
                    || errCode == MobileErrorCode.SECRET_NEED_SET_ORGANIZATION_BY_ORGANIZATION.getCode()
                    || errCode == MobileErrorCode.SECRET_NEED_SET_ORGANIZATION_BY_CATEGORY.getCode()) {
                CircleDialogHelper.showOrgSettingDialog(PublishSecretActivity.this, errMessage);
            } else {
                super.onClientError(statusCode, errCode, errMessage);
            }
        }

        /**
         * Sets the text to send and runs the task; the keyboard is hidden before this is called.
         */
        public void start(String content) {
            this.content = content;
            execute();
        }
    }

    /**
     * Looks up the local feed module for the type and key and refreshes it with the new post.
     */
    private void insertFeed(FeedType feedType, String crowdId, Secret secret) {
        FeedModule module = appFacade.getFeedModuleStorage().getFeedModule(feedType, crowdId);
        Feed feed = FeedParser.parseSecret(module, secret);
        appFacade.getFeedStorage().updateFeedsByFeedEvent(module, Arrays.asList(feed), FeedEvent.REFRESH);
    }

    /**
     * Choosing the owner entry switches to anonymous posting, with an empty title and the default
     * avatar.
     */
    @Override
    public boolean onOwnerClicked(String value) {
        setTitle("");
        switchSenderRole(SenderRole.ANONYMOUS_USER);
        loadAvatar(AvatarUtils.getDefaultAvatarUrl());
        return true;
    }

    /**
     * Accepts the choice without changing the role, title or avatar.
     */
    @Override
    public boolean onAnonymousClicked(String value) {

        return true;
    }

    /**
     * Without a named user the profile setup screen opens and false is returned; otherwise the
     * role, title and avatar switch to that user.
     */
    @Override
    public boolean onNamedUserClicked(NamedUser user) {
        if (user == null) {
            startActivity(new Intent(this, SetUserInfoActivity.class));
            return false;
        }
        switchSenderRole(SenderRole.NAMED_USER);
        setTitle(user.getName());
        loadAvatar(user.getAvatar());
        return true;
    }

    /**
     * Updates the role field, the switcher's display and the stored current role; it is only
     * reached from switcher callbacks, so the switcher exists.
     */
    private void switchSenderRole(SenderRole role) {
        this.senderRole = role;
        senderRoleSwitcher.setSenderRole(this.senderRole);
        userService.saveCurrentSenderRole(senderRole);
    }

    /**
     * Camera and album are gated by the same picture count.
     */
    @Override
    protected boolean isCameraAllowed() {
        return checkImageCount();
    }

    @Override
    protected boolean isAlbumAllowed() {
        return checkImageCount();
    }

    /**
     * Refuses with a toast when the box already holds 9 or more pictures, so at 8 one more can
     * still be started.
     */
    private boolean checkImageCount() {
        if (imageBox.getImgs().size() >= 9) {
            Toast.makeText(this, getString(R.string.too_more_pic), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Secret mode opens the multi-picker with the current pictures, and resetImages makes the
     * returned list replace the box; poll mode opens the single picker for the tapped slot.
     */
    @Override
    public void clickOnAlbum(View v) {
        /// 启动图片选择器
        if (secretMode) {
            if (!isAlbumAllowed()) {
                return;
            }
            resetImages = true;
            getCaptureImageHelper().pickImage(imageBox.getImgs(), 0);
        } else {
            resetImages = false;
            getCaptureImageHelper().pickImageSingle();
        }
    }

    /**
     * A camera picture is added to the box rather than replacing it.
     */
    @Override
    public void clickOnCamera(View v) {
        /// 启动相机
        resetImages = false;
        getCaptureImageHelper().startCamera();
    }

    /**
     * 最近圈子的返回事件
     */
    public void onEvent(final RespEventCircleRecent event) {

        // Ignored when the reply has no circles or the list already has entries, so a list already
        // built is kept.
        RecentCircles recentCircles = event.getRecentCircles();
        if (recentCircles == null || recentCircles.getRecentCircles() == null
                || recentCircles.getRecentCircles().size() == 0 || circleDropList.getCircleItemList().size() > 0) {
            return;
        }
        ArrayList<MobileCircle> recentMobileCircles = recentCircles.getRecentCircles();

        List<CircleListItem> circleList = new ArrayList<CircleListItem>();
        ArrayList<Circle> recentCircleList = new ArrayList<Circle>();
        // Each server circle is converted once and used both for the list item and for the copy
        // saved to the profile.
        for (MobileCircle mCircle : recentMobileCircles) {
            Circle tempCircle = Circle.parseCircle(mCircle);
            circleList.add(new CircleListItem(tempCircle, CircleListItem.CircleItemStatus.NORMAL));
            recentCircleList.add(tempCircle);
        }
        circleDropList.setCircleItemList(circleList);
        circleDropList.removeAllViews();
        circleDropList.addSection(null, circleList, true);
        // 最近圈子存UserProfile
        userService.getUserSettings().getProfile().setRecentCircles(recentCircleList);
    }


    /**
     * Unregisters from the bus before teardown so no event reaches the destroyed screen.
     */
    @Override
    protected void onDestroy() {
        EventBusHelper.unregister(this);
        if (senderRoleSwitcher != null) {
            senderRoleSwitcher.release();
        }
        super.onDestroy();
    }

    /**
     * Records mask state 0 for the double layout and 1 for the single layout, then hides the mask.
     */
    private void saveMaskShown() {
        //保存提示的信息
        if (doubleSurvey) {
            appFacade.getCommonStorage().setMaskSurveyShown(0);
        } else {
            appFacade.getCommonStorage().setMaskSurveyShown(1);
        }
        maskLayout.setVisibility(View.GONE);
    }


    /**
     * Holds the tip layout's views; it is stored as the tip view's tag and read back in
     * showLikeGuidance.
     */
    class GuidanceViewHolder {
        private View container;
        private TextView contentText;
        private ViewGroup indicator;
        private FrameLayout indicatorContent;
        private View indicatorIcon;

        public GuidanceViewHolder(View container) {
            this.container = container.findViewById(R.id.container);
            contentText = (TextView) container.findViewById(R.id.content);
            indicator = (ViewGroup) container.findViewById(R.id.indicator);
            indicatorContent = (FrameLayout) container.findViewById(R.id.indicator_content);
            indicatorIcon = container.findViewById(R.id.indicator_icon);
        }

        /**
         * Replaces the indicator content with the given icon, sets the text, and places the
         * indicator at xStandard via its left margin; the icon's top and bottom margins come from
         * the arguments.
         */
        public void showIndicator(int stringResId, View view, int xStandard, int topMargin,
                                  int bottomMargin) {
            indicatorContent.removeAllViews();
            contentText.setText(stringResId);
            indicatorContent.addView(view);
            ((RelativeLayout.LayoutParams) indicator.getLayoutParams()).leftMargin = xStandard;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) indicatorIcon
                    .getLayoutParams();
            params.topMargin = topMargin;
            params.bottomMargin = bottomMargin;
        }
    }

}
