/*
 * Lets the user type their own friend-impression question and tells the hosting Activity, which
 * must implement QuestionStateListener, when the next step may be enabled. Typing any text enables
 * next and clearing it disables it; attaching enables it and sets the write-question title, while
 * detaching disables it and restores the main title.
 */
package com.belvinia.mifengapp.mifeng.ui.impression;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.ui.TextSupplier;
import com.belvinia.mifengapp.mifeng.ui.fragments.BaseFragment;

import org.apache.commons.lang.StringUtils;

public class FriendImpressionWriteQuestionFragment
        extends BaseFragment
        implements TextWatcher, TextSupplier {
    private EditText questionEditText;
    /**
     * Cached cast of the host Activity, made on first use; a host without this interface makes
     * that first call throw ClassCastException.
     */
    private QuestionStateListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.friend_impression_write_question, null);
        questionEditText = (EditText) rootView.findViewById(R.id.question);
        questionEditText.addTextChangedListener(this);
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        getListener().onNextEnabled();
        getActivity().setTitle(R.string.label_friend_impression_write_question);
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        getListener().onNextDisabled();
        getActivity().setTitle(R.string.label_friend_impression_title);
        super.onDetach();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Runs on every edit. Example: deleting the last character leaves an empty string and disables
     * next; whitespace alone still enables it.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (StringUtils.isNotEmpty(s.toString())) {
            getListener().onNextEnabled();
        } else {
            getListener().onNextDisabled();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * Raw typed text, not trimmed.
     */
    @Override
    public String getText() {
        return questionEditText.getText().toString();
    }

    private QuestionStateListener getListener() {
        if (listener == null) {
            listener = (QuestionStateListener) getActivity();
        }
        return listener;
    }

    /**
     * Implemented by the host Activity to switch its next action on and off.
     */
    public static interface QuestionStateListener {
        public void onNextEnabled();

        public void onNextDisabled();
    }
}
