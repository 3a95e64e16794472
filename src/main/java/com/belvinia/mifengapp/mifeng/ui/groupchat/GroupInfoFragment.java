/*
 * Creation step where the user sets a group's avatar, name and description, or sees a quota-full
 * screen when no more groups may be created. The avatar comes from the camera, the gallery or an
 * image search. The camera and gallery paths lead to a crop screen, and a cropped result's path is
 * stored in the host's GroupChatInfo. Each text edit and each cropped avatar reruns validateInput,
 * which also copies name and description into GroupChatInfo; its result enables or disables the
 * next-step label that submits the step through the host. The quota from the arguments picks which
 * screen shows, and it is fetched again on resume while it is full.
 */
package com.belvinia.mifengapp.mifeng.ui.groupchat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.entities.ImageSearchHotsType;
import com.belvinia.mifengapp.mifeng.models.helpers.FileHelper;
import com.belvinia.mifengapp.mifeng.tasks.GroupQuotaTask;
import com.belvinia.mifengapp.mifeng.ui.activities.CropImageActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.SearchImageActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.CreateGroupChatActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.GroupChatListActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.webview.WebViewActivity;
import com.belvinia.mifengapp.mifeng.ui.widgets.TextSizedAlertDialogBuilder;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import java.io.File;

public class GroupInfoFragment extends BaseGroupChatFragment implements View.OnClickListener {

    private View groupInfoView;
    private View groupFullView;
    private TextView titleView;

    private ImageButton cameraIcon;
    private Button enterButton;
    private EditText nameEdit, descEdit;
    private TextView nextStepView;
    private ImageView cleanNameView, cleanDescView;
    private TextView descCountView;
    private TextView protocolView;

    /**
     * Target file for camera captures, created on first use by getIconFile.
     */
    private File iconFile;

    /**
     * Number of groups the user may still create; 0 or less switches to the full screen.
     */
    private int quota;

    //最大描述长度：250
    private final int maxDescLength = 250;

    //dialog
    private AlertDialog iconDialog;

    private GroupQuotaTask quotaLoader;

    /**
     * Set by updateQuotaState. While true, onResume asks the quota task again, so the form can
     * come back once a slot frees up.
     */
    private boolean quotaFull = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments to be set; a missing "quota" key defaults to 3.
        quota = getArguments().getInt("quota", 3);
        quotaLoader = new GroupQuotaTask(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.create_group_chat_group_info, null);
        groupInfoView = view.findViewById(R.id.group_info);
        groupFullView = view.findViewById(R.id.group_full);
        titleView = (TextView) view.findViewById(R.id.title);

        nameEdit = (EditText) view.findViewById(R.id.name_et);
        descEdit = (EditText) view.findViewById(R.id.desc_et);
        cameraIcon = (ImageButton) view.findViewById(R.id.camera_icon);
        nextStepView = (TextView) view.findViewById(R.id.next_step);
        cleanDescView = (ImageView) view.findViewById(R.id.imgCleanDes);
        cleanNameView = (ImageView) view.findViewById(R.id.imgClean);
        descCountView = (TextView) view.findViewById(R.id.tv_desc_num);
        protocolView = (TextView) view.findViewById(R.id.protocol);

