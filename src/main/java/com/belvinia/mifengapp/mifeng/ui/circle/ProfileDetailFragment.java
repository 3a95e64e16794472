/*
 * Detail page that inflates its layout once, caches it in rootView and binds a custom scroll view,
 * introduction, interest and income text views, and a wrapping history panel. newInstance stores
 * two strings in the arguments, which onCreate reads back. A Handler calls updateScrollable on the
 * bound scroll view for each message it handles.
 */
package com.belvinia.mifengapp.mifeng.ui.circle;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.ui.widgets.AutoLinefeedLayout;
import com.belvinia.mifengapp.mifeng.ui.widgets.cardinfo.MyScrollView;

public class ProfileDetailFragment extends BaseProfileFragment {

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment;
     * handleMessage ignores the message's content and relies on scrollView already having been
     * bound by onCreateView.
     */
    private Handler scrollHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            scrollView.updateScrollable();
        }
    };
    private View rootView;
    private MyScrollView scrollView;
    private TextView introductionView;
    private TextView interestView;
    private TextView incomeView;
    private AutoLinefeedLayout historyPanel;

    /**
     * A plain ScrollView with id scroll, separate from the MyScrollView bound from myScroll.
     */
    private ScrollView scrollContainer;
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
     * @return A new instance of fragment ProfileDetailFragment.
     */
    public static ProfileDetailFragment newInstance(String param1, String param2) {
        ProfileDetailFragment fragment = new ProfileDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both strings stay null when the fragment was created without arguments.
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
        // Inflated only once and reused across view re-creation; bindViews re-reads the same views
        // each time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_fragment2, container, false);
        }
        bindViews();
        return rootView;
    }

    private void bindViews() {
        scrollView = (MyScrollView) rootView.findViewById(R.id.myScroll);
        introductionView = (TextView) rootView.findViewById(R.id.tv_introduction);
        interestView = (TextView) rootView.findViewById(R.id.tv_interest);
        incomeView = (TextView) rootView.findViewById(R.id.tv_income);
        historyPanel = (AutoLinefeedLayout) rootView.findViewById(R.id.history_panel);
        scrollContainer = (ScrollView) rootView.findViewById(R.id.scroll);
    }


}
