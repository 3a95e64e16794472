/*
 * An alert dialog builder for a fixed-length numeric code. A transparent EditText takes the input,
 * and each typed character is copied into one of the TextViews in the layout's container. The
 * number of those TextViews sets both the code length and the input length cap. The positive
 * button is looked up only in show, and it is enabled only when every digit is filled. Its click
 * passes the text to the PasswordListener given through setPasswordListener.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.ui.EventBus;

import java.util.ArrayList;
import java.util.List;

public class PasswordDialog extends TextSizedAlertDialogBuilder {

    public interface PasswordListener {
        void onPasswordEntered(String password);
    }

    private PasswordListener      listener;
    private List<TextView>        digitViews;
    private EditText              passwordInput;
    private Button                positiveButton;

    public PasswordDialog(Context context, DisplayMetrics metrics, EventBus eventBus) {
        super(context, metrics, eventBus);
        View contentView = LayoutInflater.from(context).inflate(R.layout.password_dialog, null);

        LinearLayout passwordContainer = (LinearLayout) contentView.findViewById(R.id.password_container);
        digitViews = new ArrayList<>();
        // Only TextView children count as digit slots; six TextViews give a six-digit code.
        for (int i = 0, size = passwordContainer.getChildCount(); i < size; i++) {
            View view = passwordContainer.getChildAt(i);
            if (view instanceof TextView) {
                digitViews.add((TextView) view);
            }
        }

        final int digitCount = digitViews.size();
        passwordInput = (EditText) contentView.findViewById(R.id.passcode);
        // The length filter stops input at the digit count, so the field never holds more
        // characters than there are slots.
        passwordInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(digitCount)});
        passwordInput.setInputType(InputType.TYPE_CLASS_PHONE);
        passwordInput.setCursorVisible(false);
        // With transparent text and background the field itself is hidden, and only the digit
        // views show what was typed.
        passwordInput.setTextColor(Color.TRANSPARENT);
        passwordInput.setBackgroundColor(Color.TRANSPARENT);
        passwordInput.setSingleLine();

        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable newText) {
                // With 4 slots and the text "12", the slots show "1", "2", "" and "".
                int len = newText.length();
                for (int i = 0; i < digitCount; i++) {
                    TextView digitView = digitViews.get(i);
                    if (i < len) {
                        digitView.setText(String.valueOf(newText.charAt(i)));
                    } else {
                        digitView.setText("");
                    }
                }

                // positiveButton is null until show has run, so edits made before then only update
                // the slots.
                if (positiveButton != null) {
                    positiveButton.setEnabled(len == digitCount);
                }
            }
        });
        setView(contentView);
    }

    @Override
    public AlertDialog show() {
        final AlertDialog dialog = super.show();
        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Keeps the keyboard visible once the field has focus.
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });

        positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // Starts disabled because the field is empty when the dialog first opens.
        positiveButton.setEnabled(false);

        // With no listener the button keeps the AlertDialog handling it was given, which closes
        // the dialog without reporting the code.
        if (listener != null) {
            // Setting the button's own click listener after show replaces AlertDialog's handling,
            // which would otherwise close the dialog on every click, so dismiss is called here
            // after the listener.
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onPasswordEntered(passwordInput.getText().toString());
                    dialog.dismiss();
                }
            });
        }
        return dialog;
    }

    @Override
    @Deprecated
    public AlertDialog.Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        return setPositiveButton(getContext().getString(textId), listener);
    }

    @Override
    @Deprecated
    public AlertDialog.Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        return super.setPositiveButton(text, listener);
    }

    public AlertDialog.Builder setPasswordListener(int textId, PasswordListener listener) {
        return setPasswordListener(getContext().getString(textId), listener);
    }

    public AlertDialog.Builder setPasswordListener(CharSequence text, PasswordListener listener) {
        // The button is added with a null listener because its real click handler is attached in
        // show.
        this.listener = listener;
        return super.setPositiveButton(text, null);
    }
}