        cameraIcon.setOnClickListener(this);
        // The same watcher serves both fields. Only the description gets length handling, but both
        // revalidate on every change.
        bindDescWatcher(nameEdit);
        bindDescWatcher(descEdit);
        // The cursor stays hidden until the name field is tapped.
        nameEdit.setCursorVisible(false);
        nameEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameEdit.setCursorVisible(true);
            }
        });

        // Needs the host to be a CreateGroupChatActivity, since getGroupChatInfo returns null
        // otherwise and this call would throw. A path stored earlier is shown as the rounded
        // avatar right away.
        if (getGroupChatInfo().getFilePath() != null) {
            ImageLoader.getInstance().displayImage(AppUtils.toFileUrl(getGroupChatInfo().getFilePath()), cameraIcon,
                    AppUtils.roundedDisplayOptions(getResources().getDimensionPixelSize(R.dimen.chat_group_avatar_size)));
        }

        enterButton = (Button) view.findViewById(R.id.enter_group_chat_btn);
        enterButton.setOnClickListener(this);
        cleanNameView.setOnClickListener(this);
        cleanDescView.setOnClickListener(this);

        //群管理额度
        updateQuotaState(quota);

        // Runs after the views exist so validateInput can read both fields. Without an avatar the
        // label starts disabled.
        setNextStepEnabled(validateInput());

        // 设置，《创建群聊规则》
        String agree = getString(R.string.agree_group_protocol);
        String protocol = getString(R.string.group_protocol);
        SpannableStringBuilder style = new SpannableStringBuilder(agree);
        // Colors only the tail of the agreement text, which must end with the protocol text. With
        // an agreement of 12 characters and a protocol of 6, characters 6 to 11 are colored.
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.action_bar_action_enabled_text)), agree.length() - protocol.length(), agree.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        protocolView.setText(style);
        protocolView.setEnabled(true);
        protocolView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the rules page at the default host plus a fixed path.
                WebViewActivity.startWithUrl(getActivity(),
                        AppFacade.instance().getHostHelper().getDefaultDomainHost() + "/app/group/owner/rule",
                        false);
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // super.onResume has already pushed the title and label. The quota is fetched again only
        // while it is full, and the callback reruns updateQuotaState, which can bring the form
        // back.
        if (quotaFull) {
            quotaLoader.requestQuota(false, new GroupQuotaTask.QuotaListener() {
                @Override
                public void onQuotaLoaded(int amount) {
                    updateQuotaState(amount);
                }
            });
        }
    }

    /**
     * The parameter shadows the field. This stores the quota in the field, refreshes the title and
     * switches the views and quotaFull.
     */
    private void updateQuotaState(int quota) {
        this.quota = quota;
        // The quota fills the title's format argument as text, so 2 becomes "2".
        titleView.setText(getString(R.string.create_group_chat_name_hint, quota + ""));
        // Zero or a negative number counts as full.
        if (quota > 0) {
            quotaFull = false;
            groupInfoView.setVisibility(View.VISIBLE);
            groupFullView.setVisibility(View.GONE);
        } else {
            quotaFull = true;
            groupInfoView.setVisibility(View.GONE);
            groupFullView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public String getNextStepText() {
        // A full quota gives an empty next-step label.
        return quota > 0 ? super.getNextStepText() : "";
    }

    @Override
    public boolean validateInput() {
        // Checks in order that both fields exist, GroupChatInfo is reachable, an avatar path is
        // set, and name and description are non-empty. The commons-lang isEmpty tests length only,
        // so a name of one space passes. Only when every check passes are name and description
        // copied into GroupChatInfo; otherwise the values stored earlier stay there.
        boolean valid = false;

        if (nameEdit != null && descEdit != null) {
            if (getGroupChatInfo() != null) {
                if (getGroupChatInfo().getFilePath() != null) {
                    if (!org.apache.commons.lang.StringUtils.isEmpty(nameEdit.getEditableText().toString())) {
                        if (!org.apache.commons.lang.StringUtils.isEmpty(descEdit.getEditableText().toString())) {
                            valid = true;
                            getGroupChatInfo().setDescription(descEdit.getText().toString());
                            getGroupChatInfo().setName(nameEdit.getText().toString());
                        }
                    }
                }
            }
        }

        return valid;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.camera_icon:
                showIconDialog();
                break;
            case R.id.enter_group_chat_btn:
                // Leaves the flow: opens the group list and finishes the host.
                GroupChatListActivity.start(getActivity());
                getActivity().finish();
                break;
            case R.id.imgClean:
                // Clearing a field fires its watcher, which revalidates and so disables the next
                // step.
                nameEdit.setText("");
                break;
            case R.id.imgCleanDes:
                descEdit.setText("");
                break;
            default:
                break;
        }
    }

    private void showIconDialog() {
        // The dialog is built once and kept in iconDialog, and later taps show it again. Items map
        // by index: 0 camera, 1 gallery, 2 image search.
        if (iconDialog == null) {
            TextSizedAlertDialogBuilder builder = new TextSizedAlertDialogBuilder(
                    this.getActivity(), displayMetrics, activityHelper);
            builder.setTitle(R.string.dialog_title_set_group_icon);
            builder.setItems(R.array.image_operation, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0: {
                            if (!openCamera()) {
                            }
                            break;
                        }
                        case 1: {
                            if (!openGallery()) {
                            }
                            break;
                        }
                        case 2: {
                            if (!openImageSearch()) {
                            }
                        }
                    }
                }
            });
            iconDialog = builder.show();
        } else {
            iconDialog.show();
        }
    }

    private boolean openCamera() {
        boolean success = false;

        // The camera gets an output location, so the photo is written to getIconFile instead of
        // coming back in the result intent.
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        // Without an app that can handle the intent, only a toast is shown and false is returned.
        if (!AppUtils.canHandleIntent(getActivity(), intent)) {
            toastHelper.showToast(getString(
                    R.string.toast_no_match_app_found,
                    getString(R.string.create_group_chat_camera_app)),
                    Toast.LENGTH_SHORT);
        } else {
            // From API 24 on, the camera gets a FileProvider content uri
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The authority must match a FileProvider declared for the app, or getUriForFile
                // throws.
                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                        FileProvider.getUriForFile(getActivity(),
                                "com.belvinia.mifengapp.provider",
                                getIconFile()));
            } else {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getIconFile()));
            }

            // Started on the activity with request code 2, the value onActivityResult checks for a
            // camera result.
            getActivity().startActivityForResult(intent, 2);
            success = true;
        }

        return success;
    }

    private boolean openGallery() {
        boolean success = false;
        // Without external storage the picker is not opened at all.
        if (!FileHelper.isExtStorageAvailable()) {
            toastHelper.showToast(R.string.toast_no_sdcard, Toast.LENGTH_SHORT);
        } else {
            Intent intent = new Intent();
            // Before KitKat a GET_CONTENT request for any image type is used; from KitKat on, a
            // PICK on the image directory type.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                intent.setAction(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
            } else {
                intent.setAction(Intent.ACTION_PICK);
                intent.setType("vnd.android.cursor.dir/image");
            }

            if (!AppUtils.canHandleIntent(getActivity(), intent)) {
                toastHelper.showToast(getString(
                        R.string.toast_no_match_app_found,
                        getString(R.string.create_group_chat_camera_app)),
                        Toast.LENGTH_SHORT);
            } else {
                // Request code 3 marks a gallery result in onActivityResult.
                getActivity().startActivityForResult(intent, 3);
                success = true;
            }
        }
        return success;
    }

    private boolean openImageSearch() {
        // Starts the search for the chat-icon type and reports success in every case.
        SearchImageActivity.start(getActivity(), ImageSearchHotsType.CHAT_ICON, true);
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored for every request code. Codes 4 and 10 both
        // carry a cropped image path.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 2) {
                handleCameraResult();

            } else if (requestCode == 3) {
                handleGalleryResult(data);

            } else if (requestCode == 4) {
                handleCroppedImage(data);

            } else if (requestCode == 10) {
                handleCroppedImage(data);
            }
        }
    }

    private void handleCameraResult() {
        // Reads the file the camera was told to write; if that file is missing, the capture counts
        // as failed.
        File iconFile = getIconFile();
        if (iconFile.exists()) {
            // notify system media scanner
            Intent mediaScanIntent = new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.fromFile(iconFile));
            // The media-scan broadcast lets the system index the new photo before it is cropped.
            getActivity().sendBroadcast(mediaScanIntent);

            cropImage(this.iconFile.getPath());
        } else {
            toastHelper.showToast(R.string.toast_capture_image_failed,
                    Toast.LENGTH_SHORT);
        }
    }

    private void handleCroppedImage(Intent data) {
        // Needs data to be non-null, since the path is read from its "path" extra. Nothing happens
        // outside the creation host.
        if (getGroupChatInfo() != null) {
            getGroupChatInfo().setFilePath(data.getStringExtra("path"));
            ImageLoader.getInstance().displayImage(AppUtils.toFileUrl(getGroupChatInfo().getFilePath()), cameraIcon,
                    AppUtils.roundedDisplayOptions(getResources().getDimensionPixelSize(R.dimen.chat_group_avatar_size)));
            // A new avatar can complete the form, so the next-step state is recomputed.
            setNextStepEnabled(validateInput());
        }
    }

    private boolean handleGalleryResult(Intent data) {
        boolean result = false;
        if (data == null) {
            toastHelper.showToast(R.string.toast_selected_image_failed,
                    Toast.LENGTH_SHORT);
            result = false;
        } else {
            Uri selectedImageUri = data.getData();
            // First tries the MediaStore DATA column to turn the returned uri into a file path.
            final String[] columns = {MediaStore.Images.Media.DATA};
            if (selectedImageUri == null) {
                toastHelper.showToast(R.string.toast_selected_image_failed,
                        Toast.LENGTH_SHORT);
                result = false;
            } else {

                Cursor cursor = null;
                try {
                    cursor = getActivity().getContentResolver().query(selectedImageUri, columns, null, null, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            // getColumnIndexOrThrow throws when the column is absent. The finally
                            // block still closes the cursor, as it also does on the early return
                            // below.
                            final int columnIndex = cursor.getColumnIndexOrThrow(columns[0]);
                            String pictureFile = cursor.getString(columnIndex);
                            if (pictureFile != null) {
                                cropImage(pictureFile);
                                // Returns right after handing the path to the crop screen.
                                return result;
                            }
                        }
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                // When the query gives no path, a file-scheme uri already holds one; any other
                // scheme ends with a toast.
                if ("file".equals(selectedImageUri.getScheme())) {
                    cropImage(selectedImageUri.getPath());
                    result = false;
                } else {
                    toastHelper.showToast(R.string.toast_selected_image_failed,
                            Toast.LENGTH_SHORT);
                    result = true;
                }
            }
        }

        return result;
    }

    private void cropImage(String path) {
        CropImageActivity.start(getActivity(), path);

    }

    private File getIconFile() {
        if (iconFile == null) {
            // Same name under the output media directory each time, so every capture targets one
            // file.
            iconFile = new File(FileHelper.getOutputMediaDirectory(),
                    "groupIcon.jpg");
        }
        return iconFile;
    }

    private void bindDescWatcher(final EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Only the description field has length handling; the name field falls through to
                // revalidation.
                switch (editText.getId()) {

                    case R.id.desc_et:
                        if (!TextUtils.isEmpty(s)) {
                            // Text beyond 250 characters is cut back. Pasting 260 characters sets
                            // the first 250, which reenters this watcher with 250 and takes the
                            // else branch; the outer call then writes the count of 250 and moves
                            // the cursor to the end.
                            if (s.length() > maxDescLength) {
                                descEdit.setText(s.toString().substring(0, maxDescLength));
                                descCountView.setText(String.format(getString(R.string.group_desc_num), maxDescLength));
                                Selection.setSelection(descEdit.getText(), descEdit.getText().length());
                            } else {
                                descCountView.setText(String.format(getString(R.string.group_desc_num), s.length()));
                            }
                        } else {
                            // An emptied description shows its hint again and a count of 0.
                            descEdit.setHint(getResources().getString(R.string.create_group_chat_info_description_hint));
                            descCountView.setText(String.format(getString(R.string.group_desc_num), s.length()));
                        }
                        break;
                    default:
                        break;
                }
                // Runs for both fields on every change.
                setNextStepEnabled(validateInput());
            }

        });
    }

    /**
     * When disabled, the click listener is removed as well, so a tap does nothing. When enabled, a
     * listener is installed that submits the step through CreateGroupChatActivity.
     */
    private void setNextStepEnabled(boolean enabled) {
        nextStepView.setEnabled(enabled);
        if (enabled) {
            nextStepView.setTextColor(getResources().getColor(R.color.white));
        } else {
            nextStepView.setTextColor(getResources().getColor(R.color.CAFB5C0));
        }
        if (enabled) {
            nextStepView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getActivity() != null && getActivity() instanceof CreateGroupChatActivity) {
                        ((CreateGroupChatActivity) getActivity()).submitCurrentStep();
                    }
                }
            });
        } else {
            nextStepView.setOnClickListener(null);
        }
    }

}
