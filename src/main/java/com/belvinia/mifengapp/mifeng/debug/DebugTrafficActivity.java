/*
 * Lists the per-request counters kept by TrafficStats2 (call count, path and bytes), followed by
 * the platform's received and sent byte and packet totals for this app's uid. A top row tagged 1
 * rebuilds the page when tapped; the other rows get neither tag nor listener. screenMetrics is
 * filled in onCreate before the first build because addHeader needs it for dp conversion.
 */
package com.belvinia.mifengapp.mifeng.debug;

import android.content.Context;
import android.content.Intent;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Process;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.services2.TrafficStats2;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;
import com.belvinia.mifengapp.mifeng.ui.widgets.SectionTextItemView;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import java.text.DecimalFormat;
import java.util.List;

public class DebugTrafficActivity extends BaseMimiActivity implements SectionTextItemView.TextItemListener{

  private LinearLayout container;
  private DisplayMetrics screenMetrics;

  public static void start(Context context) {
    context.startActivity(new Intent(context, DebugTrafficActivity.class));
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_debug);
    screenMetrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(screenMetrics);
    container = (LinearLayout) findViewById(R.id.container);
    showTrafficEntries();
  }

  private void showTrafficEntries() {
    // Clearing first keeps a refresh from appending a second copy of every row.
    container.removeAllViews();
    SectionTextItemView item = new SectionTextItemView(this);
    item.setName("点击刷新");
    item.setListener(this);
    item.setTag(1);
    container.addView(item);
    addHeader("请求统计：");
    List<TrafficStats2.TrafficEntry> entries = TrafficStats2.getInstance().getEntries();
    for(int i=0;i<entries.size();i++){
      TrafficStats2.TrafficEntry entry = entries.get(i);
      // An entry with count 3, path p and 1536 bytes shows as "[3] p：1.5k".
      addItem("[" + entry.getCount() + "] " + entry.getPath() + "：" + formatBytes(entry.getBytes()));
    }
    addTrafficStats();
  }

  private void addTrafficStats() {
    addHeader("开机到现在的秘蜂的流量统计：");
    // TrafficStats returns -1 when it does not support a counter, and formatBytes then falls to
    // its last branch and shows "-1b".
    addItem("recv：" + formatBytes(TrafficStats.getUidRxBytes(Process.myUid())));
    addItem("send：" + formatBytes(TrafficStats.getUidTxBytes(Process.myUid())));
    // Packet counts are printed as plain numbers, without formatBytes.
    addItem("recv_packets：" + (TrafficStats.getUidRxPackets(Process.myUid())));
    addItem("send_packets：" + (TrafficStats.getUidTxPackets(Process.myUid())));

  }

  private void addHeader(String header) {
    TextView headerText = new TextView(this);
    headerText.setPadding(AppUtils.dipToPxWithMetrics(screenMetrics, 16), 4, AppUtils.dipToPxWithMetrics(screenMetrics, 16), 4);
    headerText.setText(header);
    container.addView(headerText);
  }

  private void addItem(String text) {
    SectionTextItemView textItem = new SectionTextItemView(this);
    textItem.setName(text);
    container.addView(textItem);
  }

  private String formatBytes(long bytes){
    DecimalFormat df = new DecimalFormat( "#.##");
    // Same thresholds as the memory screen: 2048 gives "2k" and 3145728 gives "3m".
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
    // Only the refresh row has both a tag and this listener, so the unboxed tag here is 1.
    int command = (int)textItem.getTag();
    switch (command) {
      case 1:
        showTrafficEntries();
        break;
      default:
        break;
    }
  }
}
