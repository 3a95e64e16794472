/*
 * Collects a gender and a birthday on one screen and sends both through
 * SurveyService.updateGenderBirthday. onCreate builds the views, loads the stored profile into
 * them, and only then binds the click listeners. A gender already stored in the profile locks both
 * checkboxes. A stored birthday is shown as a year-month-day label and kept in the birthday field,
 * which the date picker also writes. That field, not the label, is what gets checked and sent, and
 * on success the profile is updated locally and VoteSuccessActivity replaces this screen.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.secret;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.qqtheme.framework.picker.DatePicker;
import cn.qqtheme.framework.util.ConvertUtils;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.Gender;
import com.belvinia.mifengapp.mifeng.models.entities.profile.UserProfile;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventChangeSex;
import com.belvinia.mifengapp.mifeng.services2.HandlerRegistry;
import com.belvinia.mifengapp.mifeng.services2.SurveyService;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;
import com.belvinia.mifengapp.mifeng.utils.DateUtils;

import java.util.Calendar;

public class VoteSetBirthdayActivity extends BaseMimiActivity implements
		View.OnClickListener, SurveyService.ResultCallback, RespEventChangeSex.Listener {

	private ImageView closeImage,maleImage,femaleImage;//关闭按钮,男，女
	private RelativeLayout maleLayout, femaleLayout,birthdayLayout;//男,女,生日
	private CheckBox maleCheckBox, femaleCheckBox;//男,女
	private TextView birthdayText,messageText;//生日,上面的提示文字
	private Button completeButton;//完成按钮
	/**
	 * The year-month-day string that is validated and sent; it stays empty until a stored birthday
	 * is loaded or a date is confirmed in the picker.
	 */
	private String birthday = "";//生日

	/**
	 * Current wheel values as strings, written by the wheel listeners and read by onDatePicked
	 * instead of the picker's own arguments.
	 */
	public String selectedYear;
	public String selectedMonth;
	public String selectedDay;

	DatePicker datePicker;
	private int pickerColor = Color.BLACK;//生日选择器中文字的颜色

	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_votesetbirthday);
		// Created once here; showBirthdayPicker reconfigures the same picker each time it opens.
		datePicker = new DatePicker(this);
		initViews();
		loadUserInfo();
		bindListeners();
	}

	/**
	 * 1.初始化View
	 */
	private void initViews() {
		closeImage = (ImageView) findViewById(R.id.vote_im_colse);
		maleLayout = (RelativeLayout) findViewById(R.id.vote_rl_nan);
		femaleLayout = (RelativeLayout) findViewById(R.id.vote_rl_nv);
		maleCheckBox = (CheckBox) findViewById(R.id.vote_cb_nan);
		femaleCheckBox = (CheckBox) findViewById(R.id.vote_cb_nv);
		maleImage = (ImageView) findViewById(R.id.vote_iv_nan);
		femaleImage = (ImageView) findViewById(R.id.vote_iv_nv);
		birthdayLayout = (RelativeLayout) findViewById(R.id.vote_rl_xuanze_birthday);
		birthdayText = (TextView) findViewById(R.id.vote_tv_year);
		completeButton = (Button) findViewById(R.id.vote_complete);
		messageText = (TextView) findViewById(R.id.vote_message);
	}

	/**
	 * 2.获取用户信息
	 */
	private void loadUserInfo() {
		// A profile gender of MALE or FEMALE is shown checked and both checkboxes are disabled,
		// which makes selectGender ignore clicks; any other value leaves both unchecked and
		// editable.
		Gender gender = appFacade.getUserService().getUserSettings().getProfile().getGender();
		if (gender == Gender.FEMALE || gender == Gender.MALE) {//如果是已经选择了性别，则用户不能修改性别
			if (gender == Gender.MALE) {
				maleCheckBox.setChecked(true);
			} else {
				femaleCheckBox.setChecked(true);
			}
			maleCheckBox.setEnabled(false);
			femaleCheckBox.setEnabled(false);
		}
		//上面的文字提示
		String msg = getIntent().getStringExtra("msg");
		// The prompt text comes from the "msg" intent extra, so with no extra the label is blank.
		messageText.setText(msg);
		UserProfile profile = userService.getUserSettings().getProfile();
		if (profile != null && profile.getBirthday() != null) {
			String storedBirthday = profile.getBirthday();
			// onResult stores birthdays as timestamp + ":0", so the last two characters are
			// dropped before parsing, e.g. "12345:0" becomes "12345".
			storedBirthday = storedBirthday.substring(0, storedBirthday.length() - 2);
			Long timestamp = Long.valueOf(storedBirthday);
			String date = DateUtils.timestampToDateString(timestamp);
			birthday = date;
			birthdayText.setText(date);
		} else {
			// onClick and showBirthdayPicker compare against this exact text to tell that no birthday
			// is set, so keep the strings identical.
			birthdayText.setText("点击选择生日");
		}
	}

	private void bindListeners() {
		closeImage.setOnClickListener(this);
		maleLayout.setOnClickListener(this);
		femaleLayout.setOnClickListener(this);
		birthdayLayout.setOnClickListener(this);
		completeButton.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.vote_im_colse://关闭按钮
			finish();
			break;
		case R.id.vote_rl_nan://点击男
			selectGender(maleCheckBox, maleImage);
			break;
		case R.id.vote_rl_nv://点击女
			selectGender(femaleCheckBox, femaleImage);
			break;
		case R.id.vote_rl_xuanze_birthday://点击设置生日
			showBirthdayPicker();
			break;
		case R.id.vote_complete://点击完成按钮
			// A gender is required; a checkbox locked and checked by loadUserInfo also passes.
			if (!maleCheckBox.isChecked() && !femaleCheckBox.isChecked()) {
				Toast.makeText(this,"请选择性别", Toast.LENGTH_SHORT).show();
				return;
			}

			String birthdayValue = birthdayText.getText().toString();
			// The placeholder label means nothing was loaded or picked, so the picker opens right
			// away for the user to choose.
			if ("点击选择生日".equals(birthdayValue)) {
				Toast.makeText(this,"请您设置生日", Toast.LENGTH_SHORT).show();
				showBirthdayPicker();
				return;
			} else {//判断选择的生日不能大于今天
				// Checks the birthday that will be sent. A value not in year-month-day form is
				// sent without the future-date check.
				String[] parts = birthday.split("-");
				if (parts.length == 3) {
					Calendar chooseCalendar = Calendar.getInstance();// 选择的日子
					Calendar nowCalendar = Calendar.getInstance();// 现在日子
					// Months are 1-based in the string and 0-based in Calendar, hence the minus
					// one; toDateKey compares only year, month and day, so today itself is
					// accepted.
					chooseCalendar.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));// 选择的时间

					if (toDateKey(chooseCalendar) > toDateKey(nowCalendar)) {// 选择日期不能大于今天
						Toast.makeText(this, "不能设置未来的日子为生日哦", Toast.LENGTH_LONG).show();
						return;
					}
				}
			}
			Gender isGender = appFacade.getUserService().getUserSettings()
					.getProfile().getGender();
			// Gender is sent only when the profile has none stored; otherwise it is passed as
			// null.
			String gender = null;
			if (isGender == null) {
				gender = maleCheckBox.isChecked() ? "MALE" : "FEMALE";
			}
			// This activity is its own ResultCallback, so the server's answer arrives in onResult.
			HandlerRegistry.getInstance().getSurveyService()
					.updateGenderBirthday(this, gender, birthday, this);
			break;
		case R.id.success_im_colse://成功页面的关闭按钮
			this.finish();
			break;
		default:
			break;
		}
	}
	//选择性别
	private void selectGender(CheckBox cb,ImageView iv) {
		// Clears both choices and both images, then marks only the tapped one, so at most one
		// gender is checked at a time.
		if (cb.isEnabled()) {
			maleImage.setBackgroundResource(R.drawable.tp_weixuanzhong_quan);
			femaleImage.setBackgroundResource(R.drawable.tp_weixuanzhong_quan);
			maleCheckBox.setChecked(false);
			femaleCheckBox.setChecked(false);
			iv.setBackgroundResource(R.drawable.tp_xuanzhong_quan);
			cb.setChecked(true);
		}
	}

	public void showBirthdayPicker() {
		// The range runs from 1 January 1949 to today; months here are 1-based, as the +1 on
		// Calendar.MONTH below shows.
		datePicker.setRangeStart(1949, 1, 1);
		datePicker.c(true);
		datePicker.b(true);
		datePicker.c(pickerColor);
		datePicker.a(pickerColor);
		datePicker.b(pickerColor);
		datePicker.f(pickerColor);
		datePicker.e(pickerColor);
		datePicker.setTextColor(0xff333333, 0xff999999);

		datePicker.d(ConvertUtils.toPx(this, 10.0F));
		datePicker.a(false);
		Calendar calendar = Calendar.getInstance();      //获取当前时间  
		datePicker.setRangeEnd(
				calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH) + 1,
				calendar.get(Calendar.DAY_OF_MONTH));
		// These fields are reset together with the wheels because onDatePicked reads them;
		// confirming without turning a wheel saves 1995-1-1 or the preset below.
		selectedYear = "1995";
		selectedMonth = "1";
		selectedDay = "1";
		datePicker.setSelectedItem(1995, 1, 1);

		// 预置时间
		String date = birthdayText.getText().toString();
		// Only a label that splits on "-" into exactly three parts presets the wheels; the
		// placeholder has no dash, so the 1995-1-1 default stays.
		if (date != null && date.length() > 4) {
			if (!"立即设置".equals(date)) {
				Calendar chooseCalendar = Calendar.getInstance();// 选择的日子
				Calendar nowCalendar = Calendar.getInstance();
				if (!TextUtils.isEmpty(selectedYear)
						&& !TextUtils.isEmpty(selectedMonth)
						&& !TextUtils.isEmpty(selectedDay)) {
					String[] aString = date.split("-");
					if (aString.length == 3) {
						selectedYear = aString[0];
						selectedMonth = aString[1];
						selectedDay = aString[2];
						chooseCalendar.set(Integer.parseInt(selectedYear),
								Integer.parseInt(selectedMonth) - 1,
								Integer.parseInt(selectedDay));// 选择的时间
						// A shown birthday before the 1949 range start is not preselected, e.g.
						// "1948-5-2" leaves the wheels on 1995-1-1 while "1990-5-2" is
						// preselected.
						nowCalendar.set(1949, 0, 1);
						int chooseDate = toDateKey(chooseCalendar);
						int nowDate = toDateKey(nowCalendar);
						if (chooseDate < nowDate) {
							datePicker.setSelectedItem(1995, 1, 1);
						} else {
							datePicker.setSelectedItem(Integer.parseInt(aString[0]),
									Integer.parseInt(aString[1]),
									Integer.parseInt(aString[2]));
						}
					}
				}
			}
		}

		datePicker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
			@Override
			public void onDatePicked(String year, String month, String day) {
				// A future date only shows a toast and leaves birthday and the label unchanged;
				// otherwise both take the tracked selection.
				Calendar chooseCalendar = Calendar.getInstance();// 当前日子
				Calendar nowCalendar = Calendar.getInstance();// 现在日子
				if (!TextUtils.isEmpty(selectedYear)
						&& !TextUtils.isEmpty(selectedMonth)
						&& !TextUtils.isEmpty(selectedDay)) {
					chooseCalendar.set(Integer.parseInt(selectedYear),
							Integer.parseInt(selectedMonth) - 1,
							Integer.parseInt(selectedDay));// 选择的时间
					int chooseDate = toDateKey(chooseCalendar); // 选择日期
					int nowDate = toDateKey(nowCalendar); // 今天日期
					if (chooseDate > nowDate) {
						Toast.makeText(VoteSetBirthdayActivity.this, "不能设置未来的日子为生日哦", Toast.LENGTH_LONG).show();
					} else {
						// Joined with "-" so that showBirthdayPicker can split it back into three
						// parts next time.
						birthday = selectedYear + "-" + selectedMonth + "-"
								+ selectedDay;
						birthdayText.setText(birthday);
					}
				}

			}
		});

		// Each wheel stores its own part and rebuilds the title from the other two parts as the
		// picker reports them, so the title reads year-month-day.
		datePicker.setOnWheelListener(new DatePicker.OnWheelListener() {
			@Override
			public void onYearWheeled(int index, String year) {
				selectedYear = year;
				datePicker.setTitleText(selectedYear + "-"
						+ datePicker.getSelectedMonth() + "-" + datePicker.getSelectedDay());
			}

			@Override
			public void onMonthWheeled(int index, String month) {
				selectedMonth = month;
				datePicker.setTitleText(datePicker.getSelectedYear()
						+ "-" + selectedMonth + "-"
						+ datePicker.getSelectedDay());
			}

			@Override
			public void onDayWheeled(int index, String day) {
				selectedDay = day;
				datePicker.setTitleText(datePicker.getSelectedYear()
						+ "-" + datePicker.getSelectedMonth() + "-"
						+ selectedDay);
			}
		});
		datePicker.show();
	}

	/**
	 * 转化为日期值
	 */
	private int toDateKey(Calendar calendar) {
		// Packs a date into one comparable int: year * 100000 + zero-based month * 100 + day. For
		// 2000-03-15 that is 200000000 + 200 + 15 = 200000215, below 2000-04-01's 200000301.
		int retValue = calendar.get(Calendar.YEAR) * 100000
				+ calendar.get(Calendar.MONTH) * 100 + calendar.get(Calendar.DATE);

		return retValue;
	}

	@Override
	public void onResult(boolean success, String msg) {
		if (success) {
			// Saved as the timestamp followed by ":0", the form loadUserInfo strips back to a
			// number.
			Integer birthdayInt = DateUtils.dateStringToTimestamp(birthday);
			if (userService.getUserSettings().getProfile() != null) {// 1.用户直接把这个完善生日的功能跳过，这个返回值是个空饿
				userService.getUserSettings().getProfile()
						.setBirthday(birthdayInt + ":" + 0);
			}
			// The gender is taken from the checkbox even when it was locked, which then writes the
			// stored value again.
			Gender gender = maleCheckBox.isChecked() ? Gender.MALE
					: Gender.FEMALE;
			// 保存性别
			appFacade.getUserService().getUserSettings().getProfile().setGender(gender);
			// finish removes this screen so the success screen is shown in its place.
			Intent intent = new Intent(this, VoteSuccessActivity.class);
			startActivity(intent);
			finish();
		} else {
			// The server's message is shown when present, otherwise a default text.
			if (TextUtils.isEmpty(msg)) {
				msg = "设置失败";
			}
			contextHelper.showToast(msg, Toast.LENGTH_LONG);
		}
	}
	@Override
	public void onEvent(RespEventChangeSex data) {
	}
}
