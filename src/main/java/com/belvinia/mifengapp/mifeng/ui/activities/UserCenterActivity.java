/*
 * Shows a user's profile page, either the signed-in user's own page or another user's card, with a
 * header, a three-tab pager, and, for other users, a bottom bar of friend, follow and chat
 * buttons. initViews decides from the intent which user is shown and sets cardType, where -1 means
 * the own profile. setupViewPager then picks the fragments from that decision. On every resume the
 * profile is fetched again, parsed into UserProfileResp or OtherUserInfo, and pushed to the header
 * views and to every fragment; honor ranks are loaded after it. Vertical flings collapse or expand
 * the header through setSlideState, which moves three views together and animates the description
 * height.
 */
package com.belvinia.mifengapp.mifeng.ui.activities;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fasterxml.jackson.databind.JsonNode;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.services2.FollowHandler;
import com.belvinia.mifengapp.mifeng.services2.FriendHandler;
import com.belvinia.mifengapp.mifeng.services2.HandlerRegistry;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.entities.Image;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ButtonStatusEnum;
import com.belvinia.mifengapp.mifeng.models.entities.friend.ApplicationStatus;
import com.belvinia.mifengapp.mifeng.models.entities.friend.CardInformation;
import com.belvinia.mifengapp.mifeng.models.entities.friend.OtherUserInfo;
import com.belvinia.mifengapp.mifeng.models.entities.friend.UserInformation;
import com.belvinia.mifengapp.mifeng.models.entities.profile.UserPrivilege;
import com.belvinia.mifengapp.mifeng.models.entities.profile.UserProfile;
import com.belvinia.mifengapp.mifeng.network.ApiRequest;
import com.belvinia.mifengapp.mifeng.network.HttpProcessor;
import com.belvinia.mifengapp.mifeng.network.JsonResponse;
import com.belvinia.mifengapp.mifeng.network.domain.UserProfileResp;
import com.belvinia.mifengapp.mifeng.tasks.ChangeBackgroundTask;
import com.belvinia.mifengapp.mifeng.tasks.ImageUploadTask;
import com.belvinia.mifengapp.mifeng.tasks.UserProfileTask;
import com.belvinia.mifengapp.mifeng.ui.apdaters.circle.CirclePagerAdapter;
import com.belvinia.mifengapp.mifeng.ui.circle.BaseProfileFragment;
import com.belvinia.mifengapp.mifeng.ui.circle.MineInfoFragment;
import com.belvinia.mifengapp.mifeng.ui.circle.UserBibiFragment;
import com.belvinia.mifengapp.mifeng.ui.circle.UserCircleFragment;
import com.belvinia.mifengapp.mifeng.ui.circle.UserInfoFragment;
import com.belvinia.mifengapp.mifeng.ui.activities.setting.SetUserAvatarActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.setting.SetUserInfoActivity;
import com.belvinia.mifengapp.mifeng.ui.guideview.BottomGuideView;
import com.belvinia.mifengapp.mifeng.ui.guideview.GuideView;
import com.belvinia.mifengapp.mifeng.ui.SelectionListener;
import com.belvinia.mifengapp.mifeng.ui.widgets.bibi.BibiHonorView;
import com.belvinia.mifengapp.mifeng.ui.widgets.tablayout.BaseTab;
import com.belvinia.mifengapp.mifeng.ui.widgets.tablayout.InfoTabItem;
import com.belvinia.mifengapp.mifeng.ui.widgets.tablayout.MFSmartTabLayout;
import com.belvinia.mifengapp.mifeng.ui.widgets.tablayout.MainTabItem;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.mifeng.utils.BitmapUtils;
import com.belvinia.mifengapp.mifeng.utils.DateUtils;
import com.belvinia.mifengapp.mifeng.utils.EventReporter;
import com.belvinia.mifengapp.mifeng.utils.ToastHelper;
import com.belvinia.mifengapp.mifeng.utils.UserSettingsHelper;
import com.belvinia.mifengapp.servermodels.MobileNamedUser;
import com.belvinia.mifengapp.servermodels.MobileOrganizationV2;
import com.belvinia.mifengapp.servermodels.MobileSecretUserExtend;
import com.qualeto.common.json.JacksonMapper.JsonParseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class UserCenterActivity extends SetUserAvatarActivity implements View.OnClickListener, SelectionListener {

	/**
	 * Sends the friend requests: accepting or ignoring an application when cardType is 0, and the
	 * friend check for any other user.
	 */
	private FriendHandler friendOperator;

	private LinearLayout contentLayout;
	private LinearLayout bottomLayout;
	/**
	 * Set only by onSelectedChanged and read in onFling, where a downward fling may expand the
	 * header only while this is true.
	 */
	public boolean canCollapse = false;

	/**
	 * Created lazily by the first dispatchTouchEvent call, so it exists for every touch after
	 * that.
	 */
	private GestureDetector gestureDetector;
	private ImageView backButton;
	private ImageView moreButton;

	private TextView followView;
	private TextView friendView;
	private TextView chatView;

	private ImageView backgroundView;
	private View userInfoView;
	private View tabContentView;
	private LinearLayout titleBar;
	private LinearLayout titleBarBack;
	private EditText nameView;
	private ImageView genderView;
	private TextView ageView;
	private TextView locationView;
	private ImageView avatarView;
	private TextView descriptionView;
	private TextView fansCountView;
	private TextView organizationView;
	private LinearLayout honorLayout;
	/**
	 * Read from the "secret" extra; when true, setupViewPager opens the pager on tab 1 instead of
	 * tab 0.
	 */
	private boolean secretMode;

	/**
	 * The shown user's id. It may come from the "uid" extra or from a deep link, and onResume
	 * replaces it with the own id when it is empty or matches the signed-in user.
	 */
	private String userId;
	/**
	 * -1 means the own profile and is also the default. 0 makes the friend and follow buttons
	 * accept or ignore an application. A "mifeng" deep link forces 1, which shows the friend and
	 * follow status from the server.
	 */
	private int cardType = -1;

	/**
	 * Measured header height in pixels, stored by adjustLayoutMargins. setSlideState collapses
	 * content by exactly this amount and scales the animation time by it.
	 */
	int userInfoHeight;

	/**
	 * The running slide animation, if any. setSlideState keeps it here so a later call can skip a
	 * duplicate target or cancel a conflicting one.
	 */
	SlideAnimator slideAnimator;

	/**
	 * Opens the own profile: with no "uid" extra, initViews sets cardType to -1.
	 */
	public static void launch(final Context context) {
		Intent intent = new Intent();
		intent.setClass(context, UserCenterActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Opens the own profile; when secret is true, the pager starts on its second tab.
	 */
	public static void launchSecret(final Context context, final boolean secret) {
		Intent intent = new Intent();
		intent.putExtra("secret", secret);
		intent.setClass(context, UserCenterActivity.class);
		context.startActivity(intent);
	}

	/**
	 * The cardType passed here is kept only if uid is non-empty and is not the signed-in user's
	 * id; otherwise initViews resets it to -1.
	 */
	public static void launchForUser(final Context context, String uid, int cardType) {
		Intent intent = new Intent();
		intent.setClass(context, UserCenterActivity.class);
		intent.putExtra("uid", uid);
		intent.putExtra("cardinfo_type", cardType);
		context.startActivity(intent);
	}

	private UserProfileTask profileLoader;
	private ViewPager viewPager;
	private FragmentManager fragmentManager;

	private CirclePagerAdapter pagerAdapter;
	/**
	 * Holds exactly three fragments in tab order: info (own or other), circle, bibi.
	 * onPageSelected, handleOtherResult and scheduleGuide reach them by index.
	 */
	private ArrayList<Fragment> fragments = new ArrayList<>();
	ArrayList<BaseTab> tabs = new ArrayList<>();

	/**
	 * Filled only when cardType is -1, from the profile JSON parsed in onResume.
	 */
	private UserProfileResp profileResp;
	/**
	 * Filled only when cardType is not -1, from OtherUserInfo. The button and click handlers test
	 * it for null before using it.
	 */
	private UserInformation userInformation;

	private MFSmartTabLayout tabLayout;

	private ChangeBackgroundTask.BackgroundCallback imageLoadCallback;

	/**
	 * Built once by getImageLoader and reused for every background change.
	 */
	private ChangeBackgroundTask imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initViews must run before setupViewPager, because the pager picks its fragments from the
		// cardType and userId that initViews derives from the intent.
		super.onCreate(savedInstanceState);
		EventReporter.reportV2Event(EventReporter.V2Event._ZhuYe_GerenZhuYe);
		setContentView(R.layout.activity_user_info);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		initViews();

		setupViewPager();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume, so the page reloads each time the user comes back to it. The
		// privilege callback supplies the signed-in profile, which decides between own mode and
		// other-user mode before anything is loaded.
		UserSettingsHelper.getInstance().checkPrivilege(this, new UserSettingsHelper.PrivilegeCallback() {
			@Override
			public void onResult(UserProfile profile, UserPrivilege privilege) {
				// A different user shows the action bar. An empty id or the own id switches to own
				// mode: userId becomes the own id and cardType -1, so the load below fetches the
				// own profile.
				if (!TextUtils.isEmpty(userId) && !userId.equalsIgnoreCase(profile.getUserId())) {
					// Show bottom bar.
					bottomLayout.setVisibility(View.VISIBLE);
				} else {
					bottomLayout.setVisibility(View.GONE);
					userId = profile.getUserId();
					cardType = -1;
				}
				// The third argument tells the task whether this is the own profile. The same
				// cardType test then chooses the class used to parse the result.
				profileLoader.loadProfile(new UserProfileTask.UserProfileCallback() {
					@Override
					public void onProfileLoaded(JsonNode profileJsonNode) {
						if (profileJsonNode != null) {
							try {
								// A parse failure is only printed. The honor ranks below are still
								// requested, because the rank request runs whether or not parsing
								// succeeded.
								if (cardType == -1) {
									profileResp =
											AppFacade.instance().getJacksonMapper().fromJson(profileJsonNode.toString(), UserProfileResp.class);
									bindProfile();
								} else {
									OtherUserInfo otherUserInfo =
											AppFacade.instance().getJacksonMapper().fromJson(profileJsonNode.toString(), OtherUserInfo.class);
									userInformation = otherUserInfo.getUserInformation();
									bindOtherUserInfo();
								}
							} catch (JsonParseException e) {
								e.printStackTrace();
							}

							// Each rank count is read as an int. A count of 0 or less adds no
							// badge; for example, counts 2, 0 and 1 give a first-place badge
							// reading "2枚" and a third-place badge reading "1枚".
							HandlerRegistry.getInstance().getBibiPresenter().loadUserRanks(UserCenterActivity.this, userId, new HttpProcessor.ResultCallback() {
								@Override
								public void onResult(ApiRequest request, JsonResponse response) {
									if (response.getJsonData() != null) {
										int kingCount = response.getJsonData().get("BIBI_KING").asInt();
										int second = response.getJsonData().get("BIBI_KING_SECOND").asInt();
										int third = response.getJsonData().get("BIBI_KING_THIRD").asInt();

										// Cleared first because this callback runs on every
										// resume; without it the badges from earlier loads would
										// stack up.
										honorLayout.removeAllViews();
										if (kingCount > 0) {
											BibiHonorView honorView = new BibiHonorView(UserCenterActivity.this);
											honorView.setFirstPlace().setText(kingCount + "枚");
											honorLayout.addView(honorView);
										}

										if (second > 0) {
											BibiHonorView honorView2 = new BibiHonorView(UserCenterActivity.this);
											honorView2.setSecondPlace().setText(second + "枚");
											honorLayout.addView(honorView2);
										}

										if (third > 0) {
											BibiHonorView honorView3 = new BibiHonorView(UserCenterActivity.this);
											honorView3.setThirdPlace().setText(third + "枚");
											honorLayout.addView(honorView3);
										}
									}
								}
							});
						}
					}

					@Override
					public void onProfileFailed() {
					}
				}, false, cardType == -1, userId);
			}
		}, true);
	}

	private void initViews() {
		getActionBar().hide();
		// Deep-link data overrides the extras: a "mifeng" scheme URI takes its uid query parameter
		// and sets cardType 1. The own-id check after it can still turn either source back into
		// -1.
		cardType = getIntent().getIntExtra("cardinfo_type", -1);
		userId = getIntent().getStringExtra("uid");
		secretMode = getIntent().getBooleanExtra("secret", false);
		profileService = HandlerRegistry.getInstance().getCircleApiClient();
		friendOperator = HandlerRegistry.getInstance().getFriendHandler();
		if ("mifeng".equals(getIntent().getScheme()) && getIntent().getData() != null) {
			userId = getIntent().getData().getQueryParameter("uid");
			cardType = 1;
		}
		// userService is inherited from the superclass chain. Opening your own id through
		// launchForUser or a deep link therefore still shows the editable own page.
		if (TextUtils.isEmpty(userId) || userId.equalsIgnoreCase(userService.getUserSettings().getProfile().getUserId())) {
			// Check mine
			cardType = -1;
		}

		backButton = (ImageView) findViewById(R.id.img_back);
		moreButton = (ImageView) findViewById(R.id.img_more);
		titleBar = (LinearLayout) findViewById(R.id.title_bar);
		titleBarBack = (LinearLayout) findViewById(R.id.title_bar_back);
		// Makes the title bar backdrop fully transparent from the start, so the header image shows
		// through. setHeaderState later fades the backdrop in or out as the header collapses or
		// expands.
		AlphaAnimation alphaAnimation = new AlphaAnimation(1F, 0F);
		titleBarBack.startAnimation(alphaAnimation);
		alphaAnimation.setFillAfter(true);
		alphaAnimation.setDuration(10);

		userInfoView = findViewById(R.id.layout_user_info);
		tabContentView = findViewById(R.id.tabContent);
		backgroundView = (ImageView) findViewById(R.id.imageView);
		contentLayout = (LinearLayout) findViewById(R.id.layout_content);
		followView = (TextView) findViewById(R.id.tv_follow);
		friendView = (TextView) findViewById(R.id.tv_friend);
		chatView = (TextView) findViewById(R.id.tv_chat);
		bottomLayout = (LinearLayout) findViewById(R.id.layout_bottom);
		nameView = (EditText) findViewById(R.id.tv_name);
		genderView = (ImageView) findViewById(R.id.img_sex);
		fansCountView = (TextView) findViewById(R.id.tv_fans);
		organizationView = (TextView) findViewById(R.id.tv_organization);
		locationView = (TextView) findViewById(R.id.tv_location);
		ageView = (TextView) findViewById(R.id.tv_age);
		descriptionView = (TextView) findViewById(R.id.tv_description);
		avatarView = (ImageView) findViewById(R.id.img_avatar);
		honorLayout = (LinearLayout) findViewById(R.id.honorLayout);

		backButton.setOnClickListener(this);
		moreButton.setOnClickListener(this);
		friendView.setOnClickListener(this);
		followView.setOnClickListener(this);
		chatView.setOnClickListener(this);
		bottomLayout.setOnClickListener(this);
		nameView.setOnClickListener(this);
		avatarView.setOnClickListener(this);
		backgroundView.setOnClickListener(this);

		// The loader must exist before onResume, which uses it on every resume.
		profileLoader = new UserProfileTask(this);
	}

	private void updateActionButtons() {
		// update button text
		if (cardType == 0) {
			friendView.setText(getString(R.string.action_success));
			followView.setText(getString(R.string.action_refues));
			followView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			friendView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		} else if (cardType == 1) {
			// Needs userInformation; bindOtherUserInfo is the only caller and calls this only
			// after it has checked that value is non-null.
			updateFriendButton(userInformation.getMobileApplyFriendStatus());
			updateFollowButton(userInformation.getMobileFollowButtonStatus() == ButtonStatusEnum.ENABLE);
		}
	}

	/**
	 * Three titles, matched by position to the three fragments built in setupViewPager. It returns
	 * a fresh list on each call.
	 */
	private ArrayList<String> getTabTitles() {
		ArrayList<String> tabTitles = new ArrayList<>();

		tabTitles.add("资料");
		tabTitles.add("秘密");
		tabTitles.add("哔哔");
		return tabTitles;
	}

	private void setupViewPager() {
		fragmentManager = getSupportFragmentManager();
		// Each fragment is reused by tag when the fragment manager already holds one, for example
		// after the activity is recreated. Otherwise a new one is made. The first tab depends on
		// whether this is the own profile.
		if (cardType == -1) {
			Fragment fragment = (BaseProfileFragment) fragmentManager.findFragmentByTag("mine_info_fragment");
			if (fragment == null) {
				fragment = MineInfoFragment.newInstance("", "");
			}
			fragments.add(fragment);
		} else {
			Fragment fragment = (BaseProfileFragment) fragmentManager.findFragmentByTag("user_info_fragment");
			if (fragment == null) {
				fragment = UserInfoFragment.newInstance("", "");
			}

			fragments.add(fragment);
		}

		Fragment fragment = (BaseProfileFragment) fragmentManager.findFragmentByTag("user_circle_fragment");
		if (fragment == null) {
			// The own profile passes an empty id to the circle fragment, while another user's page
			// passes that user's id.
			fragment = UserCircleFragment.newInstance((cardType == -1 ? "" : userId), "");
		}
		fragments.add(fragment);

		fragment = (BaseProfileFragment) fragmentManager.findFragmentByTag("user_bibi_fragment");
		if (fragment == null) {
			fragment = UserBibiFragment.newInstance(userId, "");
		}
		fragments.add(fragment);

		tabLayout = (MFSmartTabLayout) findViewById(R.id.viewpagertab);
		// One InfoTabItem per title, built in the same order as the fragments, so tab i controls
		// page i.
		for (int i = 0; i < getTabTitles().size(); i++) {
			String name = getTabTitles().get(i);
			InfoTabItem tabItem = new InfoTabItem(this, name, false, MainTabItem.MODE_BOLD);
			tabs.add(tabItem);
		}
		tabLayout.setTabs(tabs);

		viewPager = (ViewPager) findViewById(R.id.viewpager);
		pagerAdapter = new CirclePagerAdapter(fragmentManager, fragments, getTabTitles());
		viewPager.setAdapter(pagerAdapter);
		tabLayout.setViewPager(viewPager);

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Tabs 0 and 1 only report analytics events. Selecting tab 2 calls
				// onDataChanged(0, null) on the bibi fragment each time it becomes visible.
				if (position == 0) {
					EventReporter.reportV2Event(EventReporter.V2Event._Geren_ziliao);
				} else if (position == 1) {
					EventReporter.reportV2Event(EventReporter.V2Event._Geren_mimi);
				} else if (position == 2) {
					BaseProfileFragment fragment = (BaseProfileFragment) fragments.get(2);
					fragment.onDataChanged(0, null);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});


		if (secretMode) {
			viewPager.setCurrentItem(1);
		}
	}

	private void bindProfile() {
		if (profileResp != null) {
			// Every fragment gets the whole response under code 0; each BaseProfileFragment takes
			// the parts it needs.
			for (int i = 0; i < fragments.size(); i++) {
				((BaseProfileFragment) fragments.get(i)).onDataChanged(0, profileResp);
			}
			loadAvatar(profileResp.getProfile().getNamedUser());

			showName(profileResp.getProfile().getNamedUser(), true);

			fansCountView.setText(this.getString(R.string.user_info_organization,
					profileResp.getProfile().getUserFansCount()));

			// A validated organization gets the badge through setOrganizationName, while an
			// unvalidated one shows its plain name. No organization leaves the view unchanged.
			MobileOrganizationV2 organizationV2 = profileResp.getProfile().getOrganizationV2();
			if (organizationV2 != null) {
				if (profileResp.getProfile().isOrganizationValidated()) {
					setOrganizationName(organizationV2.getName());
				} else {
					organizationView.setText(organizationV2.getName());
				}
			}

			setAge(profileResp.getProfile().getBirthday());
			setGender(profileResp.getProfile().getGender() == null ? ""
					: profileResp.getProfile().getGender().name());

			MobileSecretUserExtend mobileSecretUserExtend = profileResp.getMobileSecretUserExtend();
			if (mobileSecretUserExtend != null) {
				setLocation(mobileSecretUserExtend.getProvince());
				loadBackground(mobileSecretUserExtend.getBackgroundImages());

				descriptionView.setVisibility(TextUtils.isEmpty(mobileSecretUserExtend.getIntroduction()) ? View.GONE :
						View.VISIBLE);
				// Records the description's measured height once, after the next layout. The
				// listener removes itself, and the negative sentinel stops a later bind from
				// replacing the first value. setSlideState needs this height before it animates
				// the description.
				descriptionView.getViewTreeObserver().addOnGlobalLayoutListener(
						new ViewTreeObserver.OnGlobalLayoutListener() {
							@Override
							public void onGlobalLayout() {
								descriptionView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
								if (descriptionFullHeight < 0) {
									descriptionFullHeight = descriptionView.getMeasuredHeight();
								}
							}
						});
				descriptionView.setText(mobileSecretUserExtend.getIntroduction());

				// Type 3 selects the guide for this own-profile case; bindOtherUserInfo uses type
				// 4.
				if (appFacade.getCommonStorage().isGuideAnonymousSecret()) {
					scheduleGuide(3);
				}
			}
		}
	}

	private void bindOtherUserInfo() {
		if (userInformation != null) {
			// Same flow as bindProfile, but for another user. Gender, location and age come from
			// the secret-user extension instead of the profile, and the action buttons are
			// refreshed.
			for (int i = 0; i < fragments.size(); i++) {
				((BaseProfileFragment) fragments.get(i)).onDataChanged(0, userInformation);
			}

			loadAvatar(userInformation.getMobileNamedUser());
			showName(userInformation.getMobileNamedUser(), false);

			fansCountView.setText(this.getString(R.string.user_info_organization, userInformation.getUserFansCount()));
			if (userInformation.isOrganizationValidated()) {
				setOrganizationName(userInformation.getCircleName());
			} else {
				organizationView.setText(userInformation.getCircleName());
			}

			updateActionButtons();

			MobileSecretUserExtend mobileSecretUserExtend = userInformation.getMobileSecretUserExtend();
			if (mobileSecretUserExtend != null) {
				loadBackground(mobileSecretUserExtend.getBackgroundImages());
				setGender(mobileSecretUserExtend.getGender());
				setLocation(mobileSecretUserExtend.getProvince());

				setAge(mobileSecretUserExtend.getBirthday());

				descriptionView.getViewTreeObserver().addOnGlobalLayoutListener(
						new ViewTreeObserver.OnGlobalLayoutListener() {
							@Override
							public void onGlobalLayout() {
								descriptionView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
								if (descriptionFullHeight < 0) {
									descriptionFullHeight = descriptionView.getMeasuredHeight();
								}
							}
						});
				descriptionView.setText(mobileSecretUserExtend.getIntroduction());

				if (appFacade.getCommonStorage().isGuideMineSecret()) {
					scheduleGuide(4);
				}
			}
		}
	}

	/**
	 * 加载背景图
	 */
	private void loadBackground(ArrayList<Image> backgroundUrls) {
		// Only the first image of the list is shown; a null or empty list, or an empty URL, leaves
		// the current background in place.
		if (backgroundUrls == null || backgroundUrls.size() == 0) {
			return;
		}
		String url = backgroundUrls.get(0).getUrl();
		if (!TextUtils.isEmpty(url)) {
			ImageLoader.getInstance().displayImage(url, backgroundView);
		}
	}

	private void loadAvatar(MobileNamedUser user) {
		if (user != null && !TextUtils.isEmpty(user.getAvatar())) {
			// The avatar is drawn rounded, with a corner value of 100dp converted to pixels using
			// the inherited displayMetrics.
			ImageLoader
					.getInstance()
					.displayImage(user.getAvatar(), avatarView, AppUtils.roundedDisplayOptions(
							AppUtils.dipToPxWithMetrics(displayMetrics, 100.0F)));
		}
	}

	/**
	 * 加载姓名
	 */
	private void showName(MobileNamedUser user, boolean isSelf) {
		// Only the own profile shows the trailing icon, which marks the name as tappable for
		// editing (onClick opens SetUserInfoActivity).
		if (isSelf) {
			nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ico_xg_ziliao, 0);
		} else {
			nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
		if (user != null && !TextUtils.isEmpty(user.getName())) {
			nameView.setText(user.getName());
		}
	}

	/**
	 * Only "MALE" and "FEMALE" choose an icon. Any other non-empty value keeps the view visible
	 * with its previous image, and an empty value hides the view.
	 */
	public void setGender(String gender) {
		if (!TextUtils.isEmpty(gender)) {
			genderView.setVisibility(View.VISIBLE);
			if (gender.equals("MALE")) {
				genderView.setImageResource(R.drawable.ico_wode_nan);
			} else if (gender.equals("FEMALE")) {
				genderView.setImageResource(R.drawable.ico_wode_nv);
			}
		} else {
			genderView.setVisibility(View.GONE);
		}
	}

	private void setLocation(String province) {
		// An empty province hides the view; a non-empty one only sets the text.
		if (TextUtils.isEmpty(province)) {
			locationView.setVisibility(View.GONE);
		} else {
			locationView.setText(province);
		}
	}

	public void setAge(String birthday) {
		if (TextUtils.isEmpty(birthday)) {
			ageView.setVisibility(View.GONE);
		} else {
			// The last two characters of birthday are dropped before parsing it as a long, so the
			// string must hold at least two trailing characters after a number, or parsing throws.
			// The first four characters of the formatted date are then read as the year.
			String year
					= DateUtils.timestampToDateString(Long.valueOf(birthday.substring(0, birthday.length() - 2)));
			if (year != null && year.length() > 4) {
				int yearInt = Integer.parseInt(year.substring(0, 4));
				if (yearInt > 10) {
					year = yearInt + "";
					// Keeps the tens digit of the year and appends 0 and "后". For example, year
					// 1994 gives substring(2, 3) = "9", which becomes "90后".
					String ageText = year.substring(year.length() - 2, year.length() - 1) + 0 + "后";
					if (ageText != null && !ageText.equals("0")) {
						ageView.setText(ageText);
						ageView.setVisibility(View.VISIBLE);
					} else {
						ageView.setText("");
						ageView.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	private void setOrganizationName(String name) {
		// Handle vip icon
		Drawable drawable = getResources().getDrawable(R.drawable.ico_zuzhi_shiming);
		// The badge is scaled to 65% of its natural size, with its left edge inset by 10 pixels.
		drawable.setBounds(10, 0, (int) (drawable.getIntrinsicWidth() * 0.65),
				(int) (drawable.getIntrinsicHeight() * 0.65));
		// Two spaces and the seven-character placeholder "  [vip]" follow the name, and the image
		// span covers exactly that placeholder. For example, name "Abc" gets the span from 3 to
		// 10. A null name gives empty text instead.
		SpannableString span = new SpannableString(name + "  [vip]");

		ImageSpan imgSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
		if (name != null) {
			span.setSpan(imgSpan, name.length(), name.length() + ("  [vip]").length(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		} else {
			span = new SpannableString("");
		}
		organizationView.setText(span);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.img_back:
				finish();
				break;
			case R.id.tv_friend:
				EventReporter.reportV2Event(EventReporter.V2Event._GeRenZhuYe_TianJiaHaoyou);
				if (userInformation != null) {
					// With cardType 0, the button accepts a pending application for userId. For
					// any other user it starts a friend check against the extension's user id,
					// which is skipped when the extension is missing.
					if (cardType == 0) {
						friendOperator.updateApplicationStatus(this, userId, ApplicationStatus.AGREE.toString(),
								new HttpProcessor.ResultCallback() {
									@Override
									public void onResult(ApiRequest request, JsonResponse response) {
										// handleFriendResult runs here only when the response body
										// is empty, while handleStatusResponse runs on every
										// successful response.
										if (response.isSuccess()) {
											if (TextUtils.isEmpty(response.getJsonString())) {
												handleFriendResult(response);
											}
											friendOperator.handleStatusResponse(null, response);
										}
									}
								});
					} else if (userInformation.getMobileSecretUserExtend() != null) {
						friendOperator.checkFriend(this, userInformation.getMobileSecretUserExtend().getUserId(),
								"uid");
					}
				}
				break;
			case R.id.tv_follow:
				EventReporter.reportV2Event(EventReporter.V2Event._GeRenZhuYe_DianJiGuanZhu);
				if (userInformation != null) {
					// With cardType 0, this button ignores the application. Otherwise it toggles
					// following, using the current button status and the extension's user id.
					if (cardType == 0) {
						friendOperator.updateApplicationStatus(this, userId, ApplicationStatus.IGNORE.toString(),
								new HttpProcessor.ResultCallback() {
									@Override
									public void onResult(ApiRequest request, JsonResponse response) {
										if (response.isSuccess()) {
											handleFriendResult(response);
											friendOperator.handleStatusResponse(null, response);
										}
									}
								});
					} else if (userInformation.getMobileSecretUserExtend() != null) {
						HandlerRegistry.getInstance().getFollowHandler()
								.toggleFollow(userInformation.getMobileFollowButtonStatus(),
										userInformation.getMobileSecretUserExtend().getUserId(),
										new FollowHandler.FollowCallback() {
											@Override
											public void onFollowChanged(boolean followed, ButtonStatusEnum status, String message) {
												if (!TextUtils.isEmpty(message)) {
													ToastHelper.showToast(UserCenterActivity.this, message, Toast.LENGTH_LONG);
												}
												// A null status keeps the stored status and button
												// as they are; only a returned status updates both.
												if (status != null) {
													userInformation.setMobileFollowButtonStatus(status);
													updateFollowButton(userInformation.getMobileFollowButtonStatus() == ButtonStatusEnum.ENABLE);
												}
											}
										});
					}
				}
				break;
			case R.id.tv_chat:
				if (userInformation == null) {
				}
				break;
			case R.id.img_more:
				// The card dialog needs the data for the current mode: profileResp for the own
				// page, userInformation for another user's page. It does nothing until that data
				// has loaded.
				if ((cardType == -1 && profileResp == null) || (cardType != -1 && userInformation == null)) {
					return;
				}
				showCardInfo();
				break;
			case R.id.img_avatar:
			case R.id.tv_name:
				// For another user, tapping the avatar or name opens the avatar URL in
				// ImagesActivity, and only when one exists. On the own page it opens
				// SetUserInfoActivity.
				if (cardType != -1) {
					if (userInformation != null && userInformation.getMobileNamedUser() != null && !TextUtils
							.isEmpty(userInformation.getMobileNamedUser().getAvatar())) {
						ImagesActivity.launchWithUrlsWater(this, userInformation.getMobileNamedUser().getAvatar(),
								userInformation.getMobileNamedUser().getAvatar(), true);
					}
					break;
				}
				SetUserInfoActivity.launch(this);
				break;
			case R.id.imageView:
				// Only the own page reacts to a tap on the background image, by calling the
				// inherited showAvatarDialog.
				if (cardType == -1) {
					showAvatarDialog(false);
				}
				break;
			default:
				break;
		}
	}

	public void updateFollowButton(boolean enable) {
		// The style is chosen from the status stored in userInformation, so userInformation must
		// be non-null when this is called.
		if (userInformation.getMobileFollowButtonStatus() == ButtonStatusEnum.ENABLE) {
			followView.setText(R.string.menu_subscribe);
			followView.setTextColor(getResources().getColor(R.color.c4865a7));
			followView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_wode_guanzhu, 0, 0, 0);
		} else {
			followView.setText(R.string.followed);
			followView.setTextColor(getResources().getColor(R.color.gery_feed));
			followView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
	}

	public void updateFriendButton(ButtonStatusEnum status) {
		// ENABLE gives the accent color and icon. HIDDEN gives the action_add_friend text, greyed.
		// Any other status, including null, gives the apply text, greyed.
		if (status == ButtonStatusEnum.ENABLE) {
			friendView.setText(R.string.action_apply_friend);
			friendView.setTextColor(getResources().getColor(R.color.c4865a7));
			friendView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_wode_shenqing, 0, 0, 0);
		} else if (status == ButtonStatusEnum.HIDDEN) {
			friendView.setText(R.string.action_add_friend);
			friendView.setTextColor(getResources().getColor(R.color.gery_feed));
			friendView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		} else {
			friendView.setText(R.string.action_apply_friend);
			friendView.setTextColor(getResources().getColor(R.color.gery_feed));
			friendView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
	}

	public void handleFriendResult(JsonResponse response) {
		// Greys both labels when status code 0 comes with an empty body. Both buttons are disabled
		// in every case, so no second answer can be sent for the same application.
		if (response.getStatusCode() == 0 && TextUtils.isEmpty(response.getJsonString())) {
			friendView.setTextColor(getResources().getColor(R.color.gery_feed));
			followView.setTextColor(getResources().getColor(R.color.gery_feed));
		}
		followView.setEnabled(false);
		friendView.setEnabled(false);
	}

	/**
	 * Callers must make sure the data for the current mode has loaded; onClick checks this before
	 * calling.
	 */
	public void showCardInfo() {
		CardInformation cardInformation = new CardInformation();
		String userId;
		MobileSecretUserExtend mobileSecretUserExtend;
		if (cardType == -1) {
			userId = profileResp.getProfile().getUserId();
			mobileSecretUserExtend = profileResp.getMobileSecretUserExtend();
			// The own page prefers the top-level named user and falls back to the one inside the
			// profile. The card may be left without a named user when neither exists.
			if (profileResp.getNamedUser() != null) {
				cardInformation.setMobileNamedUser(profileResp.getNamedUser());
			} else if (profileResp.getProfile().getNamedUser() != null) {
				cardInformation.setMobileNamedUser(profileResp.getProfile().getNamedUser());
			}
		} else {
			userId = userInformation.getUserId();
			mobileSecretUserExtend = userInformation.getMobileSecretUserExtend();
			if (userInformation.getMobileNamedUser() != null) {
				cardInformation.setMobileNamedUser(userInformation.getMobileNamedUser());
			}
		}

		cardInformation.setUserId(userId);
		cardInformation.setMobileSecretUserExtend(mobileSecretUserExtend);

		showCardOperationDialog(cardInformation, cardType);
	}

	/**
	 * -9 matches neither 0 nor 1, so the first setSlideState call always animates.
	 */
	public int slideState = -9;

	private boolean headerVisible = true;

	/**
	 * -10 means not yet measured. The layout listeners in the bind methods fill it once, and the
	 * description animation runs only after it becomes positive.
	 */
	int descriptionFullHeight = -10;

	@Override
	public void onSelectedChanged(boolean isSelected) {
		canCollapse = isSelected;
	}

	@Override
	protected void onSaveClicked() {
		// Requires a non-empty name and an image path picked through the inherited picker;
		// otherwise the click is ignored.
		if (nameView.getText().length() <= 0 || TextUtils.isEmpty(pickedImagePath)) {
			return;
		}
		setSaveEnabled(true);
	}

	/**
	 * Uploads a single image. The id for it is looked up in the result map by the same local path,
	 * then handed to the background-change task.
	 */
	private void loadImage(final String imagePath) {
		ImageUploadTask uploadTask = new ImageUploadTask(UserCenterActivity.this);
		Set<String> imagePaths = new HashSet<>();
		imagePaths.add(imagePath);
		uploadTask.uploadImages(imagePaths, new ImageUploadTask.UploadListener() {
			@Override
			public void onUploaded(HashMap<String, String> images) {
				String imageId = images.get(imagePath);
				getImageLoader().changeBackground(imageId, makeImageCallback(imagePath));
			}
		});
	}

	/**
	 * When the change succeeds, the background shows the local file scaled to the screen width
	 * instead of fetching the uploaded copy. The callback is also kept in imageLoadCallback.
	 */
	public ChangeBackgroundTask.BackgroundCallback makeImageCallback(final String imagePath) {
		imageLoadCallback = new ChangeBackgroundTask.BackgroundCallback() {
			@Override
			public void onChanged() {
				Bitmap bitmap = BitmapUtils.decodeScaledBitmap(imagePath, displayMetrics.widthPixels);
				backgroundView.setImageBitmap(bitmap);
			}
		};
		return imageLoadCallback;
	}

	public ChangeBackgroundTask getImageLoader() {
		if (imageLoader == null) {
			imageLoader = new ChangeBackgroundTask(UserCenterActivity.this);
		}
		return imageLoader;
	}

	@Override
	protected void onAvatarPicked(String imagePath) {
		loadImage(imagePath);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs on every focus change, so the margins follow the header's current height.
		adjustLayoutMargins();
	}

	private void adjustLayoutMargins() {
		// Posted to run after the current layout pass, when the header height can be read. The tab
		// content then gets a negative bottom margin equal to that height, so it can slide up by
		// the same amount. The background is pinned to the top of the content layout.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				userInfoHeight = userInfoView.getHeight();
				RelativeLayout.LayoutParams tabContentParams = (RelativeLayout.LayoutParams) tabContentView
						.getLayoutParams();
				tabContentParams.bottomMargin = -userInfoHeight;
				tabContentView.setLayoutParams(tabContentParams);

				RelativeLayout.LayoutParams backgroundParams =
						(RelativeLayout.LayoutParams) backgroundView.getLayoutParams();
				backgroundParams.addRule(RelativeLayout.ALIGN_TOP, R.id.layout_content);
				backgroundView.setLayoutParams(backgroundParams);
			}
		}, 0);
	}

	public void setSlideState(int state) {
		// State 0 shows the header (translation 0), and state 1 collapses it (translation
		// -userInfoHeight). A repeat of the stored state is ignored. A running animation toward
		// the same target is left alone, and one toward the other target is cancelled first.
		if (state == slideState) {
			return;
		}
		if (slideAnimator != null && slideAnimator.isRunning()) {
			if (slideAnimator.targetState == state) {
				return;
			} else {
				slideAnimator.cancel();
			}
		}
		float delta = Math.abs(contentLayout.getTranslationY());
		slideAnimator = new SlideAnimator(state);
		if (state == 0) {
			slideAnimator.setFloatValues(contentLayout.getTranslationY(), 0);
		} else {

			slideAnimator.setFloatValues(contentLayout.getTranslationY(), -userInfoHeight);
			delta = Math.abs(contentLayout.getTranslationY() + userInfoHeight);
		}
		// Duration scales with the distance left, at 300 ms for the full header height. For
		// example, with a height of 400 and translation -100, collapsing covers 300 px and takes
		// 225 ms. A zero distance gives 0, which is replaced by 500 ms.
		int time = (int) (delta / userInfoHeight * 300);
		if (time == 0) {
			time = 500;
		}
		slideAnimator.setDuration(time);
		slideAnimator.setInterpolator(new AccelerateInterpolator());
		slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// Content, tab content and background move by the same value, so they stay aligned
				// while sliding.
				float translationY = (float) animation.getAnimatedValue();
				contentLayout.setTranslationY(translationY);
				tabContentView.setTranslationY(translationY);
				backgroundView.setTranslationY(translationY);
			}
		});

		boolean headerIsVisible = state == 0;
		// The title bar backdrop fades only when the header's visibility changes, over the same
		// duration as the slide.
		if (headerVisible != headerIsVisible) {
			setHeaderState(state == 0, time);
		}
		slideAnimator.start();

		// The description shrinks from its full height to 0 when collapsing and grows back when
		// expanding. For example, with a full height of 120 and a value of 30 while collapsing,
		// the height becomes 90. slideState is recorded only inside this block.
		if (descriptionFullHeight > 0) {
			ValueAnimator descriptionAnimation = new ValueAnimator();
			if (state == 1) {
				descriptionAnimation.setFloatValues(0, descriptionFullHeight);
			} else {
				descriptionAnimation.setFloatValues(descriptionFullHeight, 0);
			}
			descriptionAnimation.setDuration(290);
			descriptionAnimation.setInterpolator(new AccelerateInterpolator());
			descriptionAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float translationY = (float) animation.getAnimatedValue();
					ViewGroup.LayoutParams params = descriptionView.getLayoutParams();
					params.height = (int) (descriptionFullHeight - translationY);
					descriptionView.setLayoutParams(params);
				}
			});
			descriptionAnimation.start();
			slideState = state;
		}
	}

	public void setHeaderState(boolean visible, int time) {
		// Showing the header fades the title backdrop out, and hiding it fades the backdrop in.
		// fillAfter keeps the final alpha. The back and more icons switch to their "_black"
		// drawables while the header is hidden.
		if (visible) {
			AlphaAnimation alphaAnimation = new AlphaAnimation(1F, 0F);
			titleBarBack.startAnimation(alphaAnimation);
			alphaAnimation.setFillAfter(true);
			alphaAnimation.setDuration(time);
			headerVisible = true;
		} else {
			AlphaAnimation alphaAnimation = new AlphaAnimation(0F, 1F);
			titleBarBack.startAnimation(alphaAnimation);
			alphaAnimation.setFillAfter(true);
			alphaAnimation.setDuration(time);
			headerVisible = false;
		}

		backButton.setImageResource(
				visible ? R.drawable.ico_wode_fanhui : R.drawable.ico_wode_fanhui_black);

		moreButton.setImageResource(
				visible ? R.drawable.ico_wode_gd : R.drawable.ico_wode_gd_black);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch passes through the detector before normal dispatch. Its result is ignored
		// and super's result is returned, so flings are seen without taking events away from child
		// views.
		if (gestureDetector == null) {
			gestureDetector = new GestureDetector(UserCenterActivity.this, new GestureListener());
		}
		gestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Only flings do anything; every other callback returns false or does nothing.
	 */
	private class GestureListener implements GestureDetector.OnGestureListener {
		private int distanceThreshold = 6;
		private int velocityThreshold = 0;

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {

		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			boolean isHandled = false;
			// A fling that ends more than 6 px above its start collapses the header, and with a
			// velocity threshold of 0 it only needs a nonzero vertical speed. For example, down at
			// y 500 and up at 480 gives 20 > 6, so it collapses. A downward fling expands the
			// header only while canCollapse is true.
			if (e1.getY() - e2.getY() > distanceThreshold && Math.abs(velocityY) > velocityThreshold) {
				isHandled = true;
				setSlideState(1);
			} else if (e2.getY() - e1.getY() > distanceThreshold && Math.abs(velocityY) > velocityThreshold
					&& canCollapse) {
				isHandled = true;
				setSlideState(0);
			}
			return isHandled;
		}
	}

	/**
	 * Records the state an animation is heading for, so setSlideState can tell a duplicate request
	 * from a reversal.
	 */
	class SlideAnimator extends ValueAnimator {
		int targetState;

		public SlideAnimator(int targetState) {
			this.targetState = targetState;
		}
	}

	private GuideView guideView;

	private View anchorView;

	/**
	 * Shows an overlay anchored to the second tab, which closes itself when dismissed. Showing
	 * type 3 or 4 then calls the matching storage setter for that guide's flag.
	 */
	private void showGuide(int type) {
		BottomGuideView bottomGuideView = new BottomGuideView(this, type);
		guideView = GuideView.Builder.newInstance(UserCenterActivity.this)
				.setTargetView(anchorView)
				.setCustomGuideView(bottomGuideView)
				.setDirection(GuideView.Gravity.BOTTOM)
				.setShape(GuideView.GuideShape.CIRCULAR)
				.setBgColor(getResources().getColor(R.color.blank_80))
				.setOnDismissCallback(new GuideView.OnDismissCallback() {
					@Override
					public void onDismiss() {
						guideView.hide();
					}
				})
				.build();
		guideView.show();

		if (type == 3) {
			appFacade.getCommonStorage().setGuideAnonymousSecret();
		} else if (type == 4) {
			appFacade.getCommonStorage().setGuideMineSecret();
		}
	}

	private void scheduleGuide(final int type) {
		// The anchor is the second tab, the one the guide points at. The 800 ms delay gives the
		// tabs time to lay out, and the guide is skipped when the activity is already finishing.
		anchorView = tabLayout.tabs.get(1).getThisTabItem();
		if (anchorView != null) {
			anchorView.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!isFinishing()) {
						showGuide(type);
					}
				}
			}, 800);
		}
	}

	@Override
	protected void handleOtherResult(int requestCode, Intent data) {
		super.handleOtherResult(requestCode, data);
		// Results handled here are passed to the fragment at index 1 when it is a
		// UserCircleFragment, always with RESULT_OK.
		if (fragments.size() > 1) {
			Fragment lastFragment = fragments.get(1);
			if (lastFragment != null && lastFragment instanceof UserCircleFragment) {
				// Forward the result to UserCircleFragment
				lastFragment.onActivityResult(requestCode, Activity.RESULT_OK, data);
			}
		}
	}
}
