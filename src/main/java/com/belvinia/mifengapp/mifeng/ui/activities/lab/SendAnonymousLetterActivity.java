/*
 * Lets the user write an anonymous letter to a phone contact and send it. The receiver is picked
 * in AnonymousLetterReceiversActivity, whose result Intent carries the contactName and contactPNO
 * extras built by buildContactIntent. Typing and picking a receiver both refresh the send item,
 * which is enabled only when both values are present. Sending checks the measured text width
 * first, then posts through SendLetterTask. Success returns RESULT_OK to the caller and closes the
 * screen.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.lab;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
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
import com.belvinia.mifengapp.mifeng.models.entities.Contact;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;
import com.belvinia.mifengapp.mifeng.ui.widgets.TextSizedAlertDialogBuilder;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class SendAnonymousLetterActivity extends BaseMimiActivity {

    private TextView receiverView;
    private EditText contentEdit;
    private MenuItem sendMenuItem;

    private String receiverName;
    private String receiverPno;

    /**
     * Opens the screen for a result with request code 30. RESULT_OK comes back only after a letter
     * was posted.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, SendAnonymousLetterActivity.class);
        activity.startActivityForResult(intent, 30);
    }

    /**
     * The extra keys here must match the ones onActivityResult reads; a renamed key would leave
     * the receiver null.
     */
    public static Intent buildContactIntent(Contact contact) {
        Intent intent = new Intent();
        intent.putExtra("contactName", contact.getDisplayName());
        intent.putExtra("contactPNO", contact.getPhoneNumber());
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_anonymous_letter);
        initViews();
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSendMenuItem();
            }
        });
    }

    private void initViews() {
        receiverView = (TextView) findViewById(R.id.anonymous_letter_receiver);
        contentEdit = (EditText) findViewById(R.id.edit_box);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result that has data is taken as a contact pick whatever the request code is. The
        // receiver label becomes "name(phone)", and all compound drawables are cleared from it.
        if (resultCode == Activity.RESULT_OK && data != null) {
            receiverName = data.getStringExtra("contactName");
            receiverPno = data.getStringExtra("contactPNO");
            receiverView.setText(receiverName + "(" + receiverPno + ")");
            receiverView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            updateSendMenuItem();
        }
    }

    public void clickOnReceiver(final View view) {
        AnonymousLetterReceiversActivity.start(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.send_anonymous_letter_actions, menu);
        sendMenuItem = menu.findItem(R.id.action_send_anonymous_letter);
        updateSendMenuItem();
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Colors the "next step" label with the enabled or disabled action color. The cast requires
     * AppUtils.colorText to return a SpannableString at runtime.
     */
    private SpannableString buildSendTitle(boolean editItemEnabled) {
        String title = getString(R.string.next_step);
        return (SpannableString) AppUtils.colorText(title, getResources().getColor(editItemEnabled ? R.color.action_bar_action_enabled_text : R.color.action_bar_action_disabled_text));
    }

    // Enables the send item only when both content and receiver are set
    protected void updateSendMenuItem() {
        boolean sendEnabled = StringUtils.isNotBlank(contentEdit.getText().toString()) && StringUtils.isNotBlank(receiverPno);
        // The text watcher or a contact result can fire before the menu exists. Invalidating the
        // menu makes onCreateOptionsMenu run, which looks up the item and calls this method again.
        // A null receiverPno counts as blank, so sending stays disabled until a contact is picked.
        if (sendMenuItem == null) {
            invalidateOptionsMenu();
        } else {
            sendMenuItem.setTitle(buildSendTitle(sendEnabled));
            sendMenuItem.setEnabled(sendEnabled);
        }

    }

    @Override
    protected void finishOnBack() {
        onBackPressed();
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        boolean result;
        // Catches the send item here; every other item goes to the base class.
        if (item.getItemId() == R.id.action_send_anonymous_letter) {
            sendLetter();
            result = true;
        } else {
            result = super.onMenuItemSelected(featureId, item);
        }
        return result;
    }

    private void sendLetter() {
        String content = contentEdit.getText().toString();
        double length = AppUtils.measureTextWidth(content);
        // Content measuring under 10 with AppUtils.measureTextWidth gets a single-button dialog
        // and is not sent. Content measuring 10 or more goes to a new SendLetterTask.
        if (length < 10) {
            TextSizedAlertDialogBuilder dialog = new TextSizedAlertDialogBuilder(this, displayMetrics, eventBus);
            dialog.setMessage(R.string.dialog_message_anonymous_letter_content_too_short);
            dialog.setNeutralButton(R.string.default_negative_button_text_only, null);
            dialog.show();
        } else {
            new SendLetterTask(this).send(receiverPno, content, receiverName);
        }
    }

    /**
     * Created fresh for each send. send stores the phone number, text and remark (the receiver's
     * display name), then execute runs the POST to "chat/message".
     */
    private class SendLetterTask extends ProgressDialogTask {
        private String recipientPno;
        private String content;
        private String remark;

        protected SendLetterTask(Activity activity) {
            super(activity);
        }

        @Override
        protected void onDataReceived(JsonNode jsonNode, JsonNode bytes) {
            SendAnonymousLetterActivity.this.setResult(RESULT_OK);
            SendAnonymousLetterActivity.this.finish();
        }

        @Override
        protected void onOwnException(Exception e) {
            contextToast.showToast(R.string.toast_send_anonymous_letter_failed, Toast.LENGTH_SHORT);
        }

        @Override
        public Object call() {
            return postLetter();
        }

        public void send(String recipientPno, String content, String remark) {
            this.recipientPno = recipientPno;
            this.content = content;
            this.remark = remark;
            execute();
        }

        public JsonNode postLetter() {
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("pno", recipientPno);
            data.put("content", content);
            data.put("remark", remark);
            return httpHelper.post("chat/message", data);
        }
    }
}
