/*
 * Shows one guidance question at a time for a new user's first secret and collects an answer. The
 * question view's tag holds the index of the shown guidance. The switch button advances that index
 * cyclically, and the next button reads it back to pick the Guidance passed to the listener.
 * Pressing back closes the dialog and also finishes the host activity.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.publish;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Guidance;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.mifeng.utils.EventReporter;

import java.util.List;

/**
 * 帮助新手写第一条秘密：
 * 根据指导问题列表显示一个指导问题，用户可以输入自己的回答
 */
public class BeginnerPostSecretDialog extends Dialog {

  private TextView questionView;
  private EditText commentView;
  private Button nextButton;
  private OnPostListener postListener;
  /**
   * Needs at least one entry, since onCreate shows index 0 at once.
   */
  private List<Guidance> guidances;
  private Activity activity;

  public BeginnerPostSecretDialog(Activity activity, List<Guidance> guidances) {
    super(activity, R.style.BeginnerPostSecretDialog);
    this.activity = activity;
    this.guidances = guidances;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.beginner_post_secret_dialog);

    questionView = (TextView) findViewById(R.id.question);
    commentView = (EditText) findViewById(R.id.comment);
    nextButton = (Button) findViewById(R.id.next_step);

    showGuidance(0);

    Button switchQuestion = (Button) findViewById(R.id.swich_question);
    switchQuestion.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        EventReporter.reportEventWithValueToUmeng(EventReporter.TrackingEvent.BEGINNER_POST_SECRET_GUIDANCE, "换个问题的点击次数");

        // Wraps past the end: with three guidances, index 2 becomes 3, which exceeds 2 and resets
        // to 0.
        int index = (Integer) questionView.getTag();
        index++;
        if (index > guidances.size() - 1) {
          index = 0;
        }
        showGuidance(index);
      }
    });

    // The listener below acts on this action ID and on the Enter key (IME_NULL), so the two must
    // stay in step.
    commentView.setImeOptions(EditorInfo.IME_ACTION_DONE);
    commentView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // Returning true consumes the action, so nothing more happens after the keyboard is
        // hidden.
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
          InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
              Context.INPUT_METHOD_SERVICE);
          AppUtils.hideSoftInput(imm, v.getApplicationWindowToken());
          handled = true;
        }
        return handled;
      }
    });
    commentView.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        // Enabled while the answer has any characters, spaces included.
        nextButton.setEnabled(org.apache.commons.lang.StringUtils.isNotEmpty(s.toString()));
      }
    });

    nextButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        EventReporter.reportEventWithValueToUmeng(EventReporter.TrackingEvent.BEGINNER_POST_SECRET_GUIDANCE, "下一步的点击次数");

        // Dismissing first does not clear the views, so their text can still be read below.
        dismiss();
        if (postListener != null) {
          // The question with its # marks is followed by the trimmed answer: "#Q#" and " hi " give
          // "#Q#hi".
          String secretContent = questionView.getText() + commentView.getText().toString().trim();
          Guidance guidance = guidances.get((Integer) questionView.getTag());
          postListener.onPostSubmitted(v, guidance, secretContent);
        }
      }
    });

    // The width is 96% of the display width, truncated; a 1080 px display gives 1036 px.
    WindowManager.LayoutParams lp = getWindow().getAttributes();
    lp.width = (int) (activity.getWindowManager().getDefaultDisplay().getWidth() * 0.96);
    getWindow().setAttributes(lp);
  }

  private void showGuidance(int index) {
    // The tag keeps the index so that later clicks know which guidance is shown.
    questionView.setText("#" + guidances.get(index).getContent() + "#");
    questionView.setTag(index);
  }

  @Override
  public void onBackPressed() {
    EventReporter.reportEventWithValueToUmeng(EventReporter.TrackingEvent.BEGINNER_POST_SECRET_GUIDANCE, "取消新手提问浮层的次数");

    dismiss();
    // Cancelling also closes the activity that hosts the dialog.
    activity.finish();
  }

  public interface OnPostListener {
    void onPostSubmitted(View view, Guidance guidance, String content);
  }

  public void setOnPostListener(OnPostListener postListener) {
    this.postListener = postListener;
  }
}
