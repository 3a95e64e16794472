/*
 * Builds report dialogs on top of TextSizedAlertDialogBuilder, listing the descriptions of the
 * given report items and acting on the user's choice. Two methods use a single-choice list with a
 * commit button: one opens ReportActivity with the chosen item, the other starts a ReportTask
 * directly with a target type. The card variant uses a plain list that acts on tap, sending image
 * reports through ReportTask or handing a FALSE_DESC item back to the caller. Every method casts
 * the context to Activity, so the builder must be created with an Activity.
 */
package com.belvinia.mifengapp.mifeng.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.Image;
import com.belvinia.mifengapp.mifeng.models.entities.Violation;
import com.belvinia.mifengapp.mifeng.models.entities.friend.CardInformation;
import com.belvinia.mifengapp.mifeng.tasks.ReportTask;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.ReportActivity;
import com.belvinia.mifengapp.mifeng.ui.widgets.TextSizedAlertDialogBuilder;
import com.belvinia.mifengapp.mifeng.utils.ToastHelper;

import java.util.ArrayList;
import java.util.List;

public class ReportDialog extends TextSizedAlertDialogBuilder {


    public ReportDialog(Context context, DisplayMetrics metrics, EventBus listener) {
        super(context, metrics, listener);
    }

    public void showReportDialog(final String targetId, final String contentId, final List<Violation.ReportItem> items) {
        setTitle(R.string.report_dialog_title);
        // Descriptions are copied in list order, so the index chosen in the dialog maps straight
        // back to items.
        String[] reportDesc = new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            reportDesc[i] = items.get(i).getDesc();
        }
        // A one-slot array lets the anonymous listener record the choice while the variable stays
        // final. -1 means nothing has been picked yet, matching the -1 initial checked item passed
        // below.
        final int[] checkedIndex = {-1};
        setSingleChoiceItems(reportDesc, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                checkedIndex[0] = which;
            }
        });
        setPositiveButton(R.string.commit_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Committing with no choice only shows a toast; otherwise the chosen item's
                // description and type go to ReportActivity.
                if (checkedIndex[0] == -1) {
                    ToastHelper.showToast(context, R.string.report_select, Toast.LENGTH_LONG);
                } else {
                    Violation.ReportItem item = items.get(checkedIndex[0]);
                    ReportActivity.start((Activity) context, targetId, contentId, item.getDesc(), item.getType());
                }
            }
        });
        // If the activity is already finishing, the dialog is configured but never shown.
        if (!((Activity) context).isFinishing()) {
            show();
        }
    }

    public void showReportDialogWithTarget(final String targetId, final String contentId, final String targetType, final List<Violation.ReportItem> items) {
        // Same selection flow as showReportDialog, but commit sends the report straight through
        // ReportTask with the extra targetType instead of opening a screen.
        setTitle(R.string.report_dialog_title);
        String[] reportDesc = new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            reportDesc[i] = items.get(i).getDesc();
        }
        final int[] checkedIndex = {-1};
        setSingleChoiceItems(reportDesc, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                checkedIndex[0] = which;
            }
        });
        setPositiveButton(R.string.commit_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // As above, -1 means the user pressed commit without choosing an item.
                if (checkedIndex[0] == -1) {
                    ToastHelper.showToast(context, R.string.report_select, Toast.LENGTH_LONG);
                } else {
                    Violation.ReportItem item = items.get(checkedIndex[0]);
                    new ReportTask((Activity) context).startReport(targetId, contentId, targetType, item.getType());
                }
            }
        });
        if (!((Activity) context).isFinishing()) {
            show();
        }
    }

    public void showCardReportDialog(final String circleId, final String cardBody, final CardInformation cardInformation, final List<Violation.ReportItem> items, final ReportCallback callback) {
        setTitle(R.string.report_dialog_title);
        String[] reportDesc = new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            reportDesc[i] = items.get(i).getDesc();
        }
        // Plain items act on the first tap, with no commit button and no checked state.
        setItems(reportDesc, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Violation.ReportItem item = items.get(which);
                // Types are matched by exact string. Any type not listed here does nothing. The
                // scenery item shares FALSE_AVATAR with the avatar item and is told apart by its URL.
                if (item.getType().equals("FALSE_AVATAR") && item.getUrl().equals("user/information/report")) {
                    // For this page the image argument is an empty string rather than a list of
                    // image ids.
                    new ReportTask((Activity) context).startReportWithImage(item.getUrl(), circleId, cardInformation.getUserId(), item.getType(), "");
                } else if (item.getType().equals("BACKGROUND_VIOLATION")) {
                    // Background reports send the card body and the comma-joined background image
                    // ids.
                    new ReportTask((Activity) context).startReportWithImageKey(item.getUrl(), circleId, cardBody, cardInformation.getUserId(), item.getType(), getBackgroundImageIds(cardInformation));
                } else if (item.getType().equals("FALSE_AVATAR")) {
                    new ReportTask((Activity) context).startReportWithImage(item.getUrl(), circleId, cardInformation.getUserId(), item.getType(), getMobileSecretImageIds(cardInformation));
                } else if (item.getType().equals("FALSE_DESC")) {
                    // FALSE_DESC is not sent from here; the callback receives the item, so it must
                    // be non-null whenever the list can contain this type.
                    callback.onReportItemSelected(item);
                }
            }
        });
        if (!((Activity) context).isFinishing()) {
            show();
        }
    }

    /**
     * Joins the ids of the extended image list with commas. For example, images with ids 11, 12
     * and 13 give "11,12,13"; one image gives its id alone, and an empty list or missing extended
     * info gives an empty string.
     */
    private String getMobileSecretImageIds(CardInformation cardInformation) {
        if (cardInformation.getMobileSecretUserExtend() == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        ArrayList<Image> images = cardInformation.getMobileSecretUserExtend().getImageList();
        for (int i = 0; i < images.size(); i++) {
            sb.append(images.get(i).getId());
            if (i != images.size() - 1) {
                sb.append(",");
            }
        }
        return sb.toString();
    }

    /**
     * Uses the same comma joining as getMobileSecretImageIds, but over the background images.
     */
    private String getBackgroundImageIds(CardInformation cardInformation) {
        if (cardInformation.getMobileSecretUserExtend() == null) {
            return "";
        }

        StringBuffer sb = new StringBuffer();
        ArrayList<Image> images = cardInformation.getMobileSecretUserExtend().getBackgroundImages();
        for (int i = 0; i < images.size(); i++) {
            sb.append(images.get(i).getId());
            if (i != images.size() - 1) {
                sb.append(",");
            }
        }
        return sb.toString();
    }

    /**
     * Lets the caller handle report items that this dialog does not send itself.
     */
    public interface ReportCallback {
        void onReportItemSelected(Violation.ReportItem item);
    }
}
