/*
 * Base for tasks that make HTTP calls through the shared HttpHelper. A JSON response is split into
 * its "data" node and its "extras" node; the extras may trigger a contact upload or a config
 * refresh, and subclasses receive the result through onDataReceived. Failures pass through
 * onException, which sorts them by type into toasts, a re-login redirect, client-error callbacks
 * or logging. backgroundWork suppresses most user-facing toasts, and isCanceled, reset on each
 * execute, keeps a cancelled task from showing a timeout toast.
 */
package com.belvinia.mifengapp.mifeng.tasks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.helpers.HttpHelper;
import com.belvinia.mifengapp.mifeng.models.helpers.PreferencesHelper;
import com.belvinia.mifengapp.mifeng.services2.ContactUploader;
import com.belvinia.mifengapp.mifeng.ui.PrePermissionHelper;
import com.belvinia.mifengapp.mifeng.ui.activities.NavigationActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.sysnotify.NeedAuthenticatorActivity;
import com.belvinia.mifengapp.mifeng.utils.AppConfigManager;
import com.belvinia.mifengapp.mifeng.utils.EventReporter;
import com.belvinia.mifengapp.mifeng.utils.ToastHelper;
import com.belvinia.mifengapp.servermodels.status.MobileErrorCode;
import com.qualeto.common.json.JacksonMapper.JsonParseException;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;

import java.io.EOFException;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.nio.channels.ClosedByInterruptException;
import java.util.concurrent.Future;

public abstract class HttpAsyncTask extends LoggingAsyncTask<Object>
{
  /**
   * Name of the response node handed to subclasses as data.
   */
  public static final String RESPONSE_FIELD_NAME_DATA = "data";

  /** 请求接口返回错误--信息字段名称 */
  private static final String ERROR_FIELD_MSG = "msg";
  /** 请求接口返回错误--错误码字段名称 */
  private static final String ERROR_FIELD_CODE = "code";

  protected ToastHelper contextToast;
  protected AppFacade app;
  protected PreferencesHelper prefHelper;
  protected HttpHelper httpHelper;
  protected boolean backgroundWork;
  private boolean isCanceled;

  protected HttpAsyncTask(Context context)
  {
    this(context, null);
  }

  protected HttpAsyncTask(Context context, boolean backgroundWork){
    this(context, null, backgroundWork);
  }
  protected HttpAsyncTask(Context context, Handler handler)
  {
    this(context, handler, false);
  }

  protected HttpAsyncTask(Context context, Handler handler, boolean backgroundWork){
    super(context, handler);
    this.backgroundWork = backgroundWork;
    contextToast = new ToastHelper(context);
    app = AppFacade.instance();
    prefHelper = app.getPreferencesHelper();
    httpHelper = app.getHttpHelper();
  }

  @Override
  protected void onInterrupted(Exception e){
    // The toast replaces the parent's handling only for a foreground timeout that was not
    // cancelled; every other case goes to the parent.
    if(!isCanceled && e instanceof SocketTimeoutException && !backgroundWork){
      ToastHelper.showToast(context, R.string.toast_network_error, Toast.LENGTH_SHORT);
    } else {
      super.onInterrupted(e);
    }
  }

  @Override
  public void execute() {
    // Reset so that a cancel from an earlier run does not silence this run's timeout toast.
    isCanceled = false;
    super.execute();
  }

  @Override
  public boolean cancel() {
    // Records whether the parent reported that the cancel took effect.
    isCanceled = super.cancel();
    return isCanceled;
  }

  @Override
  protected final void onSuccess(Object result, Future<Void> future)
          throws JsonParseException {
    JsonNode response = (JsonNode) result;
    JsonNode data = null;
    JsonNode extras = null;
    // A null response skips the extras handling, yet onDataReceived still runs with null data and
    // null extras.
    if (response != null) {
      data = getResponseData(response);
      extras = response.get("extras");
      // Extras are handled before the subclass sees the data.
      notifyUploadContacts(extras);
      notifyUpdateConfig(extras);
    }
    this.onDataReceived(data, extras, future);
  }

  @Override
  protected final void onSuccess(Object json) {

  }

  protected JsonNode getResponseData(JsonNode response) {
    return response == null ? null : response.get(RESPONSE_FIELD_NAME_DATA);
  }

  @SuppressWarnings("unused")
  protected void onDataReceived(JsonNode data, JsonNode extras, Future<Void> future)
          throws JsonParseException {
    onDataReceived(data, extras);
  }

  protected void onDataReceived(JsonNode data, JsonNode extras)
          throws JsonParseException {
  }

  /**
   * Shows the toast only for foreground tasks, and only when StringUtils.isNotBlank(msg) holds.
   */
  protected void onClientError(int status, int code, String msg) {
    if (!backgroundWork && StringUtils.isNotBlank(msg)) {
      contextToast.showToast(msg, Toast.LENGTH_SHORT);
    }
  }
  

