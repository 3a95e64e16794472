/*
 * Inflates the topic preview header layout into this layout and keeps its oldTopic text view for
 * callers to fill.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.bibi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;

/**
 * 预览必必页面界面
 */

public class PreviewBiBiHeader extends LinearLayout {


	/**
	 * Public and assigned only in initView, so it is set as soon as either constructor returns.
	 */
	public TextView oldTopic;

	public PreviewBiBiHeader(Context context) {
		super(context);
		initView();
	}

	public PreviewBiBiHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	/**
	 * 初始化view
	 */
	private void initView(){
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View inflate = inflater.inflate(R.layout.preview_topic_header, this);
		oldTopic = (TextView) inflate.findViewById(R.id.oldTopic);


	}
}
