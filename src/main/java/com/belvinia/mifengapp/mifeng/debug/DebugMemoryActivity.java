/*
 * Displays a snapshot of Java runtime and native heap sizes, a row that runs garbage collection,
 * and the SearchHistory entries that are not debug or main navigation screens, listed as possible
 * leaks. onCreate must fill screenMetrics before showMemoryInfo, because addHeader converts dp to
 * pixels with it. Each rebuild clears the container first, and tapping the gc row, tagged 1,
 * collects and then rebuilds the whole list.
 */
package com.belvinia.mifengapp.mifeng.debug;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Debug;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.services2.SearchHistory;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;
import com.belvinia.mifengapp.mifeng.ui.widgets.SectionTextItemView;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import java.text.DecimalFormat;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class DebugMemoryActivity extends BaseMimiActivity implements SectionTextItemView.TextItemListener{

  private LinearLayout container;
  private DisplayMetrics screenMetrics;

  public static void start(Context context) {
    context.startActivity(new Intent(context, DebugMemoryActivity.class));
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_debug);
    container = (LinearLayout) findViewById(R.id.container);
    screenMetrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(screenMetrics);
    showMemoryInfo();
  }

  private void showMemoryInfo() {
    // Clearing first lets the gc row redraw the page without duplicating rows.
    container.removeAllViews();
    addHeader("Runtime信息：");
    addItem("maxMemory：" + formatBytes(Runtime.getRuntime().maxMemory()), 0);
    addItem("totalMemory：" + formatBytes(Runtime.getRuntime().totalMemory()), 0);
    addItem("freeMemory：" + formatBytes(Runtime.getRuntime().freeMemory()), 0);
    addHeader("NativeHeap信息：");
    addItem("NativeHeapSize：" + formatBytes(Debug.getNativeHeapSize()), 0);
    addItem("NativeHeapAllocatedSize：" + formatBytes(Debug.getNativeHeapAllocatedSize()), 0);
    addItem("NativeHeapFreeSize：" + formatBytes(Debug.getNativeHeapFreeSize()), 0);
      
    addHeader("");
    // Tag 1 is the only command onTextClick acts on; rows tagged 0 do nothing when tapped.
    addItem("执行gc查看内存泄露, 多执行几次", 1);
    addHeader("以下Activity可能存在内存泄露：");
    List<String> historys = SearchHistory.getInstance().getSearchHistory();
    for(int i=0;i<historys.size();i++){
      //过滤掉调试页面和主页面
      String history = historys.get(i);
      // Entries beginning with "Debug" or "NavigationActivity" are skipped; StringUtils.startsWith
      // returns false for a null entry, so a null entry is still listed.
      if (!StringUtils.startsWith(history, "Debug")
              && !StringUtils.startsWith(history, "NavigationActivity")) {
        addItem(history, 0);
      }
    }
  }

  private void addHeader(String header) {
    TextView headerText = new TextView(this);
    // Horizontal padding is 16dp converted with the display metrics, while the vertical 4 is raw
    // pixels.
    headerText.setPadding(AppUtils.dipToPxWithMetrics(screenMetrics, 16), 4, AppUtils.dipToPxWithMetrics(screenMetrics, 16), 4);
    headerText.setText(header);
    container.addView(headerText);
  }

  private void addItem(String text, int tag) {
    SectionTextItemView textItem = new SectionTextItemView(this);
    textItem.setName(text);
    textItem.setTag(tag);
    textItem.setListener(this);
    container.addView(textItem);
  }

  /**
   * Uses megabytes above 1048576 bytes, kilobytes above 1024, else bytes, with at most two
   * decimals: 1536 gives "1.5k", while exactly 1048576 is not above the threshold and gives
   * "1024k".
   */
  private String formatBytes(long bytes){
    DecimalFormat df = new DecimalFormat( "#.##");
    if(bytes > 1024*1024){
      return df.format((double)bytes/(double)(1024*1024)) + "m";
    } else if(bytes > 1024){
      return df.format((double)bytes/(double)1024) + "k";
    } else {
      return df.format(bytes) + "b";
    }
  }

  @Override
  public void onTextClick(SectionTextItemView textItem) {
    // Tags are boxed Integers set by addItem, so the cast unboxes them.
    int command = (int)textItem.getTag();
    switch (command) {
      case 1:
        System.gc();
        showMemoryInfo();
        break;
      default:
        break;
    }
  }
}
