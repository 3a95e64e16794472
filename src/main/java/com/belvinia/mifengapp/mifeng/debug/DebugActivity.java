/*
 * Shows a debug menu with one tappable row per DebugSection constant, labelled from the enum, and
 * opens the traffic or memory screen that matches the tapped row. initViews builds the rows into
 * the layout's container, tags each row with its constant and registers this activity as listener,
 * so onTextClick can recover the section from the tag alone.
 */
package com.belvinia.mifengapp.mifeng.debug;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;
import com.belvinia.mifengapp.mifeng.ui.widgets.SectionTextItemView;

public class DebugActivity extends BaseMimiActivity implements SectionTextItemView.TextItemListener{

  private LinearLayout container;

  public static void start(Context context) {
    context.startActivity(new Intent(context, DebugActivity.class));
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_debug);
    initViews();
  }

  private void initViews() {
    container = (LinearLayout) findViewById(R.id.container);
    // Rows follow the enum's declaration order, so adding a constant adds a row; values() returns
    // a fresh array on each call.
    int nItems = DebugSection.values().length;
    for (int i = 0; i < nItems; i++) {
      SectionTextItemView textItem = new SectionTextItemView(this);
      textItem.setName(DebugSection.values()[i].getLabel());
      // onTextClick switches on this tag; no row index is kept.
      textItem.setTag(DebugSection.values()[i]);
      textItem.setListener(this);
      container.addView(textItem);
    }
  }


  @Override
  public void onTextClick(SectionTextItemView textItem) {
    // The cast holds because every row created in initViews is tagged with a DebugSection.
    DebugSection section = (DebugSection) textItem.getTag();
    switch (section) {
      case TRAFFIC:
        //展示网络流量
        DebugTrafficActivity.start(this);
        break;
      case MEMORY:
        DebugMemoryActivity.start(this);
        break;

      default:
        break;
    }
  }

  private enum DebugSection {
    TRAFFIC("流量"),
    MEMORY("内存");
    
    private String label;
    DebugSection(String label){
      this.label = label;
    }
    
    public String getLabel(){
      return label;
    }
  }
}
