package com.belvinia.mifengapp.mifeng.ui.widgets;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The password row as PasswordLockActivity drives it from PasswordKeyboard: circles follow the digits, four submit once. */
@RunWith(RobolectricTestRunner.class)
public class PasswordInputViewTest {

    @Test
    public void fourDigitsSubmitOnceAndLockUntilReset() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final PasswordInputView input = new PasswordInputView(activity);
        final PasswordKeyboard keyboard = new PasswordKeyboard(activity);
        final List<String> submitted = new ArrayList<>();
        keyboard.setOnPasswordKeyboardKeyClickListener(new PasswordKeyboard.OnPasswordKeyboardKeyClickListener() {
            @Override public void onPasswordLengthChanged(int length) { input.input(length); }
            @Override public void clearPasswordInput() { input.delete(); }
            @Override public void onPasswordSubmitted(String password) { submitted.add(password); }
            @Override public void setupActionBar() { }
        });

        tap(keyboard, "1", "2", "delete", "delete", "delete");
        assertEquals(0, input.getLength());
        tap(keyboard, "1", "2", "3");
        assertEquals(3, input.getLength());
        assertEquals(0, submitted.size());
        tap(keyboard, "4", "5", "delete");
        assertEquals("[1234]", submitted.toString());
        assertEquals("locked after submit", 4, input.getLength());

        input.reset();
        keyboard.setLocked(false);
        tap(keyboard, "9", "8", "7", "6");
        assertEquals("[1234, 9876]", submitted.toString());
    }

    private static void tap(PasswordKeyboard keyboard, String... keys) {
        for (String key : keys) {
            keyboard.findViewWithTag(key).performClick();
        }
    }
}
