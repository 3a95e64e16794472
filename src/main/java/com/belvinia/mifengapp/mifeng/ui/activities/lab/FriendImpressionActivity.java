/*
 * Hosts the friend-impression flow: the layout's container gets a
 * FriendImpressionQuestionFragment, and the write-question step reports through
 * QuestionStateListener whether Next may be enabled, which the activity keeps in nextEnabled.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.lab;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;
import com.belvinia.mifengapp.mifeng.ui.impression.FriendImpressionQuestionFragment;
import com.belvinia.mifengapp.mifeng.ui.impression.FriendImpressionWriteQuestionFragment;

/**
 * Friend-impression screen: shows a suggested question (FriendImpressionQuestionFragment) and hosts
 * the write-your-own step, which reports whether Next may be enabled.
 */
public class FriendImpressionActivity extends BaseMimiActivity implements FriendImpressionWriteQuestionFragment.QuestionStateListener {

    /**
     * True after onNextEnabled and false after onNextDisabled; false until either is called.
     */
    private boolean nextEnabled;

    public static void start(Context context) {
        context.startActivity(new Intent(context, FriendImpressionActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_impression);
        setTitle(R.string.label_friend_impression_title);
        // Only on first creation; after a recreation the fragment manager restores the fragment
        // already in the container, so replacing it again would drop that fragment's state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new FriendImpressionQuestionFragment()).commit();
        }
    }

    @Override
    public void onNextEnabled() {
        nextEnabled = true;
    }

    @Override
    public void onNextDisabled() {
        nextEnabled = false;
    }
}
