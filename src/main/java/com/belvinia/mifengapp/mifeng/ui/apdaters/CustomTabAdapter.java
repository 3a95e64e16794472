/*
 * Tab adapter for CustomTabPageIndicator whose tabs show a title and a count label and recolor the
 * title when selected. createTabView builds one IndicatorTabView per call using the context
 * inherited from TabAdapter and records each view in tabViews.
 */
package com.belvinia.mifengapp.mifeng.ui.apdaters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.ui.widgets.CustomTabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class CustomTabAdapter extends CustomTabPageIndicator.TabAdapter {
    private List<IndicatorTabView> tabViews = new ArrayList<>();

    @Override
    public CustomTabPageIndicator.CustomTabView createTabView(int position, CharSequence title, int maxTabWidth) {
        IndicatorTabView result = new IndicatorTabView(context, position, maxTabWidth, title);
        tabViews.add(result);
        return result;
    }

    public class IndicatorTabView extends CustomTabPageIndicator.CustomTabView {
        private TextView titleLabel;
        private TextView countLabel;

        public IndicatorTabView(Context context, int position, int maxWidth, CharSequence tabTitle) {
            super(context, position, maxWidth);
            // Inflates the title-and-count layout into this view itself, which is why findViewById
            // is called on this view; the count label is only looked up here and gets no text.
            inflate(context, R.layout.indicator_tab_text_and_count, this);

            titleLabel = (TextView) findViewById(R.id.title);
            titleLabel.setText(tabTitle);
            countLabel = (TextView) findViewById(R.id.count);
        }

        @Override
        public void setSelected(boolean selected) {
            super.setSelected(selected);
            titleLabel.setTextColor(CustomTabAdapter.this.context.getResources().getColor(selected ? R.color.green : R.color.dark_gray));
        }

        public TextView getTitleLabel() {
            return titleLabel;
        }
    }
}
