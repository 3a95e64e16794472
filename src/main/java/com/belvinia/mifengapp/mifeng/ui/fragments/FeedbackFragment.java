/*
 * Builds a feedback form with a 200-character text box, a contact field, an image box holding up
 * to six images and a row of single-choice feedback type buttons loaded by a background task. Each
 * content edit and each type tap recomputes whether the host activity, cast to PanelListener in
 * onAttach, should show its submit control: it is shown only when the text is non-empty and a type
 * is selected. The host later calls submit, which passes the text, the images, the selected type
 * id and the contact text to a lazily created FeedbackTask. onAttach must run before any callback
 * that reaches the host.
 */
package com.belvinia.mifengapp.mifeng.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.tasks.FeedTypeTask;
import com.belvinia.mifengapp.mifeng.tasks.FeedbackTask;
import com.belvinia.mifengapp.mifeng.models.ImageBoxBean;
import com.belvinia.mifengapp.mifeng.models.entities.feedback.FeedType;
import com.belvinia.mifengapp.mifeng.models.entities.feedback.MyFeedbackType;
import com.belvinia.mifengapp.mifeng.ui.activities.DeletableImageActivity;
import com.belvinia.mifengapp.mifeng.ui.PanelListener;
import com.belvinia.mifengapp.mifeng.ui.widgets.FeedBackTypeButton;
import com.belvinia.mifengapp.mifeng.ui.widgets.ImageBoxView;

import java.util.ArrayList;

import me.xiaopan.android.widget.LinearLineWrapLayout;

public class FeedbackFragment extends BaseFragment {

    /**
     * Read from the "type" argument in onCreate; stays null when the fragment has no arguments.
     */
    private MyFeedbackType feedbackType;
    private View rootView;
    private EditText contentEdit, contactEdit;
    private TextView contentLengthView;
    private ImageBoxView imageBox;
    private LinearLineWrapLayout typeContainer;
    /**
     * The one chosen type button, or null until the user taps one; submit reads the type id from
     * its tag.
     */
    private FeedBackTypeButton selectedTypeButton;
    private FeedTypeTask feedTypeLoader;
    private FeedbackTask feedbackSubmitter;
    /**
     * The attaching activity; setUserVisibleHint checks it for null because that call can come
     * before onAttach.
     */
    private PanelListener host;

