/*
 * Builds the share confirmation dialog from share_alert_dialog_layout, holding its title,
 * subtitle, round avatar and editable text. Callers fill it with display, open it with show, which
 * restyles the buttons, and read the typed text with getContent.
 */
package com.belvinia.mifengapp.mifeng.models.share;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.ui.EventBus;
import com.belvinia.mifengapp.mifeng.ui.widgets.TextSizedAlertDialogBuilder;

public class ShareAlertDialogBuilder extends TextSizedAlertDialogBuilder {


    private LayoutInflater inflater;

    private EditText contentEdit;

    public EditText getContentEdit() {
        return contentEdit;
    }

    public void setContentEdit(EditText contentEdit) {
        // Only the field is replaced; the inflated editor stays in the layout, but getContent then
        // reads the new one.
        this.contentEdit = contentEdit;
    }

    private ImageView avatar;

    private TextView subTitle;

    private TextView title;

    private DisplayImageOptions displayImageOptions;

    public ShareAlertDialogBuilder(Context context, DisplayMetrics displayMetrics, EventBus eventBus) {

        super(context, displayMetrics, eventBus);
        inflater = LayoutInflater.from(context);
        // Inflated with no parent because setView below attaches it as the dialog's custom
        // content.
        View mView = inflater.inflate(R.layout.share_alert_dialog_layout, null);
        contentEdit = (EditText) mView.findViewById(R.id.content);
        avatar = (ImageView) mView.findViewById(R.id.avatar);
        subTitle = (TextView) mView.findViewById(R.id.sub_title);
        title = (TextView) mView.findViewById(R.id.title);
        setView(mView);
        // Avatars are cached in memory and on disk, decoded as RGB_565 (2 bytes per pixel, no
        // alpha), and drawn rounded with the chat avatar size as corner radius.
        displayImageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(context.getResources().getDimensionPixelSize(R.dimen.chat_list_item_avatar_size)))
                .build();
    }

    /**
     * title is a string resource id. A null subtitle or avatar hides its view, and no branch makes
     * it visible again.
     */
    public void display(int title, String subTitle, String avatar) {
        this.title.setText(title);
        if (subTitle == null) {
            this.subTitle.setVisibility(View.GONE);
        } else {
            this.subTitle.setText(subTitle);
        }
        if (avatar == null) {
            this.avatar.setVisibility(View.GONE);
        } else {
            ImageLoader.getInstance().displayImage(avatar, this.avatar, displayImageOptions);
        }
    }

    @Override
    public AlertDialog show() {
        // Buttons exist only after the dialog has been shown, so they are restyled here; getButton
        // returns null for any button that was not configured.
        AlertDialog dialog = super.show();
        Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        if (negativeButton != null) {
            negativeButton.setBackgroundResource(R.drawable.alert_btn_bg);
        }
        Button neutralButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        if (neutralButton != null) {
            neutralButton.setBackgroundResource(R.drawable.alert_btn_bg);
        }
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (positiveButton != null) {
            positiveButton.setBackgroundResource(R.drawable.alert_btn_bg);
        }


        return dialog;
    }


    public String getContent() {
        // Returns whatever text the user has typed, or an empty string if nothing was entered.
        return contentEdit.getText().toString();
    }
}
