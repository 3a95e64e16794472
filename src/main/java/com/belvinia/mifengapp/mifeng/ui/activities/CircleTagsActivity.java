/*
 * Shows the tags of one circle as a three-column grid of text cells and opens that circle's secret
 * list for the tapped tag. start packs a CircleTags into the launching intent, and onCreate reads
 * it back and finishes at once if it is unusable. Otherwise onCreate sizes the cells from the
 * screen width and hands the tag list to TagAdapter. onItemClick asks that same adapter for the
 * tag at the tapped position and passes it on with the stored circle, so adapter and circleTags
 * must be set before any click arrives.
 */
package com.belvinia.mifengapp.mifeng.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.CircleTags;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import java.util.List;

public class CircleTagsActivity extends BaseMimiActivity implements AdapterView.OnItemClickListener
{
	private TagAdapter adapter;

	/**
	 * Serializable payload read from the "circleTags" extra; its circle is reused when a tag is
	 * tapped.
	 */
	private CircleTags circleTags;

	public static void start(Context context, CircleTags circleTags)
	{
		Intent intent = new Intent(context, CircleTagsActivity.class);
		// This key must match the one read back in onCreate.
		intent.putExtra("circleTags", circleTags);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_tags);

		circleTags = (CircleTags) getIntent().getSerializableExtra("circleTags");
		// Finishing here skips the rest of onCreate, so no adapter is built when the intent has no
		// CircleTags or no circle, or when AppUtils.isNullOrEmpty rejects the tag list.
		if (circleTags == null || circleTags.getCircle() == null || AppUtils.isNullOrEmpty(circleTags.getTags()))
		{
			finish();
			return;
		}

		String circleName = circleTags.getCircle().getName();
		setActionBarSubtitle(circleName);

		GridView gridView = (GridView) findViewById(R.id.tags_grid);
		int spacing = AppUtils.dipToPxWithMetrics(displayMetrics, 12F);
		// Cell width is the screen width minus the margin on both sides and the two gaps between
		// three columns, split three ways. Example: 1080 px wide, 48 px margin and 36 px spacing
		// give (1080 - 96 - 72) / 3 = 304 px; integer division drops any remainder.
		int w = (displayMetrics.widthPixels - getResources().getDimensionPixelSize(R.dimen.default_horizontal_margin) * 2 - spacing * 2) / 3;
		int h = AppUtils.dipToPxWithMetrics(displayMetrics, 32F);
		gridView.setHorizontalSpacing(spacing);
		gridView.setVerticalSpacing(spacing);
		gridView.setOnItemClickListener(this);

		List<String> tags = circleTags.getTags();
		adapter = new TagAdapter(this, tags, w, h);
		gridView.setAdapter(adapter);

		int padding = getResources().getDimensionPixelSize(R.dimen.default_horizontal_margin);
		// Row count is the ceiling of tags / 3: 7 tags give 2 + 1 = 3 rows. It is at least 1 here,
		// because an empty list already finished the activity.
		int rows = (tags.size() / 3) + ((tags.size() % 3 > 0) ? 1 : 0);
		// Cells plus gaps between rows only (rows - 1), plus the margin at top and bottom.
		// Example: h = 96, spacing = 36, padding = 48 and 3 rows give 288 + 72 + 96 = 456 px.
		int gridViewHeight = h * rows + spacing * (rows - 1) + padding * 2;
		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		params.height = gridViewHeight;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
	{
		// The grid position indexes the tag list directly.
		String tagName = adapter.getTag(position);
		if (tagName != null)
		{
			TagSecretListActivity.start(this, circleTags.getCircle(), tagName);
		}
	}

	/**
	 * Fixed styling for one tag cell; single line with an end ellipsis keeps long tag names inside
	 * the fixed cell width.
	 */
	private static class TagView extends TextView
	{
		public TagView(Context context)
		{
			super(context);

			setGravity(Gravity.CENTER);
			setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14F);
			setBackgroundResource(R.drawable.btn_bg_tag_1);
			setSingleLine();
			setEllipsize(TextUtils.TruncateAt.END);
			setTextColor(Color.rgb(26, 28, 30));
		}
	}

	/**
	 * Serves the tag strings to the grid. One shared LayoutParams gives every cell the same w x h
	 * computed in onCreate.
	 */
	private static class TagAdapter extends  BaseAdapter
	{
		private Context context;

		private List<String> tags;

		private AbsListView.LayoutParams itemLayoutParams;

		public TagAdapter(Context context, List<String> tags, int itemWidth, int itemHeight)
		{
			this.context = context;
			this.tags = tags;
			itemLayoutParams = new AbsListView.LayoutParams(itemWidth, itemHeight);
		}

		@Override
		public Object getItem(int i)
		{
			return getTag(i);
		}

		@Override
		public int getCount()
		{
			return tags.size();
		}

		public String getTag(int pos)
		{
			return tags.get(pos);
		}

		@Override
		public long getItemId(int i)
		{
			// Every item reports id 0; clicks are resolved by position instead.
			return 0;
		}

		@Override
		public View getView(int pos, View view, ViewGroup viewGroup)
		{
			View itemView = view;
			// A recycled view keeps its layout params and only gets new text; only a newly built
			// TagView needs the shared size applied.
			if (itemView == null)
			{
				itemView = new TagView(context);
				itemView.setLayoutParams(itemLayoutParams);
			}

			String tag = getTag(pos);
			((TagView) itemView).setText(tag);

			return itemView;
		}
	}
}
