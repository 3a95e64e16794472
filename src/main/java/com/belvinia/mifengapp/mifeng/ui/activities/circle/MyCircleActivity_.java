/*
 * Runs the "my circles" screen: a header with a friend row and an organization row, a sectioned
 * list of joined and subscribed circles, and a footer that opens circle discovery. onCreate wires
 * the views and never fills the list itself; refreshSections does that, called from the
 * privilege-check callback and again from a shared-preference listener, reading everything from
 * userService's profile. Leaving a joined circle goes through a CircleCategoryTask. Unsubscribing
 * goes through circleService and returns as a RespEventUnSubscribeCircle on the event bus. Both
 * edit the profile's lists in place and then persist the settings.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.circle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.services2.CircleApiClient;
import com.belvinia.mifengapp.mifeng.services2.ContactUploader;
import com.belvinia.mifengapp.mifeng.services2.HandlerRegistry;
import com.belvinia.mifengapp.mifeng.tasks.CircleCategoryTask;
import com.belvinia.mifengapp.mifeng.tasks.InvitationTask;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.entities.circle.Circle;
import com.belvinia.mifengapp.mifeng.models.entities.profile.UserPrivilege;
import com.belvinia.mifengapp.mifeng.models.entities.profile.UserProfile;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedType;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventUnSubscribeCircle;
import com.belvinia.mifengapp.mifeng.ui.FeedClickHandler;
import com.belvinia.mifengapp.mifeng.ui.PrePermissionDialog;
import com.belvinia.mifengapp.mifeng.ui.PrePermissionHelper;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.discover.DiscoverCircleActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.share.InviteActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.webview.WebViewActivity;
import com.belvinia.mifengapp.mifeng.ui.apdaters.circle.PinnedCircleListAdapter;
import com.belvinia.mifengapp.mifeng.ui.widgets.EventProgressDialog;
import com.belvinia.mifengapp.mifeng.ui.widgets.FeedCircleSelection;
import com.belvinia.mifengapp.mifeng.ui.widgets.SectionTextItemView;
import com.belvinia.mifengapp.mifeng.ui.widgets.TextSizedAlertDialogBuilder;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.mifeng.utils.EventBusHelper;
import com.belvinia.mifengapp.mifeng.utils.UserSettingsHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import za.co.immedia.pinnedheaderlistview.PinnedHeaderListView;

/**
 * Receives unsubscribe results through onEvent while registered with EventBusHelper (onCreate to
 * onDestroy), and header row taps through onTextClick.
 */
public class MyCircleActivity_ extends BaseMimiActivity implements RespEventUnSubscribeCircle.Listener, SectionTextItemView.TextItemListener {

	private static final Logger logger = LoggerFactory.getLogger(MyCircleActivity_.class);

	private PinnedHeaderListView listView;
	private PinnedCircleListAdapter adapter;
	private SharedPreferences.OnSharedPreferenceChangeListener prefListener;

	private SectionTextItemView friendItem;
	private SectionTextItemView orgItem;
	private FeedClickHandler actionHandler;
	private ContactsStateReceiver contactsReceiver;
	private EventProgressDialog uploadDialog;

	/**
	 * Created lazily by getLoadTask and reused for every friend-count refresh.
	 */
	private InvitationTask loadTask;
	private View footerView;
	private CircleApiClient circleService;

	/**
	 * Starts this screen with an explicit intent and no extras.
	 */
	public static final void start(Context context) {
		context.startActivity(new Intent(context, MyCircleActivity_.class));
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_my_circle_);

		// 注册eventBus
		EventBusHelper.register(this);

		// Used here only to unsubscribe from circles; the result comes back as an event, not as a
		// return value.
		circleService = HandlerRegistry.getInstance().getCircleApiClient();

		listView = (PinnedHeaderListView) findViewById(R.id.list_view);
		// Section headers scroll with the list instead of sticking to the top.
		listView.setPinHeaders(false);
		View headerView = LayoutInflater.from(this).inflate(R.layout.my_circles_list_header, null);
		// The header and footer are added before setAdapter, because older ListView versions
		// reject header or footer views added after an adapter is set.
		listView.addHeaderView(headerView);

