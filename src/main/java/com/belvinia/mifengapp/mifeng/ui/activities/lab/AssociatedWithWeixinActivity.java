package com.belvinia.mifengapp.mifeng.ui.activities.lab;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;

/**
 * Target of a WeChat sign-in answer, started with the answer's code. The code names no server
 * path that links an account to WeChat, so the screen keeps the code and closes.
 */
public class AssociatedWithWeixinActivity extends BaseMimiActivity {

    public static void start(Context context, String code) {
        Intent intent = new Intent(context, AssociatedWithWeixinActivity.class);
        intent.putExtra("code", code);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
