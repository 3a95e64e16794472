/*
 * Lets the user pick a tag for a post, either by typing one or by tapping an entry in the latest
 * or hot tag sections, and returns it to the caller as the tag extra with RESULT_OK. Latest tags
 * come from local storage and are shown at once. Hot tags for the circle are requested from the
 * label service and added when its observer reports success. Both sections are built by one lazily
 * created TagSectionBuilder, whose listener handles tag taps and clearing the latest tags. The
 * observer is registered before the load starts and removed in onDestroy.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.publish;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.services2.HandlerRegistry;
import com.belvinia.mifengapp.mifeng.services2.LabelSecretsService;
import com.belvinia.mifengapp.mifeng.models.observers.TagObserver;
import com.belvinia.mifengapp.mifeng.models.storages.TagStorage;
import com.belvinia.mifengapp.mifeng.network.BaseResponse;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;
import com.belvinia.mifengapp.mifeng.ui.widgets.publish.TagSectionBuilder;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import java.util.List;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GenerateTagActivity extends BaseMimiActivity {

    private static final Logger logger = LoggerFactory.getLogger(GenerateTagActivity.class);

    /**
     * Starts the screen with request code 55. The caller receives the chosen tag in
     * onActivityResult under that code.
     */
    public static void start(Activity activity, String circleId) {
        Intent intent = new Intent(activity, GenerateTagActivity.class);
        intent.putExtra("circleId", circleId);
        activity.startActivityForResult(intent, 55);
    }

    private EditText tagEditText;
    private TextView generateButton;
    private LinearLayout container;

    private List<String> hotTags;
    private List<String> latestTags;

    private String circleId;

    /**
     * The section views currently in the container, kept so they can be removed when replaced or
     * cleared.
     */
    private View hotTagsView;
    private View latestTagsView;

    private TagStorage tagStorage;
    private LabelSecretsService tagManager;

    private TagSectionBuilder tagSectionView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generate_tag);
        initViews();
        // getExtras must be non-null here. start() ensures this by always putting circleId.
        circleId = getIntent().getExtras().getString("circleId");

        tagEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button turns green as soon as any character is typed, including spaces that
                // trim will later drop.
                int len = s.length();
                generateButton.setTextColor(getResources().getColor(len > 0 ? R.color.green : R.color.light_gray));
            }
        });

        generateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leading and trailing whitespace is dropped before the validation and length
                // checks.
                String tag = tagEditText.getText().toString().trim();
                // An empty tag passes validation and then matches neither length branch, so
                // clicking with nothing typed does nothing.
                if(!isValidTag(tag)){
                    contextHelper.showToast(R.string.toast_tag_content_error, Toast.LENGTH_SHORT);
                    return;
                }
                int length = tag.length();
                // Accepted tags are 1 to 5 characters long. A six-letter word gets the length
                // toast, and the screen stays open.
                if(length > 0 && length <= 5){
                    setResult(RESULT_OK, new Intent().putExtra("tag", tag));
                    finish();
                }else if(length > 5){
                    contextHelper.showToast(R.string.toast_tag_length_limited, Toast.LENGTH_SHORT);
                }
            }

            // True when the tag consists only of Chinese characters, Latin letters and digits 1-9
            private boolean isValidTag(String tag) {
                // Every run of Chinese characters followed by letters or digits is removed, and
                // anything left over means the tag is invalid. Example: a中b is removed as a, then
                // as 中b, so it passes. tag0 leaves 0 behind and fails, as would a space or
                // punctuation.
                return Pattern.compile("[\u4e00-\u9fa5]*[a-zA-Z1-9]*").matcher(tag).replaceAll("").length() == 0;
            }
        });

        tagStorage = appFacade.getTagStorage();
        // Latest tags are added to the container before hot tags are requested, so the hot section
        // is appended after them.
        showLatestTags();

        tagManager = HandlerRegistry.getInstance().getLabelSecretsService();
        // The observer is registered before loadHotLabels, so a quick response is not missed.
        tagManager.addObserver(tagObserver);
        tagManager.loadHotLabels(circleId);
    }

    @Override
    protected void onDestroy() {
        // tagManager is still null if onCreate stopped before it was assigned.
        if(tagManager != null){
            tagManager.deleteObserver(tagObserver);
        }
        super.onDestroy();
    }

    private void initViews() {
        container = (LinearLayout) findViewById(R.id.container);
        tagEditText = (EditText) findViewById(R.id.generate_tag_edit_text);
        generateButton = (TextView) findViewById(R.id.generate_tag_btn);
    }

    private void showLatestTags() {
        // Nothing is added when storage holds no latest tags.
        latestTags = tagStorage.getLatestTags();

        if(!AppUtils.isNullOrEmpty(latestTags)){
            latestTagsView = getTagSectionView().buildSection(getString(R.string.tag_section_title_latest), latestTags, true);
            container.addView(latestTagsView);
        }
    }

    /**
     * Empties the in-memory list, stores null as the latest tags and removes the section. If there
     * is no section or the list is empty, only an error is logged.
     */
    private void clearLatestTags() {
        if(latestTagsView != null && !AppUtils.isNullOrEmpty(latestTags)){
            latestTags.clear();
            tagStorage.setLatestTags(null);
            container.removeView(latestTagsView);
        }else {
            logger.error("Latest tags is empty.");
        }
    }

    /**
     * Created once and reused for both sections, so both share the same listener.
     */
    private TagSectionBuilder getTagSectionView() {
        if(tagSectionView == null){
            tagSectionView = new TagSectionBuilder(this, container, new TagSectionBuilder.TagListener() {
                @Override
                public void onTagClick(String tag) {
                    // A tapped tag is returned the same way as a typed one, without going through
                    // the typed-tag checks.
                    setResult(RESULT_OK, new Intent().putExtra("tag", tag));
                    finish();
                }

                @Override
                public void onClearClick() {
                    clearLatestTags();
                }
            });
        }
        return tagSectionView;
    }

    private TagObserver tagObserver = new TagObserver() {

        @Override
        protected void onLoadHotTagsSuccess(BaseResponse baseResponse) {
            // The response data is cast unchecked to a list of strings.
            List<String> tags = (List<String>) baseResponse.getData();
            if(!AppUtils.isNullOrEmpty(tags)){
                if(hotTagsView != null){
                    container.removeView(hotTagsView);
                }
                hotTags = tags;
                tagStorage.setHotTags(circleId, tags);
                hotTagsView = getTagSectionView().buildSection(getString(R.string.tag_section_title_hot), tags, false);
                container.addView(hotTagsView);
            }
        }
    };
}
