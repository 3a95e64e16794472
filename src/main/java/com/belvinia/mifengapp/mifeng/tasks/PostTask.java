/*
 * Posts one key/value pair to a URL and reports the outcome to a PostCallback. start cancels any
 * earlier run, sets the url, value and callback, then executes.
 */
package com.belvinia.mifengapp.mifeng.tasks;

import android.content.Context;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.belvinia.mifengapp.mifeng.R;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;

public class PostTask extends HttpAsyncTask {

  private String url;
  private String value;
  private String key;
  private PostCallback callback;

  public PostTask(Context context, String key) {
    super(context);
    this.key = key;
  }

  @Override
  public Object call(Future<Void> future) {
    return postRequest(future);
  }

  public JsonNode postRequest(Future<Void> future){
    // A cancelled run returns null, and onDataReceived checks the same flag so that a late result
    // is dropped.
    if(future.isCancelled()){
      return null;
    }
    Map<String,Object> map = new HashMap<String,Object>();
    map.put(key, value);
    return  httpHelper.post(url,map);
  }

  @Override
  protected void onDataReceived(JsonNode data, JsonNode extras, Future<Void> future) {
    if(future.isCancelled()){
      return;
    }

    if(callback != null) {
      callback.onDone();
    }
  }

  @Override
  protected void onClientError(int status, int code, String msg) {
    super.onClientError(status, code, msg);
    // The base class shows the message first; the callback then gets the code, which is -1 when
    // absent.
    if(callback != null) {
      callback.onErrorCode(code);
    }
  }

  @Override
  protected void onOwnException(Exception e) {
    // Unexpected exceptions show a generic operation-failed toast.
    contextToast.showToast(R.string.toast_operation_failed, Toast.LENGTH_SHORT);
  }

  public void start(String url, String value, PostCallback callback) {
    cancel();
    this.url = url;
    this.value = value;
    this.callback = callback;
    execute();
  }

  /**
   * Subclasses must supply onDone; onErrorCode is optional.
   */
  public abstract static class PostCallback implements TaskCallback {
    public void onErrorCode(int code) {}
  }
}
