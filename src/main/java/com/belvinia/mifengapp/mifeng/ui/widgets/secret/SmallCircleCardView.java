/*
 * Feed card that shows a circle count and an unlock button, which opens the unlock-share dialog.
 * The constructor looks up the views, sets the card's height and wires the button. setCircleCount
 * then updates the number and the sentence together.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.secret;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.ui.EventBus;
import com.belvinia.mifengapp.mifeng.wxapi.WXEntryActivity;

public class SmallCircleCardView extends FeedCard{

    private TextView numView;
    private TextView contentTextView;
    private Button unlockButton;
    private View rootView;

    public SmallCircleCardView(Context context) {
        this(context, null);
    }

    public SmallCircleCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmallCircleCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        numView = (TextView) findViewById(R.id.num);
        contentTextView = (TextView) findViewById(R.id.content);
        unlockButton = (Button) findViewById(R.id.unlock);

        // The root view's height is set to the inherited screenWidth value. rootView must already
        // have been assigned by createContentView, or this line throws.
        rootView.getLayoutParams().height = screenWidth;
        unlockButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The context must be an Activity for this cast, and a new EventBus is created on
                // each tap.
                WXEntryActivity.showUnlockShareDialog((Activity) getContext(), v.getResources().getDisplayMetrics(), new EventBus());
            }
        });
    }

    @Override
    protected View createContentView(Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.card_small_circle, this, false);
        return rootView;
    }

    public void setCircleCount(int count) {
        // Both setText calls are skipped when the text shown already equals the new number, so
        // rebinding the same count changes nothing.
        if(!String.valueOf(count).equals(numView.getText())) {
            numView.setText(String.valueOf(count));
            contentTextView.setText(contentTextView.getResources().getString(R.string.card_small_circle_content, count));
        }
    }

}
