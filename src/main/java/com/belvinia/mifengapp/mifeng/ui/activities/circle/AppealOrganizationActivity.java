/*
 * Lets the user write an appeal against an organization, optionally attach one image, and send it
 * to the server as a multipart post. Callers open it with start or startForAppeal, and the
 * presence of an "appeal_id" extra decides which endpoint the send action posts to. The send menu
 * item is enabled only while the reason text is non-blank. The TextWatcher and loadImage both keep
 * it in step through refreshSendButton. A picked image is scaled, re-encoded as JPEG into a
 * temporary file held in imageFile, attached on send, and deleted after a successful upload.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.circle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.tasks.ProgressDialogTask;
import com.belvinia.mifengapp.mifeng.models.entities.circle.OrganizationType;
import com.belvinia.mifengapp.mifeng.models.entities.circle.OrganizationV2;
import com.belvinia.mifengapp.mifeng.models.helpers.FileHelper;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseImageHandlerActivity;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.mifeng.utils.ToastHelper;
import com.belvinia.mifengapp.mifeng.utils.BitmapUtils;
import com.belvinia.mifengapp.servermodels.status.MobileErrorCode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppealOrganizationActivity extends BaseImageHandlerActivity {
    private static final Logger logger = LoggerFactory.getLogger(AppealOrganizationActivity.class);

    private EditText reasonInput;
    private EditText contactInput;
    private MenuItem sendMenuItem;
    private TextView addImageView;

    /**
     * Read from the "org" extra in onCreate; its id and type drive both the submit parameters and
     * the image hint text.
     */
    private OrganizationV2 organization;
    /**
     * Temporary JPEG written by loadImage, or null when no image is chosen or processing failed;
     * the submit methods only add an "image" part when it is non-null.
     */
    private File imageFile;
    /**
     * Built lazily by getImageDialog and reused for every later click.
     */
    private AlertDialog imageDialog;
    /**
     * Null when started through start; only its emptiness is checked here, and its value is never
     * put into the request.
     */
    private String appealId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_appeal_organization);
        initViews();
        // Both launch helpers put "org", so the extras bundle exists when the activity is opened
        // through them.
        this.organization = (OrganizationV2) getIntent().getExtras().getSerializable("org");
        this.appealId = getIntent().getExtras().getString("appeal_id");
        ((TextView) findViewById(R.id.org_name)).setText(organization.getName());

        // Must run after organization is set, because it reads the organization type to choose the
        // hint. It also resets imageFile and triggers the first send-button refresh.
        loadImage(null);

        reasonInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit re-evaluates whether the send action should be enabled.
                refreshSendButton();
            }
        });
    }

    private void initViews() {
        this.reasonInput = (EditText) findViewById(R.id.edit_box);
        this.contactInput = (EditText) findViewById(R.id.edit_box_contact);
        this.addImageView = (TextView) findViewById(R.id.add_image);
    }

    public void clickOnAddImage(View view) {
        getImageDialog().show();
    }

    private AlertDialog getImageDialog() {
        if (imageDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.dialog_title_select_image);
            builder.setItems(R.array.choose_image_from, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The index follows the order of entries in R.array.choose_image_from: 0 opens
                    // the camera, 1 opens the album, and any other index does nothing. The picked
                    // path comes back through onImageReturned.
                    switch (which) {
                        case 0:
                            clickOnCamera(null);
                            break;
                        case 1:
                            clickOnAlbum(null);
                            break;
                    }
                }
            });
            imageDialog = builder.create();
        }
        return imageDialog;
    }

    /**
     * Enabled state and icon are always changed together, so the icon never contradicts whether
     * the item responds.
     */
    private void updateSendButton(boolean hasContent) {
        sendMenuItem.setEnabled(hasContent);
        sendMenuItem.setIcon(hasContent ? R.drawable.ic_send_btn_enabled : R.drawable.ic_send_btn_disabled);
    }

    /**
     * Before the menu exists, sendMenuItem is null, so the menu is invalidated and
     * onCreateOptionsMenu computes the state itself. For example, a reason of only spaces fails
     * isNotBlank and leaves the item disabled.
     */
    private void refreshSendButton() {
        if (sendMenuItem == null) {
            invalidateOptionsMenu();
        } else {
            updateSendButton(StringUtils.isNotBlank(reasonInput.getText().toString()));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.feedback_activity_actions, menu);
        // Kept so later text changes can update the item without rebuilding the menu.
        sendMenuItem = menu.findItem(R.id.action_send_feedback);
        updateSendButton(StringUtils.isNotBlank(reasonInput.getText().toString()));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_send_feedback:
                // Without an appeal id the organization itself is appealed
                if (TextUtils.isEmpty(appealId)) {
                    submitOrganizationAppeal();
                }else {
                    submitSchoolOrCompanyAppeal();
                }
                // Returning true consumes the click so the superclass does not handle it again.
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void submitOrganizationAppeal() {
        new ProgressDialogTask(this) {
            @Override
            public JsonNode call() {
                // The reason is sent exactly as typed, surrounding whitespace included; the blank
                // check only gates the button.
                Map<String, Object> params = new HashMap<>();
                params.put("organizationId", organization.getId());
                params.put("reason", reasonInput.getText().toString());
                params.put("contact", contactInput.getText().toString());
                if (imageFile != null) {
                    params.put("image", imageFile);
                }

                return httpHelper.multipartPost("appeal/organization", params);
            }

            @Override
            protected void onDataReceived(JsonNode data, JsonNode paging) {
                ToastHelper.showToast(AppealOrganizationActivity.this, R.string.toast_appeal_sended, Toast.LENGTH_LONG);
                // deleteQuietly does nothing for a null file and ignores failures, so this works
                // whether or not an image was attached.
                org.apache.commons.io.FileUtils.deleteQuietly(imageFile);

                // The launching intent is handed back as result data, so the caller receives the
                // same "org" and "appeal_id" extras it passed in.
                setResult(RESULT_OK, getIntent());
                finish();
            }

            @Override
            protected void onClientError(int httpCode, int status, String message) {
                // For this status the result is marked OK but the activity stays open with the
                // message shown. Every other client error leaves the result unset.
                if (status == MobileErrorCode.GENDER_APPEAL_FORBIDDEN.getCode()) {
                    setResult(RESULT_OK, getIntent());
                }
                contextToast.showToast(message, Toast.LENGTH_LONG);
            }
        }.execute();
    }

    private void submitSchoolOrCompanyAppeal() {
        new ProgressDialogTask(this) {
            @Override
            public JsonNode call() {
                Map<String, Object> params = new HashMap<>();
                // Only a type whose name is exactly "SCHOOL" sends schoolId; every other type,
                // COMPANY included, is sent as companyId. getType must be non-null here.
                if (organization.getType().toString().equals("SCHOOL")) {
                    params.put("schoolId", organization.getId());
                }else{
                    params.put("companyId", organization.getId());
                }
                params.put("reason", reasonInput.getText().toString());
                params.put("contact", contactInput.getText().toString());
                if (imageFile != null) {
                    params.put("image", imageFile);
                }

                return httpHelper.multipartPost("appeal/schoolOrCompany", params);
            }

            @Override
            protected void onDataReceived(JsonNode data, JsonNode paging) {
                ToastHelper.showToast(AppealOrganizationActivity.this, R.string.toast_appeal_sended, Toast.LENGTH_LONG);
                org.apache.commons.io.FileUtils.deleteQuietly(imageFile);

                setResult(RESULT_OK, getIntent());
                finish();
            }

            @Override
            protected void onClientError(int httpCode, int status, String message) {
                if (status == MobileErrorCode.GENDER_APPEAL_FORBIDDEN.getCode()) {
                    setResult(RESULT_OK, getIntent());
                }
                contextToast.showToast(message, Toast.LENGTH_LONG);
            }
        }.execute();
    }

    /**
     * Opens without an appeal id, so sending posts to the organization endpoint; the caller tells
     * the result apart by request code 45.
     */
    public static void start(Activity activity, OrganizationV2 organization) {
        Intent intent = new Intent(activity, AppealOrganizationActivity.class);
        intent.putExtra("org", organization);
        activity.startActivityForResult(intent, 45);
    }

    /**
     * A non-empty appealId routes sending to the school/company endpoint, while an empty string
     * behaves like start because of TextUtils.isEmpty. Request code 61 identifies the result.
     */
    public static void startForAppeal(Activity activity, OrganizationV2 organization, String appealId) {
        Intent intent = new Intent(activity, AppealOrganizationActivity.class);
        intent.putExtra("org", organization);
        intent.putExtra("appeal_id", appealId);
        activity.startActivityForResult(intent, 61);
    }

    /**
     * A null path restores the placeholder and clears imageFile. Otherwise the image is scaled to
     * the screen width, written as a JPEG temp file and shown. If that fails with IOException,
     * imageFile is cleared, a toast is shown and no drawable is set.
     */
    private void loadImage(String imagePath) {
        Drawable drawable;
        if (imagePath == null) {
            drawable = getResources().getDrawable(R.drawable.add_org_img);
            // The hint is set only for COMPANY and SCHOOL; other types keep the layout's text.
            if (organization.getType() == OrganizationType.COMPANY) {
                addImageView.setText(R.string.notice_company_image);
            } else if (organization.getType() == OrganizationType.SCHOOL) {
                addImageView.setText(R.string.notice_school_image);
            }
            imageFile = null;
        } else {
            FileOutputStream fos = null;
            try {
                Bitmap bitmap = BitmapUtils.loadScaledBitmap(imagePath, getResources().getDisplayMetrics().widthPixels);

                // The file name is the temp directory path followed by the current time in
                // milliseconds and ".jpg".
                imageFile = FileHelper.createImageFile(this.getApplicationContext(), org.apache.commons.io.FileUtils.getTempDirectoryPath() + System.currentTimeMillis() + ".jpg");
                fos = org.apache.commons.io.FileUtils.openOutputStream(imageFile);
                // Quality 100 is the highest JPEG setting.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

                drawable = new BitmapDrawable(getResources(), bitmap);
            } catch (IOException ex) {
                imageFile = null;
                contextHelper.showToast(R.string.toast_process_image_failed, Toast.LENGTH_LONG);
                drawable = null;
            } finally {
                // Runs after success or failure; closeQuietly accepts a null stream when opening
                // never happened.
                IOUtils.closeQuietly(fos);
            }

            addImageView.setText("");
        }
        int width = AppUtils.dipToPxWithMetrics(getResources().getDisplayMetrics(), 60.0f);
        if (drawable != null) {
            // setCompoundDrawables draws nothing unless bounds are set, so both the placeholder
            // and the photo are sized to the same square first.
            drawable.setBounds(0, 0, width, width);
        }
        addImageView.setCompoundDrawables(drawable, null, null, null);

        // Enablement depends only on the reason text, but this covers the first call from
        // onCreate, when the menu does not exist yet.
        refreshSendButton();
    }

    @Override
    protected void onImageReturned(String path) {
        loadImage(path);
    }
}
