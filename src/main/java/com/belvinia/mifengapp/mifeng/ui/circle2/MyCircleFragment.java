/*
 * Shows either the circles the user has joined or the ones they follow, chosen by the MyCircleType
 * argument. refreshCircles builds the list from the stored user profile. It runs after a privilege
 * check and whenever one of several preference keys changes. Tapping a row opens that circle's
 * feed. The adapter's action button toggles membership through a task for joined circles, or sends
 * subscribe and unsubscribe requests for followed ones. Subscribe results come back as event-bus
 * events; each toggle flips the circle's state in the list and, for follows, in the profile's
 * subscribed list.
 */
package com.belvinia.mifengapp.mifeng.ui.circle2;

import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.entities.circle.Circle;
import com.belvinia.mifengapp.mifeng.models.entities.circle.MyCircleType;
import com.belvinia.mifengapp.mifeng.models.entities.profile.UserPrivilege;
import com.belvinia.mifengapp.mifeng.models.entities.profile.UserProfile;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedType;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventSubscribeCircle;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventUnSubscribeCircle;
import com.belvinia.mifengapp.mifeng.services2.CircleApiClient;
import com.belvinia.mifengapp.mifeng.services2.HandlerRegistry;
import com.belvinia.mifengapp.mifeng.tasks.CircleCategoryTask;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.secret.CircleFeedsActivity;
import com.belvinia.mifengapp.mifeng.ui.apdaters.circle.CircleListAdapter2;
import com.belvinia.mifengapp.mifeng.ui.fragments.BaseFragment;
import com.belvinia.mifengapp.mifeng.ui.widgets.EmptyView;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.mifeng.utils.EventBusHelper;
import com.belvinia.mifengapp.mifeng.utils.UserSettingsHelper;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 已加入的圈子 和 已关注的圈子列表
 */

