/*
 * Composes a poll post made of a text description and two images, then submits it through the
 * survey service. Each image slot is a FrameLayout: tapping one records it as currentImageWrapper
 * and opens a dialog for camera, album or image search. A picked image goes to CropImageActivity,
 * and the cropped path is stored as imagePath1 or imagePath2 according to the current slot, then
 * previewed once ImageSaveTask has saved it. updatePublishState enables the publish button only
 * when both images are set and the description is non-blank and within 120 measured characters.
 * The RespEventCreateSurvey reply either finishes the screen with RESULT_OK or shows an error.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.publish;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.services2.HandlerRegistry;
import com.belvinia.mifengapp.mifeng.tasks.ImageSaveTask;
import com.belvinia.mifengapp.mifeng.models.entities.ImageSearchHotsType;
import com.belvinia.mifengapp.mifeng.models.entities.circle.Circle;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedType;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventCreateSurvey;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseImageHandlerActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.CropImageActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.SearchImageActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.sysnotify.NeedAuthenticatorActivity;
import com.belvinia.mifengapp.mifeng.ui.EmoticonHelper;
import com.belvinia.mifengapp.mifeng.ui.widgets.TextSizedAlertDialogBuilder;
import com.belvinia.mifengapp.mifeng.ui.widgets.actionbar.MimiMenuItem;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.mifeng.utils.EventBusHelper;

import java.util.Arrays;

import org.apache.commons.lang.StringUtils;

/**
 * 发布投票
 */
public class PublishSurveyActivity extends BaseImageHandlerActivity implements View.OnClickListener, RespEventCreateSurvey.Listener {
    /**
     * Read from the launching intent's postToFeedType and circle extras; either is null when the
     * extra is absent.
     */
    private FeedType feedType;
    private Circle targetCircle;

    private EditText descInput;

    private FrameLayout imageWrapper1;
    private FrameLayout imageWrapper2;
    /**
     * Slot that the next image result belongs to; set on tap in onClick and read both when the
     * crop returns and when the preview is drawn.
     */
    private ViewGroup currentImageWrapper;
    private ImageView imageView1;
    private ImageView imageView2;
    /**
     * Paths of the cropped images; publishing is blocked until both are non-null.
     */
    private String imagePath1;
    private String imagePath2;

    private MimiMenuItem countTipsMenuItem;
    private MimiMenuItem publishMenuItem;
    private AlertDialog imageDialog;

    /**
     * Created lazily on the first crop result and reused for later ones.
     */
    private ImageSaveTask imageLoader;

