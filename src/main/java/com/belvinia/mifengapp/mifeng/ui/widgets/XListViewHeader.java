/*
 * Pull-to-refresh header that grows from a minimum height and swaps an arrow for a progress bar as
 * its state moves among normal, ready and refreshing. Its height is set through setVisiableHeight
 * and never drops below the offset read from the XListView attributes. setState plays the arrow
 * flip only on the transitions that need it.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

public class XListViewHeader extends LinearLayout {

	private LinearLayout headerLayout;

	private RelativeLayout contentLayout;

	private ProgressBar progressBar;

	private ImageView arrowImage;

	private Animation rotateUpAnimation;
	private Animation rotateDownAnimation;

	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_REFRESHING = 2;

	private int headerOffset;

	private int state = STATE_NORMAL;

	public XListViewHeader(Context context, AttributeSet attrs) {

		super(context, attrs);

		TypedArray array = context.obtainStyledAttributes(attrs,
				R.styleable.XListView);

		// Index 0 is the first attribute of the XListView styleable; if that attribute is absent,
		// the offset is 0 pixels and the header can shrink to nothing.
		headerOffset = array.getDimensionPixelSize(0, 0);

		array.recycle();

		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				headerOffset);

		headerLayout = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.xlist_view_header, null);

		this.addView(headerLayout, lp);

		// Bottom gravity keeps the content pinned to the lower edge as the header grows.
		setGravity(Gravity.BOTTOM);
		contentLayout = (RelativeLayout) findViewById(R.id.xlist_view_header_content);

		arrowImage = (ImageView) findViewById(R.id.xlist_view_header_arrow);
		progressBar = (ProgressBar) findViewById(R.id.xlist_view_header_progressbar);

		// The up animation turns the arrow from 0 to 180 degrees and the down animation brings it
		// from -180 back to 0; both pivot on the centre and keep their end pose.
		rotateUpAnimation = new RotateAnimation(0.0f, 180.0f,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateUpAnimation.setDuration(180);
		rotateUpAnimation.setFillAfter(true);

		rotateDownAnimation = new RotateAnimation(-180.0f, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateDownAnimation.setDuration(180);
		rotateDownAnimation.setFillAfter(true);
	}

	public RelativeLayout getViewContent() {
		return contentLayout;
	}

	public void setState(int state) {
		// Repeating the current state does nothing, so repeated calls do not restart the
		// animations.
		if (state == this.state) {
			return;
		}

		if (state == STATE_REFRESHING) {
			arrowImage.clearAnimation();
			arrowImage.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.VISIBLE);
		} else {
			arrowImage.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
		}

		switch (state) {
			case STATE_NORMAL:
				// Coming back from ready, the arrow flips down again; coming back from refreshing,
				// it only drops any leftover rotation.
				if (this.state == STATE_READY) {
					arrowImage.clearAnimation();
					arrowImage.startAnimation(rotateDownAnimation);
				}
				if (this.state == STATE_REFRESHING) {
					arrowImage.clearAnimation();
				}
				break;
			case STATE_READY:
				if (this.state != STATE_READY) {
					arrowImage.clearAnimation();
					arrowImage.startAnimation(rotateUpAnimation);
				}
				break;
			case STATE_REFRESHING:
				break;
			default:
		}

		this.state = state;
	}

	public int getHeaderOffset() {
		return headerOffset;
	}

	public void setHeaderOffset(int headerOffset) {
		// Also resets the visible height to exactly the new offset.
		this.headerOffset = headerOffset;
		LayoutParams lp = (LayoutParams) headerLayout.getLayoutParams();
		lp.height = this.headerOffset;
		headerLayout.setLayoutParams(lp);
	}

	public void setVisiableHeight(int height) {
		// Clamped to the offset: with an offset of 40 px, a request of 10 gives 40 and a request
		// of 120 gives 120.
		if (height < headerOffset) {
			height = headerOffset;
		}

		LayoutParams lp = (LayoutParams) headerLayout.getLayoutParams();
		lp.height = height;
		headerLayout.setLayoutParams(lp);
	}

	public int getVisiableHeight() {
		return headerLayout.getLayoutParams().height;
	}

	public int getState() {
		return this.state;
	}

}