public class MyCircleFragment extends BaseFragment implements RespEventSubscribeCircle.Listener,
        RespEventUnSubscribeCircle.Listener {

    private static final Logger logger = LoggerFactory.getLogger(MyCircleFragment.class);

    private MyCircleType circleType; // 圈子类型
    private CircleApiClient circleManager;
    private SharedPreferences.OnSharedPreferenceChangeListener prefsListener;

    private View rootView;
    private ListView listView;
    private CircleListAdapter2 adapter;
    private EmptyView emptyView;
    /**
     * Backing list for the rows; list clicks and toggles look circles up here by position or by
     * equality.
     */
    private List<Circle> circles = new ArrayList<Circle>();

    public static MyCircleFragment newInstance(MyCircleType type) {
        MyCircleFragment fragment = new MyCircleFragment();
        Bundle args = new Bundle();
        args.putSerializable("circleType", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            circleType = (MyCircleType) getArguments().getSerializable("circleType");
        }
        circleManager = HandlerRegistry.getInstance().getCircleApiClient();
        EventBusHelper.register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is inflated once and reused when the view is recreated, so the lookups
        // below rebind to the same widgets.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_my_circle, container, false);
        }
        listView = (ListView) rootView.findViewById(R.id.list);
        listView.setDivider(null);
        emptyView = (EmptyView) rootView.findViewById(R.id.empty_view);
        // Any listener from an earlier view is dropped before a new one is made, so at most one is
        // registered; the new one is registered in onActivityCreated.
        if (prefsListener != null) {
            AppFacade.instance().getPreferencesHelper().unregisterOnSharedPreferenceChangeListener(prefsListener);
        }
        prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                // Only these four keys trigger a rebuild; changes to any other key are ignored.
                if ("user_settings".equals(key)
                        || "organization_splits".equals(key)
                        || "organizationValidationNeeded".equals(key)
                        || "first_organization_need_validation_reddot".equals(key)
                        ) {
                    refreshCircles();
                }
            }
        };

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row positions index the circles list directly.
                Circle circle = circles.get(position);
                // The friends entry is a pseudo-circle whose id is the FRIEND feed type name. It
                // opens the friend feed with no circle, while every other row opens the circle
                // feed for that circle.
                boolean isFriend = circle.getId().equals(FeedType.FRIEND.name());
                CircleFeedsActivity.start(getActivity(), isFriend ? FeedType.FRIEND
                        : FeedType.CIRCLE, isFriend ? null : circle);
            }
        });

        adapter = new CircleListAdapter2(getActivity());
        adapter.updateCircles(circles, circleType);
        // Joined lists toggle membership through a task. Followed lists send subscribe or
        // unsubscribe based on the current follow flag, and the outcome arrives later in onEvent.
        adapter.setActionListener(new OnCircleClickListener() {
            @Override
            public void onCircleClick(Circle circle) {
                if (circleType == MyCircleType.JOINCIRCLE) {
                    toggleMembership(circle);
                } else if (circleType == MyCircleType.FOLLOWCIRCLE) {
                    if (circle.isJoninOrFollow()) {
                        circleManager.unsubscribeCircle((BaseMimiActivity) getActivity(), circle.getId());
                    } else {
                        circleManager.subscribeCircle((BaseMimiActivity) getActivity(), circle.getId());
                    }
                }
            }
        });
        listView.setAdapter(adapter);

        // The first fill happens only once the privilege check calls back, so the list stays empty
        // until then.
        UserSettingsHelper.getInstance().checkPrivilege(getActivity(),
                new UserSettingsHelper.PrivilegeCallback() {
                    @Override
                    public void onResult(UserProfile userProfile, UserPrivilege privilege) {
                        refreshCircles();
                    }
                }
                , true);

        return rootView;
    }

    // 更新状态
    private void updateEmptyState() {
        // The joined-list tip is the default; only the followed list also hides the list and shows
        // the empty view here.
        int tipRes = R.string.no_attention_circle;
        if (circleType == MyCircleType.FOLLOWCIRCLE) {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            tipRes = R.string.mycircle_not_data;
        }
        emptyView.setEmptyIcon(R.drawable.kongzhuangtai_guanzhu);
        emptyView.setEmptyTitle(getString(tipRes));

    }


    public void refreshCircles() {
        // Clears the adapter's rows before the list below is appended to.
        adapter.clearCircles();
        if (circleType == MyCircleType.JOINCIRCLE) {
            // The order is fixed: the friends entry first, then the user's organisation if there
            // is one, then the other joined circles.
            Circle friendCircle = new Circle(FeedType.FRIEND.name(), "朋友圈");
            // The friends entry shows the friend count as its join count.
            friendCircle.setJoinCount(userService.getUserSettings().getProfile().getNumFriends());
            circles.add(friendCircle);

            if (userService.getMyOrganizationV2() != null) {
                if (userService.getUserSettings().getProfile().isOrganizationValidated()) {
                    @SuppressWarnings("deprecation")
                    Drawable drawable = getResources().getDrawable(R.drawable.ico_zuzhi_shiming);
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    // The span range skips the name plus the full-width parenthesis and three
                    // characters, landing on the "[vip]" marker; for a name of length 2 it covers
                    // indices 6 to 11.
                    String orgNameRz = userService.getMyOrganizationV2().getName() + "（已认证[vip]）";
                    SpannableString spanOrgNameRz = new SpannableString(orgNameRz);
                    spanOrgNameRz.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE),
                            userService.getMyOrganizationV2().getName().length() + 4,
                            userService.getMyOrganizationV2().getName().length() + 4 + "[vip]".length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                circles.add(userService.getMyOrganizationV2());
            }

            List<Circle> myJoinedCircles = userService.getUserSettings().getProfile().getJoinedCircles();
            if (!AppUtils.isNullOrEmpty(myJoinedCircles)) {  //其它圈子
                for (Circle c : myJoinedCircles) {
                    circles.add(c);
                }
            }

        } else if (circleType == MyCircleType.FOLLOWCIRCLE) {
            // Each link of the profile chain is checked, so a missing profile or subscribed list
            // adds nothing.
            if (userService != null && userService.getUserSettings() != null && userService.getUserSettings().getProfile() != null && userService.getUserSettings().getProfile().getSubscribedCircles() != null)
                circles.addAll(userService.getUserSettings().getProfile().getSubscribedCircles());
        }
        if (circles != null && circles.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            updateEmptyState();
        }
        adapter.updateCircles(circles, circleType);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered here, after onCreateView has built prefsListener, and unregistered in
        // onDestroy.
        AppFacade.instance().getPreferencesHelper().registerOnSharedPreferenceChangeListener(prefsListener);
    }

    @Override
    public boolean getUserVisibleHint() {
        return super.getUserVisibleHint();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the user settings every time the fragment pauses, including profile lists changed
        // by toggles.
        userService.persistentUserSettings();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppFacade.instance().getPreferencesHelper().unregisterOnSharedPreferenceChangeListener(prefsListener);
        EventBusHelper.unregister(this);
    }

    /**
     * 加入或退出圈子
     */
    private void toggleMembership(final Circle circle) {
        if (circle == null) {
            logger.error("circle is null!");
        } else {
            // The task's callback runs later, so it keeps the circle in target and decides from
            // the flag as it was before the flip.
            CircleCategoryTask task = new CircleCategoryTask(getActivity()) {
                final Circle target = circle;

                @Override
                protected void onDataReceived(JsonNode data, JsonNode extraData) {
                    List<Circle> joinedCircles = UserSettingsHelper.getInstance().getProfile().getJoinedCircles();
                    if (joinedCircles == null) {
                        joinedCircles = new ArrayList<Circle>();
                    }

                    // The flag still holds the old state here; updateCircleItem flips it
                    // afterwards.
                    if (target.isJoninOrFollow()) {
                        joinedCircles.remove(target);
                    } else {
                        joinedCircles.add(target);
                    }

                    updateCircleItem(target);
                }
            };

            // Sends the wanted new state, which is the opposite of the current flag: a joined
            // circle sends false, an unjoined one sends true.
            task.submit(circle.getId(), !circle.isJoninOrFollow());
        }
    }


    /**
     * Flips the circle's join-or-follow flag, puts the circle back at its own index found by
     * equals, and redraws the list through the adapter.
     */
    private void updateCircleItem(Circle circle) {
        // update view
        circle.setJoninOrFollow(!circle.isJoninOrFollow());
        int index = circles.indexOf(circle);
        circles.remove(index);
        circles.add(index, circle);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onEvent(RespEventSubscribeCircle response) {
        // On success the matching row is flipped; a failure only shows a toast and leaves the row
        // unchanged.
        if (response.isSuc()) {
            // 关注成功
            toggleCircleById(response.getCircleId());
        } else {

            showToast("关注失败，请稍后再试");
        }

    }

    @Override
    public void onEvent(RespEventUnSubscribeCircle response) {
        // Uses the same flip as a subscribe success, since the toggle reads the current flag
        // rather than the event type.
        if (response.isSuc()) {
            // 取消关注
            toggleCircleById(response.getCircleId());

        } else {
            showToast("取消关注失败，请稍后再试");

        }
    }

    /**
     * 更新指定圈子的关注状态
     */
    private Circle toggleCircleById(String circleId) {
        // Walks the list for the first circle whose id equals circleId, flips it, syncs the
        // profile, then stops.
        Circle circle = null;
        for (int i = 0; i < circles.size(); i++) {
            circle = circles.get(i);
            if (circle.getId().equals(circleId)) {
                updateCircleItem(circle);
                // User.profile中的已关注圈子也要同步更新
                syncSubscribedCircles(circle);

                break;
            }
        }
        return circle;
    }

    private void syncSubscribedCircles(Circle circle) {
        // Runs after the flip, so the flag already holds the new state; the contains check keeps a
        // circle from being added twice.
        List<Circle> subscribedCircles = userService.getUserSettings().getProfile().getSubscribedCircles();
        if (circle.isJoninOrFollow()) {
            if (!subscribedCircles.contains(circle)) {
                subscribedCircles.add(circle);
            }
        } else {
            subscribedCircles.remove(circle);
        }

    }

    private void showToast(String toast) {
        Toast.makeText(getActivity(), toast, Toast.LENGTH_LONG).show();
    }

    /**
     * Callback for the adapter's per-row action, set in onCreateView.
     */
    public interface OnCircleClickListener {
        void onCircleClick(Circle circle);
    }


}
