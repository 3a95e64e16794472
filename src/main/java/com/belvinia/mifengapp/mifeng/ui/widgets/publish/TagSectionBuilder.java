/*
 * Builds titled sections of fixed-width tag buttons, three per row, with an optional clear link.
 * The builder itself is the click listener of every tag item and forwards the tapped text to
 * TagListener. The clear link forwards to onClearClick. Sizes are computed once from the display
 * width at construction.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.publish;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import java.util.List;

public class TagSectionBuilder implements View.OnClickListener {

  public interface TagListener {
    public void onTagClick(String tag);

    public void onClearClick();
  }

  private Context context;
  private ViewGroup container;
  private TagListener listener;
  private int tagWidth;
  private int margin;

  public TagSectionBuilder(Context context, ViewGroup container, TagListener listener) {
    this.context = context;
    this.container = container;
    this.listener = listener;
    DisplayMetrics dm = context.getResources().getDisplayMetrics();
    // Three tags share the width minus four 16 dp gaps: at 1080 px, if 16 dp is 48 px, (1080 -
    // 192) / 3 = 296 px per tag.
    this.tagWidth = (dm.widthPixels - AppUtils.dipToPxWithMetrics(dm, 16) * 4) / 3;
    this.margin = AppUtils.dipToPxWithMetrics(dm, 8);
  }

  /**
   * Makes only the styled text; callers add layout params and click handling, as createTagItem
   * does.
   */
  public static TextView createTagView(Context context, String tag) {
    TextView tv = new TextView(context);
    tv.setBackgroundResource(R.drawable.btn_bg_tag_1);
    tv.setGravity(Gravity.CENTER);
    tv.setText(tag);
    tv.setEllipsize(TextUtils.TruncateAt.END);
    tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

    return tv;
  }

  /**
   * The section is inflated unattached, so the caller must add it. An empty tag list yields the
   * title and optional clear link with no rows.
   */
  public View buildSection(String title, List<String> tags, boolean clearable) {
    View section = LayoutInflater.from(context).inflate(R.layout.tag_section,
        container, false);
    TextView tvTitle = (TextView) section
        .findViewById(R.id.tag_section_title);
    TextView tvClear = (TextView) section
        .findViewById(R.id.tag_section_clear);
    LinearLayout tagsContainer = (LinearLayout) section
        .findViewById(R.id.tag_section_tags_container);
    tvTitle.setText(title);

    AppUtils.setVisibilityIfChanged(tvClear, clearable ? View.VISIBLE : View.GONE);
    if (clearable) {
      tvClear.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (listener != null) {
            listener.onClearClick();
          }
        }
      });
    }

    LinearLayout row = null;
    int tagCount = tags.size();
    for (int i = 0; i < tagCount; i++) {
      // Rows start at indexes 0, 3, 6 and so on, and a row is added when it holds three tags or
      // the last tag is placed, so seven tags give rows of 3, 3 and 1.
      if (i % 3 == 0) {
        row = new LinearLayout(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = margin;
        lp.bottomMargin = margin;
        row.setLayoutParams(lp);
      }

      row.addView(createTagItem(tags.get(i)));
      if ((i + 1) % 3 == 0 || i == tagCount - 1) {
        tagsContainer.addView(row);
      }
    }

    return section;
  }

  @Override
  public void onClick(View v) {
    if (listener != null) {
      // Every tag item registers this builder, so v is always a TextView from createTagItem.
      listener.onTagClick(((TextView) v).getText().toString());
    }
  }

  private TextView createTagItem(String tag) {
    TextView textView = createTagView(context, tag);
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
        tagWidth,
        LinearLayout.LayoutParams.WRAP_CONTENT
    );
    lp.leftMargin = margin;
    lp.rightMargin = margin;
    textView.setLayoutParams(lp);
    textView.setOnClickListener(this);
    return textView;
  }
}
