/*
 * Base screen for picking a new avatar or background image and for showing actions on a user card.
 * showAvatarDialog offers camera, album or image search. Camera and album go through the lazily
 * built CaptureImageHelper, which sends the returned image on to CropImageActivity. Results come
 * back in onActivityResult, which passes the final path to the subclass's onAvatarPicked. The
 * helper's capture time is saved to and restored from the instance state, so a camera round trip
 * survives the activity being recreated. The activity stays registered on the event bus from
 * onCreate to onDestroy and shows a toast for failed profile responses.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.services2.CircleApiClient;
import com.belvinia.mifengapp.mifeng.services2.HandlerRegistry;
import com.belvinia.mifengapp.mifeng.models.entities.ImageSearchHotsType;
import com.belvinia.mifengapp.mifeng.models.entities.Violation;
import com.belvinia.mifengapp.mifeng.models.entities.friend.CardInformation;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventUserProfile;
import com.belvinia.mifengapp.mifeng.models.helpers.CaptureImageHelper;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseSaveActionActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.CropImageActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.SearchImageActivity;
import com.belvinia.mifengapp.mifeng.ui.ReportDialog;
import com.belvinia.mifengapp.mifeng.ui.EventBus;
import com.belvinia.mifengapp.mifeng.ui.widgets.TextSizedAlertDialogBuilder;
import com.belvinia.mifengapp.mifeng.ui.widgets.share.ShareDialogHelper;
import com.belvinia.mifengapp.mifeng.utils.EventBusHelper;
import com.belvinia.mifengapp.servermodels.MobileSecretUserExtend;

import java.util.ArrayList;
import java.util.List;

public abstract class SetUserAvatarActivity extends BaseSaveActionActivity implements RespEventUserProfile.Listener {
    /**
     * Created on the first getCaptureImageHelper call, so code should always go through that
     * getter rather than read this field.
     */
    private CaptureImageHelper captureImageHelper;
    /**
     * Built once and then reused. Because the title is only set when the dialog is first built,
     * later showAvatarDialog calls keep the first call's avatar or background title.
     */
    private AlertDialog avatarDialog;
    private AlertDialog operationDialog;
    /**
     * Path of the image the subclass accepted in onAvatarPicked; it stays null until an image has
     * been picked.
     */
    protected String pickedImagePath;
    protected CircleApiClient profileService;


    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSaveVisible(true);
        // savedInstanceState is null on a first launch. After recreation, the stored capture time
        // is put back before any camera result can arrive.
        if (savedInstanceState != null) {
            getCaptureImageHelper().setCaptureImageTime(savedInstanceState.getLong("captureImageTime"));
        }
        profileService = HandlerRegistry.getInstance().getCircleApiClient();
        EventBusHelper.register(this);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
    }

    @Override protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("captureImageTime", getCaptureImageHelper().getCaptureImageTime());
    }

    /**
     * Final, so subclasses hook in through onAvatarPicked and handleOtherResult. The helper gets
     * the first chance at the result. Request code 10 reaches onAvatarPicked only if the helper
     * did not handle it, while code 4 always does. For example, an unhandled code 10 calls
     * onAvatarPicked and then also handleOtherResult.
     */
    @Override protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK counts, so cancelled or failed picks change nothing.
        if (resultCode == RESULT_OK) {
            boolean handled = getCaptureImageHelper().handlerImageIntent(requestCode, resultCode, data);
            if (!handled && requestCode == 10) {
                onAvatarPicked(data.getStringExtra("path"));
            } else if (requestCode == 4) {
                onAvatarPicked(data.getStringExtra("path"));
            }
            if (!handled) {
                handleOtherResult(requestCode, data);
            }
        }
    }

    /**
     * No-op hook for request codes the capture helper did not handle.
     */
    protected void handleOtherResult(int requestCode, Intent data) {
    }

    /**
     * Receives the "path" extra of the returning intent.
     */
    protected abstract void onAvatarPicked(String imagePath);

    protected CaptureImageHelper getCaptureImageHelper() {
        if (captureImageHelper == null) {
            // The single-image callback sends the image on to cropping. The list callback is
            // empty, so multi-image returns do nothing here.
            captureImageHelper = new CaptureImageHelper(this, new CaptureImageHelper.ReturnedImageHandler() {
                @Override public void handleReturnedImage(String imagePath) {
                    CropImageActivity.start(SetUserAvatarActivity.this, imagePath);
                }

                @Override public void handleReturnedImageList(ArrayList<String> imagePathList) {
                }
            });
        }
        return captureImageHelper;
    }

    /**
     * A reportType of -1 selects the more_operation2 items, and any other value selects
     * more_operation; reportType has no other effect. Item 0 shares the card and item 1 opens the
     * report flow.
     */
    protected void showCardOperationDialog(final CardInformation card, final int reportType) {
        TextSizedAlertDialogBuilder builder = new TextSizedAlertDialogBuilder(this, displayMetrics, eventBus);
        builder.setItems(reportType == -1 ? R.array.more_operation2 : R.array.more_operation, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        // Sharing needs the card's named user; without it only an error toast is
                        // shown.
                        if (card.getMobileNamedUser() == null) {
                            contextHelper.showToast(getResources().getString(R.string.error_userinfo_share), Toast.LENGTH_SHORT);
                        } else {
                            // The share helper gets its own new EventBus instance, not this
                            // activity's eventBus.
                            ShareDialogHelper shareHelper = new ShareDialogHelper(SetUserAvatarActivity.this, getResources().getDisplayMetrics(), new EventBus());
                            if (card != null) {
                                shareHelper.shareUserCard(card);
                            }
                        }
                        break;
                    case 1:
                        showCardOperations(card);
                        break;
                    default:
                        break;
                }
            }
        });
        operationDialog = builder.show();
    }

    protected void showCardOperations(final CardInformation card) {
        // No report dialog is shown when the card has no secret-user extension.
        MobileSecretUserExtend follow = card.getMobileSecretUserExtend();
        if (follow != null) {
            showReportDialog(card, Violation.getReportTypeCardInfo(follow));
        }
    }

    protected void showReportDialog(final CardInformation card, List<Violation.ReportItem> reportItems) {
        ReportDialog reportDialog = new ReportDialog(this, displayMetrics, eventBus);
        // Reporting has two steps: the user first picks a reason from reportItems, then a second
        // dialog lists the getReportDesc descriptions, using the selected item's URL and the
        // card's user id.
        reportDialog.showCardReportDialog("uid", "imageId", card, reportItems, new ReportDialog.ReportCallback() {
            @Override public void onReportItemSelected(Violation.ReportItem selectedItem) {
                List<Violation.ReportItem> reportList = Violation.getReportDesc();
                new ReportDialog(SetUserAvatarActivity.this, displayMetrics, eventBus).showReportDialogWithTarget(selectedItem.getUrl(), "uid", card
                        .getUserId(), reportList);
            }
        });
    }

    protected void showAvatarDialog(boolean isAvatar) {
        // Builds the dialog only once; later calls just reshow it if it is hidden.
        if (avatarDialog == null) {
            TextSizedAlertDialogBuilder builder = new TextSizedAlertDialogBuilder(this, displayMetrics, eventBus);
            builder.setTitle(isAvatar ? R.string.dialog_title_modify_avatar : R.string.dialog_title_modify_background);
            builder.setItems(R.array.image_operation, new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                    // Item 0 opens the camera, 1 the album, and 2 the image search with the
                    // CHAT_ICON type.
                    switch (which) {
                        case 0:
                            getCaptureImageHelper().startCamera();
                            break;
                        case 1:
                            getCaptureImageHelper().startAlbum();
                            break;
                        case 2:
                            SearchImageActivity.start(SetUserAvatarActivity.this, ImageSearchHotsType.CHAT_ICON, true);
                            break;

                        default:
                            break;
                    }
                }
            });
            avatarDialog = builder.show();
        } else if (!avatarDialog.isShowing()) {
            avatarDialog.show();
        }
    }

    /**
     * Only failures are handled here. An empty server message falls back to a fixed text, so the
     * user always gets some feedback.
     */
    @Override public void onEvent(RespEventUserProfile event) {
        if (!event.isSuc()) {
            contextHelper.showToast(TextUtils.isEmpty(event.getErrMsg()) ? "操作失败，请重试" : event.getErrMsg(), Toast.LENGTH_LONG);
        }
    }
}
