/*
 * Shows the user's organization (name, type, validation status and badge) and offers modify, quit
 * and validate actions. refreshOrgState reads the profile and organization from userService and
 * either fills the page or swaps in an empty view. It runs once in onCreate and again whenever the
 * user_settings or organizationValidationNeeded preference changes. Clicks are dispatched by view
 * id to confirmation dialogs, a validation task or the reselect screen. A confirmed quit refreshes
 * privileges and closes the page.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.circle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.app.MainApplication;
import com.belvinia.mifengapp.mifeng.tasks.OrgValidationTask;
import com.belvinia.mifengapp.mifeng.tasks.QuitOrganizationTask;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.entities.profile.UserPrivilege;
import com.belvinia.mifengapp.mifeng.models.entities.profile.UserProfile;
import com.belvinia.mifengapp.mifeng.ui.EventBus;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;
import com.belvinia.mifengapp.mifeng.ui.widgets.TextSizedAlertDialogBuilder;
import com.belvinia.mifengapp.mifeng.utils.AppConfigManager;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.mifeng.utils.CircleDialogHelper;
import com.belvinia.mifengapp.mifeng.utils.UserSettingsHelper;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Serves as the click listener for the modify, quit and validate buttons, the report hint, and
 * (when a modify time exists) the click layout.
 */
public class OrgDetailActivity extends BaseMimiActivity implements View.OnClickListener {

	private TextView orgNameText;
	private TextView validationHintText;
	private TextView modifyHintText;
	private TextView modifyButton;
	private TextView reportModifyHintText;
	private TextView validateButton;
	private TextView validationStatusText;
	private TextView quitButton;
	private ImageView vipAvatar;
	private LinearLayout clickLayout;
	private SharedPreferences.OnSharedPreferenceChangeListener prefListener;
	private View emptyView;

