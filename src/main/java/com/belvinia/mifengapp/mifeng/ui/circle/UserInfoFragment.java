/*
 * Shows a user's extended profile: birthday, location, school, company, profession, income, two
 * tag groups and a photo grid. onCreateView inflates the layout and initViews looks up each view
 * once. onDataChanged, given a UserInformation, fills those views from its MobileSecretUserExtend
 * and keeps that object in a field so showOrganization can read it too. When the data must not be
 * shown, the scroll view is hidden and an empty view with a not-friends message takes its place.
 * Scrolling tells the hosting context, when it is a SelectionListener, whether the page sits at
 * its top.
 */
package com.belvinia.mifengapp.mifeng.ui.circle;

import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.Image;
import com.belvinia.mifengapp.mifeng.models.entities.friend.UserInformation;
import com.belvinia.mifengapp.mifeng.models.entities.profile.SubLabel;
import com.belvinia.mifengapp.mifeng.ui.SelectionListener;
import com.belvinia.mifengapp.mifeng.ui.widgets.AutoLinefeedLayout;
import com.belvinia.mifengapp.mifeng.ui.widgets.EmptyView;
import com.belvinia.mifengapp.mifeng.ui.widgets.secret.ImageGridView;
import com.belvinia.mifengapp.mifeng.utils.DateUtils;
import com.belvinia.mifengapp.servermodels.MobileSecretUserExtend;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link UserInfoFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class UserInfoFragment extends BaseProfileFragment {
    private View rootView;

    private AutoLinefeedLayout portraitTagLayout;
    private AutoLinefeedLayout interestTagLayout;
    private NestedScrollView scrollView;
    private LinearLayout imageLayout;
    private EmptyView emptyView;

    private TextView birthdayView;
    private TextView siteView;
    private TextView schoolView;
    private TextView companyView;
    private TextView professionView;
    private TextView incomeView;

    /**
     * Extension part of the last UserInformation received. It is set in onDataChanged and read by
     * showOrganization, so showOrganization may only run after it is set.
     */
    private MobileSecretUserExtend userExtend;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String firstParam;
    private String secondParam;

    public UserInfoFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment UserInfoFragment.
     */
    public static UserInfoFragment newInstance(String param1, String param2) {
        // Both strings travel in the arguments bundle, which the framework keeps when it
        // re-creates the fragment. onCreate reads them back under the same keys.
        UserInfoFragment fragment = new UserInfoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment built with the plain constructor instead of newInstance has no arguments, and
        // both fields then stay null.
        if (getArguments() != null) {
            firstParam = getArguments().getString(ARG_PARAM1);
            secondParam = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_user_info, container, false);
        initViews();
        return rootView;
    }

    /**
     * Must run after rootView is inflated, because every later update writes into the views cached
     * here. The empty view gets its title and icon now, although it becomes visible only when
     * onDataChanged hides the profile.
     */
    private void initViews() {
        scrollView = (NestedScrollView) rootView.findViewById(R.id.scrollView);
        birthdayView = (TextView) rootView.findViewById(R.id.birthday);
        siteView = (TextView) rootView.findViewById(R.id.user_site);
        schoolView = (TextView) rootView.findViewById(R.id.user_school);
        companyView = (TextView) rootView.findViewById(R.id.user_company);
        professionView = (TextView) rootView.findViewById(R.id.user_profession);
        incomeView = (TextView) rootView.findViewById(R.id.user_annual_incom);
        portraitTagLayout = (AutoLinefeedLayout) rootView.findViewById(R.id.portrait_tag);
        interestTagLayout = (AutoLinefeedLayout) rootView.findViewById(R.id.interest_tag);
        imageLayout = (LinearLayout) rootView.findViewById(R.id.add_layout);
        emptyView = (EmptyView) rootView.findViewById(R.id.empty_view);
        emptyView.setEmptyTitle(getResources().getString(R.string.error_userinfo_not_friends));
        emptyView.setEmptyIcon(R.drawable.kongzhuangtai_ziliao);

        // 滚向顶部后，切换滚动选项
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY,
                                       int oldScrollX, int oldScrollY) {
                // The result goes out through the context, so nothing is reported when the host
                // does not implement SelectionListener. A scrollY of 0 or less sends true; any
                // position further down sends false.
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

    @Override
    public void onDataChanged(int dataType, Object data) {
        // Any other payload, and a UserInformation without an extension, leaves every view as it
        // was.
        if (data instanceof UserInformation) {
            UserInformation information = (UserInformation) data;
            //得到服务器返回的个人资料的扩展部分
            userExtend = information.getMobileSecretUserExtend();
            if (userExtend != null) {
                // The two containers are swapped so that only one of them is visible.
                if (!information.isShowData()) {
                    scrollView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    scrollView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    String birthday = userExtend.getBirthday();
                    if (!TextUtils.isEmpty(birthday)) {
                        // Drops the last two characters and parses the rest as a long, so
                        // "12345678" becomes 123456. The remainder must be all digits, or
                        // Long.valueOf throws.
                        birthday = birthday.substring(0, birthday.length() - 2);
                        Long time = Long.valueOf(birthday);
                        setLabelText(getResources().getString(R.string.userinfo_birthday), DateUtils.timestampToDateString(time), birthdayView);
                    } else {
                        // An empty birthday still resets the label to its bare title.
                        setLabelText(getResources().getString(R.string.userinfo_birthday), "", birthdayView);
                    }
                    setLabelText(getResources().getString(R.string.userinfo_location), userExtend.getProvince(), siteView);
                    // School and company lines are written only when their organization is
                    // non-empty; otherwise the TextView keeps what it showed before.
                    if (!TextUtils.isEmpty(userExtend.getSchoolOrganization())) {
                        showOrganization(schoolView, "SCHOOL");
                    }
                    if (!TextUtils.isEmpty(userExtend.getCompanyOrganization()))
                        showOrganization(companyView, "COMPANY");
                    setLabelText(getResources().getString(R.string.userinfo_location), userExtend.getProvince(), siteView);
                    setLabelText(getResources().getString(R.string.userinfo_profession), userExtend.getProfessionName(), professionView);
                    setLabelText(getResources().getString(R.string.userinfo_income), userExtend.getIncome(), incomeView);
                    // Tag groups and images are rebuilt only when the server sent a list for them.
                    if (userExtend.getInterestLabel() != null) {
                        showInterestTags(userExtend.getInterestLabel());
                    }
                    if (userExtend.getPortraitLabel() != null) {
                        showPortraitTags(userExtend.getPortraitLabel());
                    }
                    if (userExtend.getImageList() != null) {
                        showImages(userExtend.getImageList());
                    }
                }
            }
        }
    }

    /**
     * Null or empty content leaves only the title. Otherwise the two are joined with no separator,
     * so title "A" and content "B" give "AB".
     */
    private void setLabelText(String title, String content, TextView textView) {
        if (TextUtils.isEmpty(content)) {
            textView.setText(title);
        } else {
            textView.setText(title + content);
        }
    }

    private void showImages(ArrayList<Image> imageList) {
        // Returns before clearing, so a null or empty list leaves any earlier grid in place.
        if (imageList == null || imageList.size() == 0) {
            return;
        }
        // Replaces the previous grid with one new grid built from the list.
        imageLayout.removeAllViews();
        ImageGridView imageGridView = new ImageGridView(getActivity());
        imageGridView.showImages(imageList, imageList, 3);
        imageLayout.addView(imageGridView);
    }

    private void showPortraitTags(ArrayList<SubLabel> portraitLabels) {
        // Clears first, so an empty list leaves the tag area blank.
        portraitTagLayout.removeAllViews();
        if (portraitLabels == null || portraitLabels.size() == 0) {
            return;
        }
        for (SubLabel subLabel : portraitLabels) {
            ViewGroup viewGroup = createLabelView(subLabel);
            portraitTagLayout.addView(viewGroup);
        }
    }

    private void showInterestTags(ArrayList<SubLabel> interestLabels) {
        // Same pattern as the portrait tags: clear, then add one inflated label per SubLabel in
        // list order.
        interestTagLayout.removeAllViews();
        if (interestLabels == null || interestLabels.size() == 0) {
            return;
        } else {
            for (SubLabel subLabel : interestLabels) {
                ViewGroup viewGroup = createLabelView(subLabel);
                interestTagLayout.addView(viewGroup);
            }
        }
    }

    /**
     * Inflates one label with no parent view, puts the label name and a fixed text color in its
     * TextView, and stores the SubLabel itself as that TextView's tag.
     */
    private ViewGroup createLabelView(SubLabel subLabel) {
        ViewGroup labelView = (ViewGroup) LayoutInflater.from(getActivity()).
                inflate(R.layout.label_text, null);

        TextView labelName = (TextView) labelView.findViewById(R.id.tv_label);
        labelName.setText(subLabel.getLabelName());
        labelName.setTextColor(getResources().getColor(R.color.gery_feed));

        labelName.setTag(subLabel);
        return labelView;
    }

    /**
     * Any type other than "SCHOOL" is treated as company. The text is the matching prefix string
     * joined directly to the organization name from userExtend.
     */
    public void showOrganization(TextView tv, String type) {
        String value = "";
        if (type.equals("SCHOOL")) {
            value = getResources().getString(R.string.userinfo_scroll) + userExtend.getSchoolOrganization();
            if (userExtend.isSchoolAuth()) {
            } else {
            }
        } else {
            value = getResources().getString(R.string.userinfo_company) + userExtend.getCompanyOrganization();
            if (userExtend.isCompanyAuth()) {
            } else {
            }
        }
        tv.setText(value);
    }

}
