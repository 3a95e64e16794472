/*
 * Builds a four-row pad of TextView keys in code, tags each key with its key string, and routes
 * every tap through pressKey, which can also be called directly. Digits collect in a
 * StringBuilder, and each one reports the new length. The PASSWORD_LENGTH-th digit locks the pad
 * and hands the whole string to the listener. While the pad is locked only the forgot key acts,
 * and setLocked(false) both unlocks it and empties the buffer.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

/**
 * Digit pad of the password lock: 1 to 9, then "forgot" (valid mode only), 0 and delete. It keeps
 * the digits typed so far, reports each new length, and once PASSWORD_LENGTH digits are in it
 * submits them and locks itself until setLocked(false), which also starts a fresh entry.
 */
public class PasswordKeyboard extends LinearLayout implements View.OnClickListener {

    public static final int PASSWORD_LENGTH = 4;

    public interface OnPasswordKeyboardKeyClickListener {
        void onPasswordLengthChanged(int length);

        void clearPasswordInput();

        void onPasswordSubmitted(String password);

        /**
         * The "forgot password" key, shown in valid mode.
         */
        void onForgotPasswordClicked();
    }

    private static final String KEY_FORGOT = "forgot";
    private static final String KEY_DELETE = "delete";

    /**
     * The digits of the current attempt, in the order they were typed.
     */
    private final StringBuilder password = new StringBuilder();
    private OnPasswordKeyboardKeyClickListener listener;
    private boolean locked;
    private TextView forgotKey;

    public PasswordKeyboard(Context context) {
        this(context, null);
    }

    public PasswordKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Keys are told apart by tag, not by text: digits are tagged with themselves, and the two
        // word keys with KEY_FORGOT and KEY_DELETE, which pressKey compares against.
        String[][] rows = {{"1", "2", "3"}, {"4", "5", "6"}, {"7", "8", "9"}, {KEY_FORGOT, "0", KEY_DELETE}};
        int height = AppUtils.dipToPxWithMetrics(getResources().getDisplayMetrics(), 56.0F);
        for (String[] row : rows) {
            LinearLayout line = new LinearLayout(context);
            line.setOrientation(HORIZONTAL);
            for (String key : row) {
                TextView keyView = new TextView(context);
                keyView.setGravity(Gravity.CENTER);
                keyView.setTextColor(Color.BLACK);
                keyView.setTag(key);
                if (KEY_FORGOT.equals(key)) {
                    keyView.setText(R.string.password_keyboard_forgot);
                    keyView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    // INVISIBLE rather than GONE keeps the empty cell, so 0 stays in the middle
                    // column.
                    keyView.setVisibility(INVISIBLE);
                    forgotKey = keyView;
                } else if (KEY_DELETE.equals(key)) {
                    keyView.setText(R.string.password_keyboard_delete);
                    keyView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                } else {
                    keyView.setText(key);
                    keyView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 26);
                }
                keyView.setOnClickListener(this);
                // Zero width with weight 1 splits each row into three equal columns, each 56 dp
                // high.
                line.addView(keyView, new LayoutParams(0, height, 1));
            }
            addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void setOnPasswordKeyboardKeyClickListener(OnPasswordKeyboardKeyClickListener listener) {
        this.listener = listener;
    }

    /**
     * Valid mode shows the "forgot password" key.
     */
    public void setValidMode(boolean validMode) {
        forgotKey.setVisibility(validMode ? VISIBLE : INVISIBLE);
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
        if (!locked) {
            // Only unlocking clears the buffer; locking leaves it, so the submitted digits stay
            // until the next unlock.
            password.setLength(0);
        }
    }

    public boolean isLocked() {
        return locked;
    }

    @Override
    public void onClick(View v) {
        pressKey((String) v.getTag());
    }

    /**
     * Handles one key as a tap on it would.
     */
    public void pressKey(String key) {
        // The forgot key is handled before the lock check, so it still reaches the listener after
        // a submit.
        if (KEY_FORGOT.equals(key)) {
            if (listener != null) {
                listener.onForgotPasswordClicked();
            }
            return;
        }
        if (locked) {
            return;
        }
        if (KEY_DELETE.equals(key)) {
            // Delete on an empty buffer does nothing. Otherwise the listener gets
            // clearPasswordInput rather than onPasswordLengthChanged.
            if (password.length() > 0) {
                password.deleteCharAt(password.length() - 1);
                if (listener != null) {
                    listener.clearPasswordInput();
                }
            }
            return;
        }
        // Appends the key's tag text.
        password.append(key);
        if (listener != null) {
            listener.onPasswordLengthChanged(password.length());
        }
        if (password.length() == PASSWORD_LENGTH) {
            // Locking before the callback means any tap during or after onPasswordSubmitted is
            // ignored until setLocked(false). Typing 1, 2, 3, 4 reports lengths 1 to 4 and then
            // submits "1234".
            locked = true;
            if (listener != null) {
                listener.onPasswordSubmitted(password.toString());
            }
        }
    }
}