		footerView = LayoutInflater.from(this).inflate(R.layout.find_more_circle, null);
		footerView.setBackgroundColor(getResources().getColor(R.color.gray_bg));
		listView.addFooterView(footerView);
		footerView.findViewById(R.id.find_more_circle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DiscoverCircleActivity.start(MyCircleActivity_.this);
			}
		});

		friendItem = (SectionTextItemView) headerView.findViewById(R.id.friend);
		orgItem = (SectionTextItemView) headerView.findViewById(R.id.org);

		// Both rows report to onTextClick, which tells them apart by object identity.
		friendItem.setListener(this);
		orgItem.setListener(this);

		refreshFriendCount();

		// The listener is kept in a field so that onDestroy can unregister the same instance.
		prefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
			@Override
			public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
				// These keys are the ones refreshSections reads, so a change to any of them
				// rebuilds the sections and the org red dot.
				if ("user_settings".equals(key) || "organization_splits".equals(key)
						|| "organizationValidationNeeded".equals(key)
						|| "first_organization_need_validation_reddot".equals(key)) {
					refreshSections();
				}
			}
		};
		preferencesHelper.registerOnSharedPreferenceChangeListener(prefListener);

		adapter = new PinnedCircleListAdapter(this, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A join_tag marks a joined circle, and the Circle sits in the view's default tag.
				// A subscribe_tag holds the Circle itself. A view with neither tag does nothing.
				if (view.getTag(R.id.join_tag) != null) {
					quitCircle((Circle)view.getTag());
				} else if (view.getTag(R.id.subscribe_tag) != null) {
					Circle circle = (Circle)view.getTag(R.id.subscribe_tag);
					circleService.unsubscribeCircle(MyCircleActivity_.this, circle.getId());
				}
			}
		});
		listView.setAdapter(adapter);

		// The list sections are first filled only through this callback (or a later preference
		// change); onCreate does not call refreshSections directly.
		UserSettingsHelper.getInstance().checkPrivilege(this, new UserSettingsHelper.PrivilegeCallback() {
			@Override
			public void onResult(UserProfile profile, UserPrivilege privilege) {
				refreshSections();
			}
		}, true);
	}

	/**
	 * A null circle is logged and ignored. Otherwise the task is submitted with the circle id and
	 * false. When data arrives, the adapter is notified, the circle is removed from the profile's
	 * joined list by equals, and the settings are persisted.
	 */
	private void quitCircle(final Circle circle) {
		if (circle == null) {
			logger.error("circle is null!");
			return;
		}

		final CircleCategoryTask task = new CircleCategoryTask(this) {
			@Override
			protected void onDataReceived(JsonNode data, JsonNode meta) {
				adapter.notifyDataSetChanged();
				List<Circle> ownCircles = UserSettingsHelper.getInstance().getProfile().getJoinedCircles();
				if (!AppUtils.isNullOrEmpty(ownCircles)) {
					ownCircles.remove(circle);
				}
				userService.persistentUserSettings();
			}
		};
		task.submit(circle.getId(), false);
	}

	/**
	 * The dot is drawn as the left compound drawable. Passing 0 for all four sides clears every
	 * drawable on the text view, not only the dot.
	 */
	private void setRedDotVisible(SectionTextItemView item, boolean isVisible) {
		if (isVisible) {
			item.getTextView()
					.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_red_dot, 0, 0, 0);
		} else {
			item.getTextView().setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
	}

	/**
	 * Runs the non-forced privilege check (false) before handing the feed to getActionHandler.
	 * That handler routes FRIEND to the invite screen and ORGANIZATION to the organization detail
	 * screen.
	 */
	private void openFeed(final FeedCircleSelection feed) {
		UserSettingsHelper.getInstance().checkPrivilege(this, new UserSettingsHelper.PrivilegeCallback() {
			@Override
			public void onResult(UserProfile profile, UserPrivilege privilege) {
				getActionHandler().handleFeedClick(null, feed);
			}
		}, false);
	}


	/**
	 * The label is set only after the shared task's phone-number load calls back. If contacts are
	 * unauthorized, a fixed prompt is shown instead of a number. Otherwise the profile's
	 * numFriends is formatted.
	 */
	private void refreshFriendCount() {
		final InvitationTask task = getLoadTask();
		task.loadPhoneNumber(new InvitationTask.PhoneNumberCallback() {
			@Override
			public void onPhoneNumberLoaded(String phoneNumber) {
				if (appFacade.getCommonStorage().isContactUnAuthorized()) {
					friendItem.setText("查看朋友数");
				} else {
					int numFriends = userService.getUserSettings().getProfile().getNumFriends();
					friendItem.setText(AppUtils.formatFriendCount(MyCircleActivity_.this, (long) numFriends));
				}
			}
		});
	}

	/**
	 * Rebuilds both sections from scratch. The first section always begins with a placeholder
	 * Circle with a null id for the friend circle. The organization follows if one is set, then
	 * each joined circle. The subscribed section is added whenever its list is non-null, even if
	 * that list is empty.
	 */
	public void refreshSections() {
		adapter.clearSections();
		List<Circle> items = new ArrayList<Circle>();
		items.add(new Circle(null, "朋友圈"));

		if (userService.getMyOrganizationV2() != null) {
			orgItem.setName(AppUtils.getOrgTypeNameRes(userService.getMyOrganizationV2().getType()));
			if (userService.getUserSettings().getProfile().isOrganizationValidated()) {
				Drawable vipAvatar = getResources().getDrawable(R.drawable.ico_zuzhi_shiming);
				// ImageSpan draws the drawable within its bounds, so the bounds must be set to the
				// intrinsic size or the badge would have no size.
				vipAvatar.setBounds(0, 0, vipAvatar.getIntrinsicWidth(), vipAvatar.getIntrinsicHeight());
				// For an organization named "Acme" the text is "Acme（已认证[vip]）". start is 4 + 4 =
				// 8, so the span covers indices 8 to 13, and the five "[vip]" characters are drawn
				// as the badge image.
				String authStr = userService.getMyOrganizationV2().getName() + "（已认证" + "[vip]" + "）";
				SpannableString spanStr = new SpannableString(authStr);
				int start = userService.getMyOrganizationV2().getName().length()
						+ "（已认证".length();

				spanStr.setSpan(new ImageSpan(vipAvatar, DynamicDrawableSpan.ALIGN_BASELINE), start,
						start + "[vip]".length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				orgItem.getTextView().setText(spanStr);
			} else {
				orgItem.setText(userService.getMyOrganizationV2().getName() + "（未认证）");
			}

			items.add(userService.getMyOrganizationV2());
		} else {
			// With no organization, the row falls back to the type name for null and a "not set"
			// string.
			orgItem.setName(AppUtils.getOrgTypeNameRes(null));
			orgItem.setText(getString(R.string.my_circle_not_setted));
		}

		final List<Circle> ownCircles = userService.getUserSettings().getProfile().getJoinedCircles();
		if (!AppUtils.isNullOrEmpty(ownCircles)) {
			for (Circle circle : ownCircles) {
				items.add(circle);
			}
		}
		adapter.addSection("我加入的圈子", items);

		final List<Circle> followCircles = userService.getUserSettings().getProfile().getSubscribedCircles();
		if (followCircles != null) {
			adapter.addSection("我关注的圈子", followCircles);
		}

		// The org dot shows when the splits flag is true, or when validation is needed and the
		// first-time flag is still set (it defaults to true). Example: splits false, validation
		// needed true, first-time flag never written gives true. Once onTextClick saves false to
		// that flag, only the splits flag can show the dot.
		final boolean needSplitsReddot = preferencesHelper.getPrivate(boolean.class,
				"organization_splits", false);
		final boolean needOrgReddot = preferencesHelper.getPrivate(boolean.class,
				"organizationValidationNeeded", false)
				&& preferencesHelper.getPrivate(boolean.class,
				"first_organization_need_validation_reddot", true);
		final boolean showOrgReddot = needSplitsReddot || needOrgReddot;
		setRedDotVisible(orgItem, showOrgReddot);
	}

	/**
	 * Builds one InvitationTask on first use. Its pre-execute and finally hooks switch the
	 * window's indeterminate progress indicator on and off around each load.
	 */
	private InvitationTask getLoadTask() {
		if (loadTask == null) {
			loadTask = new InvitationTask(this, false) {

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					setProgressBarIndeterminateVisibility(true);
				}

				@Override
				protected void onFinally() {
					super.onFinally();
					setProgressBarIndeterminateVisibility(false);
				}
			};
		}
		return loadTask;
	}

	@Override
	public void onTextClick(SectionTextItemView item) {
		if (item == friendItem) {
			if (appFacade.getCommonStorage().isContactUnAuthorized()) {
				// The receiver is registered only on the first unauthorized tap and stays
				// registered until onDestroy, so repeated taps do not register it twice.
				if (contactsReceiver == null) {
					contactsReceiver = new ContactsStateReceiver();
					IntentFilter filter = new IntentFilter(ContactUploader.uploadAction);
					filter.addCategory(Intent.CATEGORY_DEFAULT);
					LocalBroadcastManager.getInstance(this).registerReceiver(contactsReceiver, filter);
				}
				PrePermissionHelper.showContactPermissionDialog(this, displayMetrics, getEventBus(),
						new PrePermissionDialog.Callback() {
							@Override
							public void onGranted() {
								// Granting requests a full contact upload. Progress then arrives
								// as local broadcasts handled by ContactsStateReceiver.
								ContactUploader.getInstance().requestUpload(ContactUploader.UploadType.ALL);
							}

							@Override
							public void onSkipped() {
							}
						});
			} else {
				openFeed(new FeedCircleSelection(FeedType.FRIEND, new Circle(null, "朋友圈")));
			}

		} else if (item == orgItem) {
			// Clearing the first-time validation flag removes the second half of the org red-dot
			// rule in refreshSections.
			AppFacade.instance().getPreferencesHelper().savePrivate(false, "first_organization_need_validation_reddot");
			openFeed(new FeedCircleSelection(FeedType.ORGANIZATION, new Circle(null, "公司/学校")));
		}
	}

	/**
	 * One progress dialog is created lazily and reused across upload broadcasts.
	 */
	private void showUploadDialog() {
		if (uploadDialog == null) {
			uploadDialog = new EventProgressDialog(this, getEventBus());
		}
		uploadDialog.show();
	}

	private void dismissUploadDialog() {
		if (uploadDialog != null && uploadDialog.isShowing()) {
			uploadDialog.dismiss();
		}
	}


	/**
	 * The positive button opens the in-app web page at path "contacts"; cancel just dismisses.
	 */
	private void showContactsDeniedDialog() {
		TextSizedAlertDialogBuilder builder = new TextSizedAlertDialogBuilder(this,
				displayMetrics, getEventBus());
		builder.setMessage("秘蜂无法访问你的通讯录，请修复权限");
		builder.setPositiveButton("修复", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				WebViewActivity.startWithPath(MyCircleActivity_.this, "contacts");
			}
		});
		builder.setNegativeButton(R.string.cancel, null);
		builder.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// Request code 7 returning RESULT_OK shows the contact permission prompt again, with
			// the same grant behaviour as the friend row.
			if (requestCode == 7) {
				PrePermissionHelper.showContactPermissionDialog(this, displayMetrics, getEventBus(),
						new PrePermissionDialog.Callback() {
							@Override
							public void onGranted() {
								ContactUploader.getInstance().requestUpload(ContactUploader.UploadType.ALL);
							}

							@Override
							public void onSkipped() {
							}
						});
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the registrations made in onCreate and, if it ever happened, the receiver
		// registration from onTextClick.
		preferencesHelper.unregisterOnSharedPreferenceChangeListener(prefListener);
		EventBusHelper.unregister(this);
		if (contactsReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(contactsReceiver);
		}
	}

	/**
	 * Created lazily. onFeedClicked routes only FRIEND and ORGANIZATION; any other feed type does
	 * nothing.
	 */
	private FeedClickHandler getActionHandler() {
		if (actionHandler == null) {
			actionHandler = new FeedClickHandler(MyCircleActivity_.this) {
				@Override
				public void onFeedClicked(View view, FeedCircleSelection feed) {
					switch (feed.getFeedType()) {
						case FRIEND:
							InviteActivity.start(MyCircleActivity_.this);
							break;
						case ORGANIZATION:
							OrgDetailActivity.start(MyCircleActivity_.this);
							break;
					}
				}
			};
		}

		return actionHandler;
	}

	/**
	 * On success, the first subscribed circle whose id matches is removed, compared null-safely by
	 * StringUtils.equals. The break must follow the removal, because continuing a for-each loop
	 * after removing from the list throws ConcurrentModificationException. On failure, the server
	 * message is shown, or a fixed fallback when it is empty.
	 */
	@Override
	public void onEvent(RespEventUnSubscribeCircle e) {
		if (e.isSuc()) {
			List<Circle> circles = userService.getUserSettings().getProfile().getSubscribedCircles();
			for (Circle circle : circles) {
				if (StringUtils.equals(circle.getId(), e.getCircleId())) {
					circles.remove(circle);
					break;
				}
			}
			userService.persistentUserSettings();
		} else {
			contextHelper.showToast(TextUtils.isEmpty(e.getErrMsg()) ? "取消关注圈子失败" : e.getErrMsg(), Toast.LENGTH_LONG);
		}
	}

	/**
	 * Maps the uploadState extra: 0 shows the progress dialog, 1 shows the denied dialog, 2
	 * refreshes the friend count or shows the denied dialog if contacts are still unauthorized,
	 * and 3 opens the contacts web page. Any other value is ignored.
	 */
	private class ContactsStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (TextUtils.equals(action, ContactUploader.uploadAction)) {
				// A broadcast without the extra defaults to 2 and is handled like a finished
				// upload.
				switch (intent.getIntExtra("uploadState", 2)) {
					case 0:
						showUploadDialog();
						break;
					case 1:
						dismissUploadDialog();
						showContactsDeniedDialog();
						break;
					case 2:
						dismissUploadDialog();
						if (appFacade.getCommonStorage().isContactUnAuthorized()) {
							showContactsDeniedDialog();
						} else {
							refreshFriendCount();
						}
						break;
					case 3:
						if (uploadDialog != null && uploadDialog.isShowing()) {
							uploadDialog.dismiss();
						}
						WebViewActivity.startWithPath(MyCircleActivity_.this, "contacts");
						break;
				}
			}
		}
	}
}
