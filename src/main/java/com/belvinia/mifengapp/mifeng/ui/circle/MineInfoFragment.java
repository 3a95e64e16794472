/*
 * Shows the signed-in user's profile as a column of tappable rows and keeps them in step with the
 * locally cached user settings. onCreateView binds the rows once and sets placeholders, and
 * onResume and onDataChanged then repaint every row from the user service, so edits made in other
 * activities appear when the user comes back. A tap is routed by row identity: some rows open an
 * editing activity, others open an in-place gender popup, date wheel or income picker. Gender,
 * birthday and income are sent to the server, and the local profile cache is written back only in
 * the success paths shown, so the next repaint matches what was saved.
 */
package com.belvinia.mifengapp.mifeng.ui.circle;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.qqtheme.framework.picker.DatePicker;
import cn.qqtheme.framework.util.ConvertUtils;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.services2.CircleApiClient;
import com.belvinia.mifengapp.mifeng.services2.HandlerRegistry;
import com.belvinia.mifengapp.mifeng.services2.SurveyService;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.entities.Gender;
import com.belvinia.mifengapp.mifeng.models.entities.circle.OrganizationType;
import com.belvinia.mifengapp.mifeng.models.entities.profile.UserExtend;
import com.belvinia.mifengapp.mifeng.models.service.UserService;
import com.belvinia.mifengapp.mifeng.ui.EventBus;
import com.belvinia.mifengapp.mifeng.ui.SelectionListener;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.circle.CompanyAndScroolActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.setting.ModifyNicknameActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.setting.MyPortraitActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.setting.MySceneryActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.setting.SearchSchoolActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.setting.SelfIntroduceActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.setting.SetGlobalLocationActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.setting.SetProfessionActivity;
import com.belvinia.mifengapp.mifeng.ui.widgets.SectionTextItemView;
import com.belvinia.mifengapp.mifeng.ui.widgets.TextSizedAlertDialogBuilder;
import com.belvinia.mifengapp.mifeng.ui.widgets.picker.SinglePicker;
import com.belvinia.mifengapp.mifeng.ui.widgets.picker.style.PickerStyle;
import com.belvinia.mifengapp.mifeng.ui.widgets.picker.listener.OnOptionSelectedListener;
import com.belvinia.mifengapp.mifeng.utils.DateUtils;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the click listener for every row. It relies on helpers and on appFacade from
 * BaseProfileFragment for formatting and for placeholder display.
 */
public class MineInfoFragment extends BaseProfileFragment implements SectionTextItemView.TextItemListener {

    /**
     * Bundle keys used by newInstance and read back in onCreate. They must stay identical in both
     * places.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private SectionTextItemView nickNameItem;

    private SectionTextItemView genderItem;

    private SectionTextItemView birthdayItem;

    private SectionTextItemView siteItem;

    private SectionTextItemView schoolItem;

    private SectionTextItemView companyItem;

    private SectionTextItemView introduceItem;

    private SectionTextItemView professionItem;

    private SectionTextItemView incomeItem;

    private SectionTextItemView portraitItem;

    private SectionTextItemView interestItem;

    private SectionTextItemView sceneryItem;

    private NestedScrollView scrollView;


    /**
     * Both are resolved in initViews, which runs in onCreateView before onResume. refreshViews and
     * the click handlers depend on that order.
     */
    protected UserService userService2;
    protected CircleApiClient profileRepository;

    private View rootView;

    /**
     * Created lazily on the first birthday tap and reused afterwards, so its style, range and
     * listeners are applied again on every call.
     */
    DatePicker datePicker;
    /**
     * Opaque black in ARGB. It is passed to the picker's styling calls.
     */
    private int textColor = 0xff000000;

    /**
     * The last birthday composed from the wheel as year-month-day. The upload callback reads it to
     * build the cached timestamp.
     */
    private String birthdayText = "";
    private String firstArgument;
    private String secondArgument;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MineInfoFragment.
     */
    public static MineInfoFragment newInstance(String param1, String param2) {
        // The two strings go into the fragment arguments rather than fields, so they are available
        // again in onCreate when the system recreates the fragment.
        MineInfoFragment fragment = new MineInfoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built without newInstance, and in that case
        // both fields stay null.
        if (getArguments() != null) {
            firstArgument = getArguments().getString(ARG_PARAM1);
            secondArgument = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_mine_info, container, false);
        // Views must be bound before returning, because onResume calls refreshViews on these same
        // fields.
        initViews();
        return rootView;
    }

