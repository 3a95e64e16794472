/*
 * Shows users near the device's current location, filtered by gender, and lets the user open a
 * chat with one of them or edit their own intro. A load starts in onCreate or from a filter menu
 * item and goes through requestNearbyUsers. That method shows a location permission dialog, asks
 * the shared LocationHelper for a fix, then hands the gender and location to the lazily created
 * LoadNearbyUsersTask. Its response fills the adapter and sets the title. It also caches the login
 * user in private preferences under "nearby_login_user", which onActivityResult reads back after
 * the intro editor returns. The block-message item posts discoverable=false and closes the screen
 * on success.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.lab;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.fasterxml.jackson.databind.JsonNode;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.app.MainApplication;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.entities.NearbyUser;
import com.belvinia.mifengapp.mifeng.models.entities.chat.NearbySingleChat;
import com.belvinia.mifengapp.mifeng.models.entities.circle.GenderType;
import com.belvinia.mifengapp.mifeng.models.helpers.LocationHelper;
import com.belvinia.mifengapp.mifeng.network.domain.NearbyUsersResp;
import com.belvinia.mifengapp.mifeng.tasks.ProgressDialogTask;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.SingleChatActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.webview.WebViewActivity;
import com.belvinia.mifengapp.mifeng.ui.PrePermissionDialog;
import com.belvinia.mifengapp.mifeng.ui.PrePermissionHelper;
import com.belvinia.mifengapp.mifeng.ui.apdaters.NearbyUserAdapter;
import com.belvinia.mifengapp.mifeng.ui.widgets.TextSizedAlertDialogBuilder;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class NearbyUserListActivity extends BaseMimiActivity {

    /**
     * Opens the screen for a result with request code 27. The caller only gets RESULT_OK once a
     * load has reached showUsers; otherwise it gets the platform default.
     */
    public static void start(Activity context) {
        Intent i = new Intent(context, NearbyUserListActivity.class);
        context.startActivityForResult(i, 27);
    }

    /**
     * Taken from the AppFacade singleton in onCreate, so it is set before any permission callback
     * can use it.
     */
    private LocationHelper locationHelper;

    /**
     * Each task is created once by its getter and reused for every request, so each load
     * overwrites the task's gender and location fields before execute runs.
     */
    private LoadNearbyUsersTask nearbyUsersTask;
    private SetDiscoverableTask discoverableTask;

    private NearbyUserAdapter adapter;
    private ListView userList;
    private ImageView avatar;
    private View introContainer;
    private TextView introText;
    private TextView actionBarToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby_user_list);
        findViews();
        adapter = new NearbyUserAdapter(this);
        // findViews must run before this line because it is what looks up userList.
        userList.setAdapter(adapter);
        locationHelper = AppFacade.instance().getLocationHelper();
        // The first load asks for every gender; showUsers maps UNKNOW to the "all" title.
        requestNearbyUsers(GenderType.UNKNOW);
    }

    private void findViews() {
        userList = (ListView) findViewById(R.id.list);
        avatar = (ImageView) findViewById(R.id.avatar);
        introContainer = findViewById(R.id.intro_container);
        introText = (TextView) findViewById(R.id.intro);
        actionBarToast = (TextView) findViewById(R.id.action_bar_toast);
    }

    /**
     * The permission dialog comes first on every call, including filter changes from the menu.
     * Skipping it closes the screen. Once permission is granted, a location fix starts the load. A
     * lost fix shows a dialog instead: confirm opens the "location" web page, and cancel closes
     * the screen. The type is final so the nested callbacks can capture it.
     */
    private void requestNearbyUsers(final GenderType type) {
        PrePermissionHelper.showLocationPermissionDialog(this, displayMetrics, eventBus, new PrePermissionDialog.Callback() {
            @Override
            public void onGranted() {
                locationHelper.requestLocation(new LocationHelper.OnReceiveLocation() {
                    @Override
                    public void onReceiveLocation(BDLocation location) {
                        getNearbyUsersTask().load(type, location);
                    }

                    @Override
                    public void onLostLocation() {
                        TextSizedAlertDialogBuilder dialog = new TextSizedAlertDialogBuilder(NearbyUserListActivity.this, displayMetrics, eventBus);
                        dialog.setMessage(R.string.dialog_message_get_location_failed);
                        dialog.setPositiveButton(R.string.dialog_button_get_location_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                WebViewActivity.startForResult(NearbyUserListActivity.this, "location");
                            }
                        });
                        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                        dialog.show();
                    }
                });
            }

            @Override
            public void onSkipped() {
                finish();
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.nearby_user_list_actions, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void finishOnBack() {
        onBackPressed();
    }

    /**
     * The three filter items each rerun the full permission, location and load flow with their
     * gender. Block-message asks the server to hide this user. Handled items return true, and
     * anything else goes to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.action_female:
                requestNearbyUsers(GenderType.FEMALE);
                break;
            case R.id.action_male:
                requestNearbyUsers(GenderType.MALE);
                break;
            case R.id.action_all:
                requestNearbyUsers(GenderType.UNKNOW);
                break;
            case R.id.action_block_message:
                getDiscoverableTask().setDiscoverable(false);
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            // Returning from the intro editor: show the updated login user
            if (requestCode == 28) {
                // Reads back the login user that showUsers saved. The null default covers nothing
                // cached yet, and showLoginUser then leaves the header unchanged.
                NearbyUser user = preferencesHelper.getPrivate(NearbyUser.class, "nearby_login_user", null);
                showLoginUser(user);
            }
        }

    }

    /**
     * Expects the clicked view to carry its NearbyUser as its tag. The chat is marked as started
     * by the login user, not yet knock-accepted and discoverable before it opens.
     */
    public void clickOnNearbyUser(View view) {
        NearbyUser user = (NearbyUser) view.getTag();
        NearbySingleChat chat = new NearbySingleChat();
        chat.setNearbyConverser(user);
        chat.setStartedByLoginUser(true);
        chat.setKnockAccepted(false);
        chat.setNearbyDiscoverable(true);
        SingleChatActivity.start(this, chat, false);
    }

    public void clickOnLoginUser(View view) {
        NearbyUserIntroEditActivity.start(this);
    }

    /**
     * Does nothing for a null user. The intro is the prefix followed by the description; when
     * StringUtils.isEmpty holds for the description, only the prefix is shown.
     */
    private void showLoginUser(NearbyUser loginUser) {
        if (loginUser != null) {
            AppUtils.setVisibilityIfChanged(introContainer, View.VISIBLE);
            String prefix = getString(R.string.nearby_login_user_intro_prefix);
            String intro = prefix + (StringUtils.isEmpty(loginUser.getDescription()) ? "" : loginUser.getDescription());
            SpannableStringBuilder ssb = new SpannableStringBuilder(intro);
            int color = getResources().getColor(R.color.nearby_login_user_intro_prefix);
            // Only the prefix characters [0, prefix.length()) get the highlight color. For a
            // 6-character prefix followed by "hello", the 11-character text is colored at 0..5
            // only.
            ssb.setSpan(new ForegroundColorSpan(color), 0, prefix.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            introText.setText(ssb);
            // The avatar background comes from the gender code, mapped through
            // GenderType.valueOfGender to that type's icon.
            avatar.setBackgroundResource(GenderType.valueOfGender(loginUser.getGender()).genderIcon());
        }
    }

    /**
     * The login user is saved before anything else so a later return from the intro editor can
     * show it without reloading. The list then scrolls back to the top, and RESULT_OK tells the
     * caller that at least one load succeeded.
     */
    private void showUsers(GenderType queryType, List<NearbyUser> users, NearbyUser loginUser) {
        preferencesHelper.savePrivate(loginUser, "nearby_login_user");
        adapter.setUsers(users);
        // Only these three constants set a title; any other GenderType leaves the current title as
        // it was.
        switch (queryType) {
            case UNKNOW:
                setTitle(R.string.title_nearby_user_all);
                break;
            case FEMALE:
                setTitle(R.string.title_nearby_user_female_only);
                break;
            case MALE:
                setTitle(R.string.title_nearby_user_male_only);
                break;
        }
        userList.setSelection(0);
        showLoginUser(loginUser);
        setResult(RESULT_OK);
    }

    private LoadNearbyUsersTask getNearbyUsersTask() {
        if (nearbyUsersTask == null) {
            nearbyUsersTask = new LoadNearbyUsersTask(this);
        }
        return nearbyUsersTask;
    }

    private SetDiscoverableTask getDiscoverableTask() {
        if (discoverableTask == null) {
            discoverableTask = new SetDiscoverableTask(this);
        }
        return discoverableTask;
    }

    /**
     * Carries one load request. load stores the gender and location, and execute then runs call,
     * which does the GET. The response or failure comes back through the overridden callbacks.
     */
    private class LoadNearbyUsersTask extends ProgressDialogTask {
        private GenderType gender;
        private BDLocation location;

        protected LoadNearbyUsersTask(Activity activity) {
            super(activity);
        }

        @Override
        protected void onInterrupted(Exception e) {
            // A failed first load closes the screen because the list is still empty. A failed
            // refilter keeps the list that is already shown.
            if (AppUtils.isNullOrEmpty(adapter.getUsers())) {
                NearbyUserListActivity.this.finish();
            }
        }

        @Override
        protected void onDataReceived(JsonNode jsonNode, JsonNode bytes) throws com.qualeto.common.json.JacksonMapper.JsonParseException {
            // The node is turned back into a string so the app's Jackson mapper can bind it to
            // NearbyUsersResp.
            NearbyUsersResp resp = app.getJacksonMapper().fromJson(jsonNode.toString(), NearbyUsersResp.class);
            // When the server reports that it set this user discoverable, a notice slides down
            // under the action bar. It becomes VISIBLE only when the slide-in animation ends. The
            // timer for hiding it starts with that animation, so it slides back out 1500 ms after
            // the slide-in begins.
            if (resp.isDiscoverableSetted()) {
                // Slide the toast in under the action bar and hide it again after a delay
                actionBarToast.setText(R.string.action_bar_toast_message_enable_nearyby);
                Runnable hideToast = new Runnable() {
                    @Override
                    public void run() {
                        actionBarToast.setVisibility(View.INVISIBLE);
                        actionBarToast.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_to_top));
                    }
                };

                Animation show = AnimationUtils.loadAnimation(MainApplication.getInstance(), R.anim.slide_from_top);
                show.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        actionBarToast.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                actionBarToast.startAnimation(show);
                new Handler().postDelayed(hideToast, 1500L);
            }
            showUsers(gender, NearbyUser.parseNearbyUsers(resp.getUsers()), NearbyUser.parseNearbyUser(resp.getLoginUser()));
        }

        @Override
        protected void onOwnException(Exception e) {
            contextToast.showToast(R.string.toast_load_nearby_user_failed, Toast.LENGTH_SHORT);
        }

        @Override
        public Object call() {
            return fetchNearbyUsers();
        }

        public void load(GenderType gender, BDLocation location) {
            this.gender = gender;
            this.location = location;
            execute();
        }

        public JsonNode fetchNearbyUsers() {
            Map<String, Object> data = new HashMap<String, Object>();
            // The gender code is always sent. Longitude and latitude are added only when a
            // location fix was passed in, so a null location still queries, without coordinates.
            data.put("gender", gender.gender());
            if (location != null) {
                data.put("lon", location.getLongitude());
                data.put("lat", location.getLatitude());
            }
            return httpHelper.get("nearby/users", data);
        }
    }

    /**
     * Sends a discoverable flag to "nearby/user". Success closes the screen, and failure only
     * shows a toast, leaving the user on the list.
     */
    public class SetDiscoverableTask extends ProgressDialogTask {
        private boolean discoverable;

        public SetDiscoverableTask(Activity activity) {
            super(activity);
        }

        @Override
        protected void onDataReceived(JsonNode jsonNode, JsonNode bytes) {
            NearbyUserListActivity.this.finish();
        }

        @Override
        protected void onOwnException(Exception e) {
            contextToast.showToast(R.string.toast_operation_failed, Toast.LENGTH_SHORT);
        }

        @Override
        public Object call() {
            return postDiscoverable();
        }

        public void setDiscoverable(boolean discoverable) {
            this.discoverable = discoverable;
            execute();
        }

        public JsonNode postDiscoverable() {
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("discoverable", discoverable);
            return this.httpHelper.post("nearby/user", data);
        }
    }
}
