/*
 * Summary page that inflates a layout holding the avatar, name, sex icon, age, constellation icon,
 * back button, and text views for human value, school, company, profession and location.
 * newInstance stores two strings in the arguments and onCreate reads them back. onCreateView
 * inflates once, caches the view in rootView and runs bindViews on every call to look up each
 * view.
 */
package com.belvinia.mifengapp.mifeng.ui.circle;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;

public class ProfileSummaryFragment extends BaseProfileFragment {
    String sectionOne = null;
    String sectionTwo = null;
    String sectionThree = null;
    String sectionFour = null;
    String sectionFive = null;

    /**
     * Cached between onCreateView calls so the layout is inflated only once for this fragment
     * instance.
     */
    private View rootView;
    private ImageView userAvatarView;
    private TextView nameView;
    private ImageView sexIcon;
    private TextView ageView;
    private ImageView avatarImage;
    private LinearLayout backButton;
    private ImageView constellationIcon;
    private TextView humanValueView;
    private TextView schoolView;
    private TextView companyView;
    private TextView professionView;
    private TextView locationView;

    /**
     * The key strings match the other pages' keys, but each class uses its own private constants,
     * so the keys only need to agree within this class.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String firstParam;
    private String secondParam;


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ProfileSummaryFragment.
     */
    public static ProfileSummaryFragment newInstance(String param1, String param2) {
        ProfileSummaryFragment fragment = new ProfileSummaryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments both fields stay null.
        if (getArguments() != null) {
            firstParam = getArguments().getString(ARG_PARAM1);
            secondParam = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public void onDataChanged(int dataType, Object data) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated only once, so views returned for later pager visits are the same instances.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_fragment1, container, false);
        }
        bindViews();
        return rootView;
    }

    /**
     * Each lookup depends on the ids existing in fragment_fragment1: an id that is missing yields
     * null, and a view of another type makes the cast throw ClassCastException.
     */
    private void bindViews() {
        avatarImage = (ImageView) rootView.findViewById(R.id.img_avatar);
        userAvatarView = (ImageView) rootView.findViewById(R.id.user_avatar);
        nameView = (TextView) rootView.findViewById(R.id.tv_name);
        sexIcon = (ImageView) rootView.findViewById(R.id.sexIcon);
        ageView = (TextView) rootView.findViewById(R.id.age);
        backButton = (LinearLayout) rootView.findViewById(R.id.back_btn);
        constellationIcon = (ImageView) rootView.findViewById(R.id.constell);

        humanValueView = (TextView) rootView.findViewById(R.id.human_value);
        schoolView = (TextView) rootView.findViewById(R.id.tv_school);
        companyView = (TextView) rootView.findViewById(R.id.tv_company);
        professionView = (TextView) rootView.findViewById(R.id.tv_profession);
        locationView = (TextView) rootView.findViewById(R.id.tv_location);
    }
}