  @Override
  protected final void onException(Exception e) {
    // Branch order matters: ClosedByInterruptException and EOFException are IOExceptions, so they
    // are tested before the generic IOException case. After an EOFException is reported, it still
    // gets the server-error toast.
    if (e instanceof HttpHelper.NetworkConnectionException) {
      logger.warn(e.getMessage());
      if (!backgroundWork) {
        contextToast.showToast(R.string.toast_network_error, Toast.LENGTH_LONG);
      }
      onNetworkError(e);
    }
    else if (e instanceof HttpHelper.NetworkErrorException) {
      logger.warn(e.getMessage());
      if (!backgroundWork) {
        contextToast.showToast(R.string.toast_network_offline, Toast.LENGTH_LONG);
      }
      onNetworkError(e);
    }
    else if (e instanceof HttpHelper.AuthenticationException) {
      // The toast shows even for background tasks; the redirect to NavigationActivity with
      // CLEAR_TOP and the authenticationInvalid extra happens only when the context is an
      // Activity.
      ToastHelper.showToast(context, R.string.toast_authentication_invalid, Toast.LENGTH_SHORT);
      if ((context instanceof Activity)) {
        Intent loginIntent = new Intent(context, NavigationActivity.class);
        loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        loginIntent.putExtra("authenticationInvalid", true);
        context.startActivity(loginIntent);
      }
    } 
    else if (e instanceof HttpHelper.ClientException) {
      HttpHelper.ClientException clientE = (HttpHelper.ClientException) e;
      JsonNode error = clientE.getError();
      // The code stays -1 and the message null when the error body or a field is missing.
      int code = -1;
      String msg = null;
      if (error != null) {
        JsonNode msgNode = error.get(ERROR_FIELD_MSG);
        if (msgNode != null) {
          msg = msgNode.textValue();
        }
        JsonNode codeNode = error.get(ERROR_FIELD_CODE);
        if (codeNode != null) {
          code = codeNode.intValue();
        }
      }

      if (msg != null) {
        logger.warn(msg);
      }

      // Saves a private "update_profile" flag for the low credit level code; handling then
      // continues as for other client errors.
      if (code == MobileErrorCode.INADEQUATE_CREDIT_LEVEL.getCode()) {
        //信誉等级无权限
        prefHelper.savePrivate(true, "update_profile");
      }
      
      // If this code calls for validation, that screen is launched and onClientError is skipped.
      if(!NeedAuthenticatorActivity.launchIfValidationNeeded(context, code)){
        onClientError(clientE.getStatus(), code, msg);
      }
      // Error responses can also request a contact upload, but the config version is not checked
      // on this path.
      notifyUploadContacts(clientE.getExtras());

    }

    else if (e instanceof JsonParseException) {
      logger.warn(e.getMessage());
      if (!backgroundWork) {
        contextToast.showToast(R.string.toast_server_error, Toast.LENGTH_LONG);
      }
    }
    else if (e instanceof ClosedByInterruptException) {
      onInterrupted(e);
    } else {

      if (e instanceof EOFException) {
        EventReporter.reportEventWithValueToUmeng(EventReporter.TrackingEvent.EOF_EXCEPTION, "HttpAsyncTask EOF Exception");
      }

      if (e instanceof IOException) {
        if (!backgroundWork) {
          contextToast.showToast(R.string.toast_server_error, Toast.LENGTH_LONG);
        }
      } else {
        // When checkStorageFull returns true nothing more happens; otherwise the exception is
        // logged, written to file and passed to onOwnException.
        if (!checkStorageFull(e)) {
          logger.error(e.toString(), e);
          logToFile(e);
          onOwnException(e);
        }
      }
    }

  }

  /**
   * Called after the network toasts, also for background tasks.
   */
  protected void onNetworkError(Exception e) {
  }

  /**
   * An upload is requested only when the header exists, BooleanUtils.toBoolean holds for its text, and the contact
   * permission prompt has been shown.
   */
  private void notifyUploadContacts(JsonNode extras) {
    if (extras != null) {
      JsonNode needUploadNode = extras.get("X-Upload-All-Contacts");
      if (needUploadNode != null
          && BooleanUtils.toBoolean(needUploadNode.textValue())
          && PrePermissionHelper.isContactPermissionPrompted()) {
        ContactUploader.getInstance().requestUpload(ContactUploader.UploadType.NOTIFY);
      }
    }
  }
  
  private void notifyUpdateConfig(JsonNode extras) {
    if(extras != null) {
      JsonNode node = extras.get("X-App-Config-Version");
      if(node != null) {
        // A fixed default is used when no version is saved; a refresh runs only if the header
        // differs from the stored version and the user service reports authentication.
        String localAppConfigVersion = prefHelper.getPublic(String.class, "app_config_version", "bk5");
        if(!StringUtils.equals(node.textValue(), localAppConfigVersion) && AppFacade.instance().getUserService().isAuthenticated()) {
          AppConfigManager.getInstance(getContext().getApplicationContext()).refresh();
        }
      }
    }
  }
}
