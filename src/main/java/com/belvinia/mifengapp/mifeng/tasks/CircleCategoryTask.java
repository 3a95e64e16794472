/*
 * Posts a join or quit action for a category id to "circle/category" through the inherited
 * httpHelper.
 */
package com.belvinia.mifengapp.mifeng.tasks;

import android.app.Activity;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;
import java.util.Map;

public class CircleCategoryTask extends ProgressDialogTask {

  private String action;
  private String categoryId;

  public CircleCategoryTask(Activity activity) {
    super(activity);
  }

  /**
   * The fields are set before execute because call reads them; true sends "JOIN", false "QUIT".
   */
  public void submit(String categoryId, boolean join) {
    this.categoryId = categoryId;
    this.action = join ? "JOIN" : "QUIT";
    execute();
  }
  @Override
  public Object call() {
    return requestCategory();
  }

  public JsonNode requestCategory() {
    Map<String, Object> params = new HashMap<>();
    params.put("categoryId", categoryId);
    params.put("action", action);
    // The parsed JSON response becomes the task's result.
    return httpHelper.post("circle/category", params);
  }
}
