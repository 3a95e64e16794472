/*
 * Draws a row of equal-width text tabs with a colored bar under them, the bar being one tab wide.
 * setTitles builds the tabs, onSizeChanged derives the bar width from the view width and title
 * count, and dispatchDraw paints the bar over the children at horizontal position offset.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.stickynavlayout.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SimpleViewPagerIndicator extends LinearLayout
{
	private String[] titles;
	private int titleCount;
	/**
	 * Opaque green by default; setIndicatorColor replaces the field and the paint color together.
	 */
	private int indicatorColor = 0xff00FF00;
	/**
	 * Horizontal start of the bar in pixels, applied as a canvas translation in dispatchDraw.
	 */
	private float offset;
	private Paint paint = new Paint();
	private int indicatorWidth;

	public SimpleViewPagerIndicator(Context context)
	{
		this(context, null);
	}

	public SimpleViewPagerIndicator(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		paint.setColor(indicatorColor);
		paint.setStrokeWidth(9);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// setTitles must run before the first layout, since a titleCount of zero would divide by
		// zero; e.g. 1080 px wide with 3 titles gives a 360-px bar.
		indicatorWidth = w / titleCount;
	}

	public void setTitles(String[] titles)
	{
		this.titles = titles;
		titleCount = titles.length;
		buildTabs();
	}

	public void setIndicatorColor(int indicatorColor)
	{
		this.indicatorColor = indicatorColor;
		paint.setColor(indicatorColor);
	}

	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		// Children draw first so the bar lands on top of the tab views.
		super.dispatchDraw(canvas);
		canvas.save();
		// The bar sits 2 px above the bottom edge; its 9-px stroke is centered on that row, so
		// part of it falls below the view.
		canvas.translate(offset, getHeight() - 2);
		canvas.drawLine(0, 0, indicatorWidth, 0, paint);
		canvas.restore();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		return super.dispatchTouchEvent(ev);
	}

	private void buildTabs()
	{
		// Old tabs are cleared so a second setTitles replaces the row instead of appending to it.
		if (getChildCount() > 0)
			removeAllViews();
		final int count = titles.length;
		// Weight sum equals the count and each tab has zero width with weight 1, so tabs split the
		// width equally, matching indicatorWidth.
		setWeightSum(count);
		for (int i = 0; i < count; i++)
		{
			TextView tv = new TextView(getContext());
			LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
			layoutParams.weight = 1;
			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(Color.BLACK);
			tv.setText(titles[i]);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			tv.setLayoutParams(layoutParams);
			tv.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{

				}
			});
			addView(tv);
		}
	}
}