    /**
     * Inflated only while the first_show_poll_notice_message preference is true; otherwise it
     * stays null.
     */
    private View noticeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_survey);

        EventBusHelper.register(this);

        // Both values must be set before updateTitle, which chooses the subtitle from them.
        feedType = (FeedType) getIntent().getSerializableExtra("postToFeedType");
        targetCircle = (Circle) getIntent().getSerializableExtra("circle");
        updateTitle();
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Until these items exist, updatePublishState cannot update them and falls back to
        // invalidateOptionsMenu.
        countTipsMenuItem = new MimiMenuItem("countTips");
        publishMenuItem = new MimiMenuItem("publish", getString(R.string.action_publish_secret));
        addActionBarItem(countTipsMenuItem);
        addActionBarItem(publishMenuItem);
        updatePublishState();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onMenuItemClick(MimiMenuItem item) {
        if ("publish".equals(item.getKey())) {
            // The 120-character limit is not rechecked at this point; it acts only through the
            // enabled state set in updatePublishState.
            if (imagePath1 == null || imagePath2 == null) {
                return;
            }

            String desc = descInput.getText().toString();
            if (StringUtils.isBlank(desc)) {
                return;
            }

            // Organization posts use the user's organization id and fall back to the target circle
            // when there is no organization; circleId stays null when neither applies.
            String circleId = null;
            if (feedType == FeedType.ORGANIZATION && userService.getMyOrganizationV2() != null) {
                circleId = userService.getMyOrganizationV2().getId();
            } else if (targetCircle != null) {
                circleId = targetCircle.getId();
            }

            // Images are sent in slot order, first then second; the outcome arrives as
            // RespEventCreateSurvey.
            HandlerRegistry.getInstance().getSurveyService().createSurvey(this, feedType, circleId, desc, Arrays.asList(imagePath1, imagePath2));
        }
    }

    @Override
    public void onEvent(RespEventCreateSurvey event) {
        if (event.isSuc()) {
            // Clearing the preference after the first successful poll stops the notice view from
            // being inflated on later visits.
            preferencesHelper.savePrivate(false, "first_show_poll_notice_message");
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            String errMsg = event.getErrMsg();
            // When the status code calls for validation, the authenticator screen opens and no
            // toast is shown; otherwise the server message is shown, or a generic failure text if
            // that message is blank.
            if (!NeedAuthenticatorActivity.launchIfValidationNeeded(this, event.getStatusCode())) {
                if (StringUtils.isNotBlank(errMsg)) {
                    contextHelper.showToast(errMsg, Toast.LENGTH_SHORT);
                } else {
                    contextHelper.showToast(getString(R.string.toast_publish_survey_failed), Toast.LENGTH_SHORT);
                }
            }
        }
    }

    @Override
    protected void onOtherResult(int requestCode, Intent data) {
        // Request code 10 carries an image chosen for cropping and 4 carries the cropped result;
        // both deliver their path in the path extra.
        if (requestCode == 10) {
            // picked image, crop it
            onImageReturned(data.getStringExtra("path"));
        } else if (requestCode == 4) {
            // cropped image
            if (imageLoader == null) {
                imageLoader = new ImageSaveTask(this);
            }

            String imagePath = data.getStringExtra("path");

            // Falls back to the first slot when no slot was tapped in this instance, for instance
            // after the activity was recreated and the field lost.
            if (currentImageWrapper == null) {
                currentImageWrapper = imageWrapper1;
            }
            if (currentImageWrapper == imageWrapper1) {
                imagePath1 = imagePath;
            } else {
                imagePath2 = imagePath;
            }

            // The button state follows the stored path at once, before the image has been saved or
            // previewed.
            updatePublishState();

            // showImagePreview reads currentImageWrapper when the callback fires, not when the
            // save began.
            imageLoader.saveImage(imagePath, new ImageSaveTask.ImageSaveCallback() {
                @Override
                public void onImageSaved(String s, Bitmap bitmap) {
                    showImagePreview(bitmap);
                }

                @Override
                public void onImageProcessed(String s, Bitmap bitmap) {
                    // do nothing
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops further survey events from reaching this
        // activity during teardown.
        EventBusHelper.unregister(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // The tapped slot is remembered before the picker dialog opens, so the later results land
        // in it.
        if (v == imageWrapper1 || v == imageWrapper2) {
            currentImageWrapper = (ViewGroup) v;
            getImageDialog().show();
        }
    }

    @Override
    protected void onImageReturned(String imagePath) {
        if (!StringUtils.isEmpty(imagePath)) {
            // Both slots are sized from imageWrapper1. For example, a 600x300 slot on a 1080 px
            // screen gives 1080*600/300 = 2160, which is passed along with 1080, keeping the
            // slot's 2:1 ratio. A zero height before layout makes the integer division throw
            // ArithmeticException.
            int width = imageWrapper1.getWidth();
            int height = imageWrapper1.getHeight();
            int screenWidth = displayMetrics.widthPixels;
            int pickedWidth = screenWidth * width / height;
            CropImageActivity.start(this, imagePath, pickedWidth, screenWidth);
        }
    }

    private void showImagePreview(Bitmap bitmap) {
        ImageView imageView;
        if (currentImageWrapper != null) {
            if (currentImageWrapper == imageWrapper1) {
                imageView = imageView1;
            } else {
                imageView = imageView2;
            }

            // When no ImageView is held for the slot, its placeholder background and children are
            // cleared and a new match-parent ImageView is added.
            if (imageView == null) {
                imageView = new ImageView(this);
                imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                currentImageWrapper.setBackgroundDrawable(null);
                currentImageWrapper.removeAllViews();
                currentImageWrapper.addView(imageView);
            }
            imageView.setImageBitmap(bitmap);
        }
    }

    private void updateTitle() {
        String title = null;
        // The subtitle is the organization name for organization posts or the target circle's name
        // for circle posts. Every other case, including a missing name, falls back to the generic
        // circle label.
        if (feedType == FeedType.ORGANIZATION && userService.getMyOrganizationV2() != null) {
            title = userService.getMyOrganizationV2().getName();
        } else if (feedType == FeedType.CIRCLE) {
            if (targetCircle != null) {
                title = targetCircle.getName();
            }
        } else {
            title = getString(R.string.feed_type_circle);
        }

        if (title == null) {
            title = getString(R.string.feed_type_circle);
        }

        setActionBarSubtitle(title);
    }

    private void updatePublishState() {
        // The menu items exist only after onCreateOptionsMenu; until then the menu is invalidated,
        // so creation runs and calls back here.
        if (publishMenuItem != null && countTipsMenuItem != null) {
            String content = descInput.getText().toString();
            // Emoticons are counted by EmoticonHelper on the trimmed text; enabling needs
            // non-blank text, at most 120 measured characters and both image paths, so 121
            // disables the button.
            int contentLength = EmoticonHelper.measureEmoticonLength(content.trim());
            boolean enabled = (StringUtils.isNotBlank(content) || contentLength > 0) && contentLength <= 120;
            enabled = enabled && imagePath1 != null && imagePath2 != null;
            publishMenuItem.setIconRes(enabled ? R.drawable.ic_send_btn_enabled : R.drawable.ic_send_btn_disabled);
            publishMenuItem.setEnabled(enabled);
            getActionBarHelper().updateItem(publishMenuItem);

            // The red counter shows how far over the limit the text is, for example 130 gives -10;
            // within the limit it is blank.
            if (contentLength > 120) {
                countTipsMenuItem.setLabel(AppUtils.colorText(String.valueOf(120 - contentLength), getResources().getColor(R.color.light_red)));
            } else {
                countTipsMenuItem.setLabel("");
            }
            getActionBarHelper().updateItem(countTipsMenuItem);
        } else {
            invalidateOptionsMenu();
        }
    }

    private void initViews() {
        descInput = (EditText) findViewById(R.id.poll_desc_input);
        imageWrapper1 = (FrameLayout) findViewById(R.id.poll_image_wrapper_1);
        imageWrapper2 = (FrameLayout) findViewById(R.id.poll_image_wrapper_2);

        // The preference defaults to true, so the notice shows until a poll has been published
        // successfully.
        if (preferencesHelper.getPrivate(boolean.class, "first_show_poll_notice_message", true)) {
            noticeView = ((ViewStub) findViewById(R.id.notice_message)).inflate();
        }


        imageWrapper1.setOnClickListener(this);
        imageWrapper2.setOnClickListener(this);

        descInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The notice stays visible only while the description is empty and hides once
                // typing starts.
                AppUtils.setVisibilityIfChanged(noticeView, StringUtils.isEmpty(editable.toString()) ? View.VISIBLE : View.GONE);
                updatePublishState();
            }
        });
    }

    /**
     * Built once and cached; choices 0, 1 and 2 of the image_operation array map to camera, album
     * and image search.
     */
    private AlertDialog getImageDialog() {
        if (imageDialog == null) {
            TextSizedAlertDialogBuilder builder = new TextSizedAlertDialogBuilder(this, displayMetrics, eventBus);
            builder.setItems(R.array.image_operation, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            clickOnCamera(null);
                            break;
                        case 1:
                            clickOnAlbum(null);
                            break;
                        case 2:
                            SearchImageActivity.start(PublishSurveyActivity.this, ImageSearchHotsType.CHAT_ICON, false);
                            break;
                        default:
                            break;
                    }
                }
            });
            imageDialog = builder.create();
        }
        return imageDialog;
    }
}