    /**
     * Stores the type under the "type" key as a Serializable so onCreate can read it back,
     * including after the fragment is recreated.
     */
    public static FeedbackFragment newInstance(MyFeedbackType myFeedbackType) {
        FeedbackFragment mFeedbackFragment = new FeedbackFragment();
        Bundle mbundle = new Bundle();
        mbundle.putSerializable("type", myFeedbackType);
        mFeedbackFragment.setArguments(mbundle);
        return mFeedbackFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        host = (PanelListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            feedbackType = (MyFeedbackType) getArguments().getSerializable("type");
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (host != null) {
            // The host is enabled exactly while this page is not visible to the user, and disabled
            // while it is.
            host.onEnabledChanged(!isVisibleToUser);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in a field and reused on later calls instead of being inflated
        // again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_feedback, container, false);
        }

        bindViews();

        // Caps the content at 200 characters, the same limit the counter below displays.
        contentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int length = s.length();
                // Example: after 15 characters are typed the counter reads "15/200".
                contentLengthView.setText(length + "/" + 200);
                // Re-evaluated on every edit, so clearing the text hides the submit control even
                // when a type is still selected.
                updateSubmitButton();
            }
        });

        imageBox = (ImageBoxView) rootView.findViewById(R.id.imageBowView);
        imageBox.setMaxSize(6);
        imageBox.setImageEvent(new ImageBoxView.OnImageClickListener() {
            @Override
            public void onImageClick(String action, ImageBoxBean imageBoxBean) {
                // The action string "noImage" sends the host to onReset; any other action string
                // is passed to DeletableImageActivity as its action.
                if (action.equals("noImage")) {
                    host.onReset();
                } else {
                    DeletableImageActivity.start(getActivity(), action, null);
                }
            }
        });

        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Type buttons appear only once the task reports the list, through the listener built in
        // getFeedTypeLoader.
        getFeedTypeLoader().execute();
        return rootView;
    }

    private void bindViews() {
        contentEdit = (EditText) rootView.findViewById(R.id.edit_box);
        contactEdit = (EditText) rootView.findViewById(R.id.edit_box_contact);
        contentLengthView = (TextView) rootView.findViewById(R.id.contentLength);
        typeContainer = (LinearLineWrapLayout) rootView.findViewById(R.id.linerLinWrapLayout);
    }

    /**
     * Creates the loader once and keeps it; its callback adds one button per received type to
     * typeContainer.
     */
    private FeedTypeTask getFeedTypeLoader() {
        if (feedTypeLoader == null) {
            feedTypeLoader = new FeedTypeTask(getActivity(), new FeedTypeTask.FeedTypeListener() {
                @Override
                public void onFeedTypesReceived(ArrayList<FeedType> feedTypeList) {
                    addFeedTypeButtons(feedTypeList);
                }
            });
        }
        return feedTypeLoader;
    }

    private void addFeedTypeButtons(ArrayList<FeedType> feedTypeList) {
        for (FeedType feedType : feedTypeList) {
            FeedBackTypeButton feedTypeButton = createFeedTypeButton(feedType);
            // A new button gets the black, selected look only when it equals the current
            // selection; with no selection every button starts grey.
            if (selectedTypeButton == null || !selectedTypeButton.equals(feedTypeButton)) {
                feedTypeButton.setGreyBackground();
            } else {
                feedTypeButton.setBlackBackground();
            }
            typeContainer.addView(feedTypeButton);
        }
    }

    private FeedBackTypeButton createFeedTypeButton(FeedType feedType) {
        FeedBackTypeButton button = new FeedBackTypeButton(getActivity());
        button.setText(feedType.getName());
        // The tag carries the type id, which submit later casts to String and sends as the chosen
        // type.
        button.setTag(feedType.getId());
        button.setFocusable(true);
        button.setClickable(true);

        final FeedBackTypeButton finalButton = button;
        button.setOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeps a single selection: the previous choice turns grey before the tapped
                // button turns black and becomes the selection. Tapping the already selected
                // button leaves it selected, since it is greyed and then blackened again.
                if (selectedTypeButton == null) {
                    selectedTypeButton = finalButton;
                    finalButton.setBlackBackground();
                } else {
                    selectedTypeButton.setGreyBackground();
                    finalButton.setBlackBackground();
                    selectedTypeButton = finalButton;
                }
                updateSubmitButton();
            }
        });
        return button;
    }

    private void updateSubmitButton() {
        // Whitespace counts as content here, because TextUtils.isEmpty does not trim; a single
        // space plus a chosen type shows the submit control.
        if (!TextUtils.isEmpty(contentEdit.getText().toString()) && selectedTypeButton != null)
            host.onVisibilityChanged(true);
        else
            host.onVisibilityChanged(false);
    }

    public void addPreviewImage(String key, Bitmap bitmap) {
        imageBox.addImage(key, bitmap);
    }

    public void addImage(String path) {
        imageBox.removeImage(path);
    }

    public void submit() {
        String mContent = contentEdit.getText().toString();
        // Requires a selected type button, since its tag is read without a null check; the contact
        // text is sent as typed, possibly empty.
        getFeedbackSubmitter().startSubmit(mContent, imageBox.getImgs(), (String) selectedTypeButton.getTag(), contactEdit.getText().toString());
    }

    /**
     * Created once and reused, so repeated submits go through the same FeedbackTask instance.
     */
    private FeedbackTask getFeedbackSubmitter() {
        if (feedbackSubmitter == null) {
            feedbackSubmitter = new FeedbackTask(getActivity());
        }
        return feedbackSubmitter;
    }

}