    @Override
    public void onResume(){
        super.onResume();

        // Runs on every resume, not only the first one, so values changed by the editing
        // activities started from onTextClick show up on return.
        refreshViews();
    }

    private void initViews(){
        // Services are looked up here, not in onCreate, so they are ready only once the view
        // exists.
        userService2 = AppFacade.instance().getUserService();
        profileRepository = HandlerRegistry.getInstance().getCircleApiClient();
        scrollView = (NestedScrollView) rootView.findViewById(R.id.scroll);

        nickNameItem = (SectionTextItemView) rootView.findViewById(R.id.nick_name);
        genderItem = (SectionTextItemView) rootView.findViewById(R.id.sex);
        birthdayItem = (SectionTextItemView) rootView.findViewById(R.id.birthday);
        siteItem = (SectionTextItemView) rootView.findViewById(R.id.user_site);
        schoolItem = (SectionTextItemView) rootView.findViewById(R.id.user_school);
        companyItem = (SectionTextItemView) rootView.findViewById(R.id.user_company);
        introduceItem = (SectionTextItemView) rootView.findViewById(R.id.user_introduce);
        professionItem = (SectionTextItemView) rootView.findViewById(R.id.user_profession);
        incomeItem = (SectionTextItemView) rootView.findViewById(R.id.user_annual_incom);
        portraitItem = (SectionTextItemView) rootView.findViewById(R.id.user_portrait);
        interestItem = (SectionTextItemView) rootView.findViewById(R.id.user_interest);
        sceneryItem = (SectionTextItemView) rootView.findViewById(R.id.user_scenery);

        // Showing the arrow marks each row as editable. refreshViews later hides the gender arrow
        // once a gender is stored.
        genderItem.setContentVisible(View.VISIBLE);
        nickNameItem.setMoreVisible(View.VISIBLE);
        genderItem.setMoreVisible(View.VISIBLE);
        birthdayItem.setMoreVisible(View.VISIBLE);
        siteItem.setMoreVisible(View.VISIBLE);
        schoolItem.setMoreVisible(View.VISIBLE);
        companyItem.setMoreVisible(View.VISIBLE);
        introduceItem.setMoreVisible(View.VISIBLE);
        professionItem.setMoreVisible(View.VISIBLE);
        incomeItem.setMoreVisible(View.VISIBLE);
        portraitItem.setMoreVisible(View.VISIBLE);
        interestItem.setMoreVisible(View.VISIBLE);
        sceneryItem.setMoreVisible(View.VISIBLE);

        // Every row reports to onTextClick, which tells them apart by reference comparison with
        // these fields.
        nickNameItem.setListener(this);
        siteItem.setListener(this);
        schoolItem.setListener(this);
        companyItem.setListener(this);
        introduceItem.setListener(this);
        professionItem.setListener(this);
        incomeItem.setListener(this);
        portraitItem.setListener(this);
        interestItem.setListener(this);
        sceneryItem.setListener(this);
        birthdayItem.setListener(this);
        genderItem.setListener(this);

        // Sets placeholders until refreshViews fills in real values. Rows not listed here get
        // their text only from refreshViews.
        nickNameItem.setText(getString(R.string.no_org_btn_text));
        birthdayItem.setText(getString(R.string.no_org_btn_text));
        genderItem.setText(getString(R.string.no_org_btn_text));
        genderItem.setMoreVisible(View.VISIBLE);
        siteItem.setText(getResources().getString(R.string.no_org_btn_text));
        portraitItem.setText(getResources().getString(R.string.no_org_btn_text));
        interestItem.setText(getResources().getString(R.string.no_org_btn_text));
        sceneryItem.setText(getResources().getString(R.string.no_org_btn_text));
        siteItem.setText(getResources().getString(R.string.no_org_btn_text));
        professionItem.setText(getResources().getString(R.string.no_org_btn_text));

        // Lets a host that implements SelectionListener know whether the content is scrolled to
        // the very top. For example, scrollY 0 reports true and scrollY 1 reports false.
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // getContext() is the host activity here. Hosts that do not implement the
                // interface are simply not notified.
                if (getContext() instanceof SelectionListener) {
                    if (scrollView.getScrollY() <= 0) {
                        ((SelectionListener) getContext()).onSelectedChanged(true);
                    } else {
                        ((SelectionListener) getContext()).onSelectedChanged(false);
                    }
                }
            }
        });
    }

    /**
     * Rebuilds every row from the cached profile and extended info. It performs no network call,
     * so it is cheap to run on each resume and on each data change.
     */
    private void refreshViews() {
        //我的基本信息
        showOrgText(nickNameItem, userService2.getUserSettings().getProfile().getNamedUser() == null ? "" : userService2.getUserSettings().getProfile().getNamedUser().getName());

        // The stored birthday ends in two extra characters, the ":0" suffix that the birthday
        // upload callback appends. For example, "631152000:0" is trimmed to "631152000" before it
        // is parsed as a Long.
        if (userService2.getUserSettings().getProfile() != null && userService2.getUserSettings().getProfile().getBirthday() != null) {
            String birthday = userService2.getUserSettings().getProfile().getBirthday();
            birthday = birthday.substring(0, birthday.length() - 2);
            Long timestamp = Long.valueOf(birthday);

            birthdayItem.setText(DateUtils.timestampToDateString(timestamp));
        } else {
            showOrgText(birthdayItem, "");
        }
        // Gender is compared by enum name. A stored value that is neither MALE nor FEMALE leaves
        // whatever text the row already had, while the arrow is still hidden.
        if (userService2.getUserSettings().getProfile() != null && userService2.getUserSettings().getProfile().getGender() != null) {
            if (userService2.getUserSettings().getProfile().getGender().name().equals(Gender.MALE.name())) {
                genderItem.setText(getString(R.string.user_gender_male));
            } else if (userService2.getUserSettings().getProfile().getGender().name().equals(Gender.FEMALE.name())) {
                genderItem.setText(getString(R.string.user_gender_female));
            }
            // Hiding the arrow goes together with onTextClick, which opens the gender picker only
            // while no gender is stored, so gender can be set just once from here.
            genderItem.setMoreVisible(View.INVISIBLE);
        } else {
            showOrgText(genderItem, "");
            genderItem.setMoreVisible(View.VISIBLE);
        }

        //更多信息
        UserExtend userExtend = appFacade.getUserService().getUserSettings().getUserExtend();
        // The string keys select which organization kind the inherited helper shows. The same keys
        // are passed to CompanyAndScroolActivity in onTextClick.
        showOrganization(schoolItem, "SCHOOL");
        showOrganization(companyItem, "COMPANY");
        showOrgText(introduceItem, userExtend.getIntroduction());
        showOrgText(professionItem, formatProfession(userExtend));
        showOrgText(incomeItem, userExtend.getIncome());
        showSubLabels(userExtend.getPortraitLabel(), portraitItem);
        showSubLabels(userExtend.getInterestLabel(), interestItem);
        // A non-empty image list shows its count followed by the 张 suffix, so three images display
        // as "3张". A null or empty list falls back to the placeholder path.
        if (userExtend.getImageList() != null && userExtend.getImageList().size() > 0) {
            sceneryItem.setText(userExtend.getImageList().size() + "张");
        } else {
            showOrgText(sceneryItem, "");
        }

        showOrgText(siteItem, formatLocation(userExtend));


    }

    /**
     * Any change type triggers a full repaint, because refreshViews reads everything from the
     * cache anyway.
     */
    @Override
    public void onDataChanged(int type, Object data) {
        refreshViews();
    }

    /**
     * Dispatches on which row was tapped. Only the gender, birthday and income rows stay inside
     * this fragment, and the others open activities whose results arrive through onResume.
     */
    @Override
    public void onTextClick(SectionTextItemView view) {
        if (view == nickNameItem) {
            ModifyNicknameActivity.start(getActivity());
        } else if (view == genderItem) {
            // Once a gender is stored, tapping the row does nothing.
            if (userService2.getUserSettings().getProfile() == null || userService2.getUserSettings().getProfile().getGender() == null) {
                showGenderPicker();
            }
        } else if (view == birthdayItem) {
            showBirthdayPicker(birthdayItem);


        } else if (view == siteItem) {
            SetGlobalLocationActivity.start(getActivity());
        } else if (view == schoolItem) {
            // While the organization lock is set, tapping the school row has no effect at all. The
            // company row below has no such check.
            if (!userService2.getUserSettings().getProfile().isOrganizationLock()) {
                // If the user's current organization is a school, the profile's school must match
                // it, so a dialog explains this instead of opening an editor.
                if (userService2.getMyOrganizationV2() != null && userService2.getMyOrganizationV2().getType() == OrganizationType.SCHOOL) {
                    showMessageDialog("您已设置" + userService2.getMyOrganizationV2().getName() + "为组织，您的资料对应的公司/学校须与组织保持一致，不可修改");
                } else {
                    // With no school on file the search screen opens with mode 1, and otherwise
                    // the existing entry is shown. The company branch uses mode 2 in the same way.
                    if (userService2.getUserSettings().getProfile().getSchool() == null) {
                        SearchSchoolActivity.start(getActivity(), 1);
                    } else {
                        CompanyAndScroolActivity.start(getActivity(), "SCHOOL");
                    }
                }
            }
        } else if (view == companyItem) {
            if (userService2.getMyOrganizationV2() != null && userService2.getMyOrganizationV2().getType() == OrganizationType.COMPANY) {
                showMessageDialog("您已设置" + userService2.getMyOrganizationV2().getName() + "为组织，您的资料对应的公司/学校须与组织保持一致，不可修改");
            } else {
                if (userService2.getUserSettings().getProfile().getCompany() == null) {
                    SearchSchoolActivity.start(getActivity(), 2);
                } else {
                    CompanyAndScroolActivity.start(getActivity(), "COMPANY");
                }
            }

        } else if (view == introduceItem) {
            SelfIntroduceActivity.start(getActivity());
        } else if (view == professionItem) {
            SetProfessionActivity.start(getActivity());
        } else if (view == incomeItem) {
            showIncomePicker();
        } else if (view == portraitItem) {
            // The same activity serves both label kinds, and the numeric argument tells them
            // apart: 100 for portrait labels and 101 for interest labels.
            MyPortraitActivity.start(getActivity(), 100);
        } else if (view == interestItem) {
            MyPortraitActivity.start(getActivity(), 101);
        } else if (view == sceneryItem) {
            MySceneryActivity.start(getActivity());
        }
    }

    /**
     * Shows a full-screen popup with male, female and cancel choices. Each choice uploads at once
     * and closes the popup without waiting for the server reply.
     */
    public void showGenderPicker() {

        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_reset, null);
        final PopupWindow popupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setContentView(contentView);
        RelativeLayout rlShow = (RelativeLayout) contentView.findViewById(R.id.rl_show);
        RelativeLayout male = (RelativeLayout) contentView.findViewById(R.id.sex_nan);
        RelativeLayout female = (RelativeLayout) contentView.findViewById(R.id.sex_nv);
        RelativeLayout cancel = (RelativeLayout) contentView.findViewById(R.id.reset_rl_canle);
        // Alpha uses a 0 to 255 scale, so 120 gives the backdrop about 47% opacity. Tapping that
        // backdrop dismisses the popup.
        rlShow.getBackground().setAlpha(120);
        rlShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        male.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the enum name as the gender with a null birthday, so only the gender is
                // updated. The result arrives later through the callback.
                HandlerRegistry.getInstance().getSurveyService().updateGenderBirthday((BaseMimiActivity) getActivity(), Gender.MALE.name(), null, new SurveyService.ResultCallback() {
                    @Override
                    public void onResult(boolean success, String error) {
                        // On success the cached profile is updated before the row, so a later
                        // refreshViews shows the same value and keeps the arrow hidden.
                        if (success) {
                            appFacade.getUserService().getUserSettings().getProfile().setGender(Gender.MALE);
                            Toast.makeText(getActivity(), "设置成功", Toast.LENGTH_LONG).show();
                            genderItem.setText("男");
                            genderItem.setMoreVisible(View.INVISIBLE);
                        } else {
                            // A blank server message is replaced with a generic failure text so
                            // the toast is never empty.
                            error = TextUtils.isEmpty(error) ? "设置失败" : error;
                            Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
                        }
                    }
                });
                // Dismissing right away means a failure is reported only by toast, after the popup
                // is already gone.
                popupWindow.dismiss();
            }
        });
        female.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the male branch with FEMALE and the matching row text.
                HandlerRegistry.getInstance().getSurveyService().updateGenderBirthday((BaseMimiActivity) getActivity(), Gender.FEMALE.name(), null, new SurveyService.ResultCallback() {
                    @Override
                    public void onResult(boolean success, String error) {
                        if (success) {
                            appFacade.getUserService().getUserSettings().getProfile().setGender(Gender.FEMALE);

                            Toast.makeText(getActivity(), "设置成功", Toast.LENGTH_LONG).show();

                            genderItem.setText("女");
                            genderItem.setMoreVisible(View.INVISIBLE);
                        } else {
                            error = TextUtils.isEmpty(error) ? "设置失败" : error;
                            Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
                        }
                    }
                });

                popupWindow.dismiss();
            }
        });


        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        // A transparent background drawable together with outside touch lets the popup close on
        // outside taps. The dimmed layer comes from rlShow rather than from the window.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setClippingEnabled(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
        // The popup fills the screen, so the activity's R.id.sex view serves only as the anchor
        // that supplies the window. That view must exist in the host layout.
        popupWindow.showAtLocation((View) getActivity().findViewById(R.id.sex), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Track the wheel position as strings. They are reset to 1995-1-1 on each open, and
     * onDatePicked uses its own arguments rather than these fields.
     */
    public String birthYear;
    public String birthMonth;
    public String birthDay;

    /**
     * Configures and shows the shared date wheel, preselecting either the row's current date or
     * 1995-1-1. It uploads the chosen date, and the view parameter is not read.
     */
    public void showBirthdayPicker(View view) {
        //生日滚轮
        if (datePicker == null) {
            datePicker = new DatePicker(getActivity());
        }
        //滚轮样式
        datePicker.c(true);
        datePicker.b(true);
        datePicker.c(textColor);
        datePicker.a(textColor);
        datePicker.b(textColor);
        datePicker.f(textColor);
        datePicker.e(textColor);
        datePicker.setTextColor(0xff333333, 0xff999999);
        datePicker.d(ConvertUtils.toPx(getActivity(), 10.0F));
        datePicker.a(false);
        //计算最小日期
        datePicker.setRangeStart(1949, 1, 1);
        Calendar cal = Calendar.getInstance();
        datePicker.setRangeEnd(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
        this.birthYear = "1995";
        this.birthMonth = "1";
        this.birthDay = "1";

        //初始默认日期
        datePicker.setSelectedItem(1995, 1, 1);
        // The row text is reused as the starting date, and it is trusted only when it is longer
        // than four characters and is not the literal 立即设置 text.
        String initialDate = birthdayItem.getText();
        if (initialDate != null && initialDate.length() > 4 && !"立即设置".equals(initialDate)) {
            Calendar chooseDay = Calendar.getInstance();
            Calendar today = Calendar.getInstance();
            if (!TextUtils.isEmpty(birthYear) && !TextUtils.isEmpty(birthMonth) && !TextUtils.isEmpty(birthDay)) {
                // Expects year-month-day separated by hyphens, for example "1990-5-20", which
                // selects 1990, 5, 20. Any other part count keeps the 1995 default, and each part
                // must be numeric for parseInt.
                String[] bs = initialDate.split("-");
                if (bs.length==3) {
                    this.birthYear = bs[0];
                    this.birthMonth = bs[1];
                    this.birthDay = bs[2];
                    chooseDay.set(Integer.parseInt(birthYear), Integer.parseInt(birthMonth) - 1, Integer.parseInt(birthDay));
                    // Reused here as the lower bound, 1949-01-01 with a zero-based month. A stored
                    // date earlier than the picker's range start falls back to the 1995 default.
                    today.set(1949, 0, 1);
                    if (toDateNumber(chooseDay) < toDateNumber(today)) {
                        datePicker.setSelectedItem(1995, 1, 1);
                    } else {
                        datePicker.setSelectedItem(Integer.parseInt(bs[0]), Integer.parseInt(bs[1]), Integer.parseInt(bs[2]));
                    }
                }

            }

        }
        datePicker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
            @Override
            public void onDatePicked(String year, String month, String day) {
                Calendar chooseDay = Calendar.getInstance();
                Calendar today = Calendar.getInstance();
                // When all three parts are present the date is checked against today and written
                // to the row before the server replies. Otherwise birthdayText keeps its earlier
                // value, and that value is what gets sent.
                if (!TextUtils.isEmpty(year) && !TextUtils.isEmpty(month) && !TextUtils.isEmpty(day)) {

                    chooseDay.set(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day));
                    // Both calendars are compared as packed numbers from toDateNumber, which
                    // ignores time of day, so picking today itself is allowed.
                    if (toDateNumber(chooseDay) > toDateNumber(today)) {
                        Toast.makeText(getActivity(), "不能设置未来的日子为生日哦", Toast.LENGTH_LONG).show();
                        return;
                    } else {
                        birthdayText = year + "-" + month + "-" + day;
                        birthdayItem.setText(birthdayText);
                    }
                }
                // Sends a null gender with the birthday text, so only the birthday is updated.
                HandlerRegistry.getInstance().getSurveyService().updateGenderBirthday((BaseMimiActivity)
                        getActivity(), null, birthdayText, new SurveyService.ResultCallback() {
                    @Override
                    public void onResult(boolean success, String error) {
                        if (success) {
                            Toast.makeText(getActivity(), "修改成功", Toast.LENGTH_SHORT).show();
                            // The cached form is the converted timestamp followed by ":0".
                            // refreshViews strips those last two characters before it parses the
                            // value.
                            Integer date = DateUtils.dateStringToTimestamp(birthdayText);
                            if (userService2.getUserSettings().getProfile() != null) {
                                userService2.getUserSettings().getProfile().setBirthday(date + ":" + 0);
                            }
                        } else {
                            error = TextUtils.isEmpty(error) ? "设置失败" : error;
                            Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
        // Each wheel event updates the title from the one changed field plus the picker's current
        // values for the other two, so the title always shows a full date.
        datePicker.setOnWheelListener(new DatePicker.OnWheelListener() {
            @Override
            public void onYearWheeled(int index, String item) {
                birthYear = item;
                datePicker.setTitleText(birthYear + "-" + datePicker.getSelectedMonth() + "-" + datePicker.getSelectedDay());
            }

            @Override
            public void onMonthWheeled(int index, String item) {
                birthMonth = item;
                datePicker.setTitleText(datePicker.getSelectedYear() + "-" + birthMonth + "-" + datePicker.getSelectedDay());
            }

            @Override
            public void onDayWheeled(int index, String item) {
                birthDay = item;
                datePicker.setTitleText(datePicker.getSelectedYear() + "-" + datePicker.getSelectedMonth() + "-" + birthDay);
            }
        });
        datePicker.show();
    }

    /**
     * Packs a date into one comparable int: year times 100000, plus zero-based month times 100,
     * plus day. For example, 15 March 2000 gives 2000*100000 + 2*100 + 15 = 200000215. Month and
     * day together stay at 1131 or below, so year still decides the order first.
     */
    private int toDateNumber(Calendar calendar) {
        //取年月日的数值
        return calendar.get(Calendar.YEAR) * 100000 + calendar.get(Calendar.MONTH) * 100 + calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Builds a one-button, centred message dialog that only the button can close. It is used for
     * the school and company locks.
     */
    private void showMessageDialog(String message) {
        TextSizedAlertDialogBuilder builder = new TextSizedAlertDialogBuilder(getActivity(), getResources().getDisplayMetrics(), new EventBus());

        builder.setMessage(message);
        builder.setMessageGravity(Gravity.CENTER);
        // The single negative button only dismisses. There is no other action.
        builder.setNegativeButton(R.string.i_know, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }


    /**
     * Opens a single-choice wheel filled from the select_year_income array, preselects the stored
     * income, and saves a new choice both locally and remotely.
     */
    private void showIncomePicker() {
        List<String> incomes_data = Arrays.asList(getResources().getStringArray(R.array.select_year_income));

        SinglePicker<String> picker = new SinglePicker<String>(getActivity(), incomes_data);
        // Passing false leaves cycling enabled, so the wheel wraps from the last entry back to the
        // first.
        picker.setCycleDisable(false);

        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        PickerStyle style = new PickerStyle();
        style.setLineVisible(false);
        picker.setPickerStyle(style);

        UserExtend userExtend = appFacade.getUserService().getUserSettings().getUserExtend();
        // A stored income preselects that entry, and otherwise the first array entry is selected,
        // which requires the array to be non-empty.
        if (!TextUtils.isEmpty(userExtend.getIncome())) {
            picker.setSelectedItem(userExtend.getIncome());
        } else {
            picker.setSelectedItem(incomes_data.get(0));
        }
        // The picker is made as wide as the default display.
        picker.setWidth(wm.getDefaultDisplay().getWidth());
        picker.setOnOptionSelectedListener(new OnOptionSelectedListener<String>() {
            @Override
            public void onOptionSelected(int index, String item) {
                incomeItem.setText(item);
                Map<String, Object> infoMap = new HashMap<>();
                // Only the "income" key goes in the map. The full UserExtend is passed along with
                // it.
                infoMap.put("income", item);

                UserExtend userExtend = appFacade.getUserService().getUserSettings().getUserExtend();

                userExtend.setIncome(item);
                profileRepository.changePersonalInfo(infoMap, userExtend);
            }
        });
        picker.show();

    }
}
