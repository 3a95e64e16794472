/*
 * Shows a confirmation screen after the gender and birthday update; the close image and the
 * confirm button both just finish the activity, and initData is empty.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.secret;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;

public class VoteSuccessActivity extends BaseMimiActivity implements View.OnClickListener {

	private ImageView closeImage;//关闭按钮
	private Button confirmButton;//确定按钮

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pop_vote_success);
		findViews();
		initData();
		bindListeners();
	}

	/**
	 * 1.初始化View
	 */
	private void findViews() {
		closeImage = (ImageView) findViewById(R.id.success_im_colse);
		confirmButton = (Button) findViewById(R.id.success_btn);
	}

	private void initData() {
		//预留的加载数据的方法
	}

	/**
	 * 2.绑定监听器
	 */
	private void bindListeners() {
		closeImage.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view){
		// Both ids fall through to finish; any other view id does nothing.
		switch (view.getId()){
			case R.id.success_im_colse:
			case R.id.success_btn:
				finish();
				break;
		}
	}
}