	/**
	 * Starts this screen with an explicit intent and no extras.
	 */
	public static void start(Context context) {
		Intent intent = new Intent(context, OrgDetailActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_org_detail);

		orgNameText = (TextView)findViewById(R.id.org_name);
		validationHintText = (TextView)findViewById(R.id.validation_hint);
		modifyHintText = (TextView)findViewById(R.id.modify_hint);
		reportModifyHintText = (TextView)findViewById(R.id.report_modify_hint);
		validateButton = (TextView)findViewById(R.id.validate);
		quitButton = (TextView)findViewById(R.id.quit);
		modifyButton = (TextView)findViewById(R.id.modify);
		validationStatusText = (TextView)findViewById(R.id.validation_status);
		vipAvatar = (ImageView) findViewById(R.id.avatar_vip);
		clickLayout = (LinearLayout) findViewById(R.id.click_layout);


		modifyButton.setOnClickListener(this);
		quitButton.setOnClickListener(this);
		validateButton.setOnClickListener(this);
		reportModifyHintText.setOnClickListener(this);

		refreshOrgState(); // 调整页面，会影响是否显示comfire - modifyButton，reportModifyHintText


		prefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
			@Override
			public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
				if ("user_settings".equals(key) || "organizationValidationNeeded".equals(key)) {
					refreshOrgState();
				}
			}
		};
		// Registered on AppFacade's preferences helper; onDestroy unregisters the same instance
		// from the same helper.
		AppFacade.instance().getPreferencesHelper().registerOnSharedPreferenceChangeListener(prefListener);

	}

	// 显示空页面
	private void showCrowdEmptyView() {
		// A ViewStub can be inflated only once, because it removes itself on inflate.
		// setEmptyViewVisible therefore calls this only while emptyView is null.
		ViewStub emptyViewStub = (ViewStub)findViewById(R.id.empty_container_stub);
		emptyView = emptyViewStub.inflate();
		// A null listener still marks the view clickable, so taps on the empty page stop there
		// instead of reaching the views beneath.
		emptyView.setOnClickListener(null);
		TextView emptyMessage = (TextView) emptyView.findViewById(R.id.empty_desc);
		((TextView) emptyView.findViewById(R.id.empty_desc)).setText(R.string.crowd_empty_message);
		((TextView) emptyView.findViewById(R.id.empty_button)).setText(R.string.set_crowd);
		emptyMessage.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_set_crowd_guidance, 0, 0);
		// Showing the empty page also clears the first-time validation red-dot flag.
		preferencesHelper.savePrivate(false, "first_organization_need_validation_reddot");
	}

	/**
	 * The empty view is inflated only when it must be shown; a request to hide it before it exists
	 * does not inflate it.
	 */
	private void setEmptyViewVisible(boolean visible) {
		if (visible && emptyView == null) {
			showCrowdEmptyView();
		}

		AppUtils.setVisibilityIfChanged(emptyView, visible ? View.VISIBLE : View.GONE);
	}

	private void refreshOrgState() {
		// 如果未被认证，则显示认证按钮
		if (userService.getUserSettings().getProfile().isOrganizationValidated()) {
			validationStatusText.setText(R.string.validated);
			AppUtils.setVisibilityIfChanged(validateButton, View.GONE);
			// The badge is shown only for a validated organization and hidden otherwise.
			vipAvatar.setVisibility(View.VISIBLE);

		} else {
			validationStatusText.setText(R.string.not_validated);
			vipAvatar.setVisibility(View.GONE);
			AppUtils.setVisibilityIfChanged(validateButton, View.VISIBLE);
		}

		//如果没有设置群体，则显示空页面
		if (userService.getMyOrganizationV2() != null) {

			final String orgType = CircleDialogHelper.getCircleTypeName(userService.getMyOrganizationV2());
			final String orgName = userService.getMyOrganizationV2().getName();

			// With an organization present, any empty view is hidden and the title, name and hint
			// are filled from it.
			setEmptyViewVisible(false);
			validationHintText.setText(getString(R.string.validate_hint, userService.getMyOrganizationV2().getName()));
			setTitle(getString(R.string.label_org_detail, orgType));
			orgNameText.setText(orgName);

			// The modify button is 50dp tall with centred text when no modify time exists. With a
			// modify time it becomes 25dp with bottom-centred text.
			final int dialHeightDP = 25;
			int heightDP = 50;

			Date modifyTime = userService.getUserSettings().getProfile().getCanUpdateOrganizationTime();
			// The presence of a modify time toggles both hint texts and whether the click layout
			// responds.
			AppUtils.setVisibilityIfChanged(modifyHintText, modifyTime == null ? View.GONE : View.VISIBLE);
			AppUtils.setVisibilityIfChanged(reportModifyHintText, modifyTime != null ? View.VISIBLE : View.GONE);
			clickLayout.setOnClickListener(modifyTime != null ? this : null);
			if (modifyTime != null) {

				int canUpdateDays = AppConfigManager.getInstance(MainApplication.getInstance())
						.getConfigModule().getCanUpdateDays();

				// 把时间一步一步处理到天数级别
				String ts = AppUtils.formatDate("yyyy/MM/dd", modifyTime);
				SimpleDateFormat recentlyTS = new SimpleDateFormat("yyyy/MM/dd");
				// Formatting to yyyy/MM/dd and parsing the result back drops the time of day,
				// leaving the start of that calendar day. canUpdateDays is then added. For
				// example, with canUpdateDays 30 the hint names the day 30 days after modifyTime's
				// day.
				Date transTemp = recentlyTS.parse(ts, new ParsePosition(0));

				Calendar calendar = Calendar.getInstance();
				calendar.setTime(transTemp);
				calendar.add(Calendar.DATE, canUpdateDays);
				Date date = calendar.getTime();

				modifyHintText.setText(getString(R.string.hint_modify_org_date, AppUtils.formatDate("yyyy年M月d日",
						date)));
				// True once the current time is at or past modifyTime itself; the shifted date
				// above is used only for the hint text.
				boolean canModify = System.currentTimeMillis() - modifyTime.getTime() >= 0;
				modifyButton.setClickable(canModify);
				modifyButton.setGravity(Gravity.BOTTOM | Gravity.CENTER);
				heightDP = dialHeightDP;
			} else {
				modifyButton.setClickable(true);
				modifyButton.setGravity(Gravity.CENTER);
			}
			// The colour follows the clickability set just above: green when clickable, dark gray
			// otherwise.
			modifyButton.setTextColor(getResources().getColor(modifyButton.isClickable() ? R.color.green : android.R
					.color.darker_gray));

			// dp is converted to pixels for the current display. requestLayout makes the changed
			// height take effect.
			modifyButton.getLayoutParams().height = AppUtils.dipToPxWithMetrics(getResources().getDisplayMetrics(), heightDP);
			modifyButton.requestLayout();

		} else {
			setEmptyViewVisible(true);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppFacade.instance().getPreferencesHelper().unregisterOnSharedPreferenceChangeListener(prefListener);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.modify:
				//引导用户到重选群体页面，由它负责修改逻辑
				showModifyDialog();
				break;
			case R.id.quit:
				showQuitDialog();
				break;
			case R.id.validate:
				startValidation();
				break;
			// Both views open the reselect screen in modify mode. The layout responds only when
			// refreshOrgState gave it this listener.
			case R.id.click_layout:
			case R.id.report_modify_hint:
				openReselectOrg();
				break;
		}
	}

	/**
	 * Forces a privilege check (true, false) to get a current profile. If an organization appeal
	 * is already under review, a warning is shown; otherwise a validation request is sent with
	 * null.
	 */
	public void startValidation() {
		UserSettingsHelper.getInstance().checkPrivilege(this, new UserSettingsHelper.PrivilegeCallback() {
			@Override
			public void onResult(UserProfile profile,UserPrivilege privilege) {
				if(profile.isAppealingOrganization()){
					showAppealingDialog();
				}else{
					OrgValidationTask task = new OrgValidationTask(OrgDetailActivity.this);
					task.requestValidation(null);
				}
			}
		}, true, false);
	}

	/**
	 * The confirm button runs QuitOrganizationTask. When data arrives, privileges are re-checked
	 * with a null callback to update the settings, and the page finishes.
	 */
	public void showQuitDialog() {
		TextSizedAlertDialogBuilder builder = new TextSizedAlertDialogBuilder(this, getResources().getDisplayMetrics(),
				new EventBus());
		builder.setMessage(getString(R.string.dialog_msg_org_quit, userService.getMyOrganizationV2().getName()));
		builder.setPositiveButton(R.string.goon, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				QuitOrganizationTask quitOrganizationTask = new QuitOrganizationTask(OrgDetailActivity.this) {
					@Override
					protected void onDataReceived(JsonNode data, JsonNode meta) {
						// 提交退出群体修改后更新用户设置
						UserSettingsHelper.getInstance().checkPrivilege(OrgDetailActivity.this, null, true);
						finish();
					}
				};
				quitOrganizationTask.execute();
			}
		});
		builder.setNeutralButton(R.string.cancel, null);
		builder.show();
	}

	@SuppressLint("StringFormatInvalid")
	public void showModifyDialog() {
		TextSizedAlertDialogBuilder builder = new TextSizedAlertDialogBuilder(this, getResources().getDisplayMetrics(),
				new EventBus());
		builder.setMessage(getString(R.string.dialog_msg_org_validation_when_modify, userService.getMyOrganizationV2().getName()));
		builder.setPositiveButton(R.string.goon, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ReselectOrgActivity.launch(OrgDetailActivity.this);
			}
		});
		builder.setNeutralButton(R.string.cancel, null);
		builder.show();
	}

	/**
	 * A single OK button only dismisses; no request is sent.
	 */
	public void showAppealingDialog() {
		TextSizedAlertDialogBuilder builder = new TextSizedAlertDialogBuilder(this, getResources().getDisplayMetrics(),
				new EventBus());
		builder.setMessage("您已经有公司/学校资料修改在审核中，请勿重复提交");
		builder.setNeutralButton(R.string.ok, null);
		builder.show();
	}

	/**
	 * Opens the reselect screen with the modify flag set to true.
	 */
	public void openReselectOrg() {
		ReselectOrgActivity.launchModify(OrgDetailActivity.this,true);
	}
}
