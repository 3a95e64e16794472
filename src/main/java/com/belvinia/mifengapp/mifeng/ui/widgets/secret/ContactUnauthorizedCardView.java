/*
 * Feed card shown when contact access is missing. Tapping it either asks for the contacts
 * permission through a pre-permission dialog or opens the contacts web page. setRepairState
 * switches its button between a repair label and a repairing label with a spinner. The layout
 * comes from createContentView, which the FeedCard constructor calls before this class's
 * constructor body runs, so the child lookups here find views that already exist. Granting the
 * permission hands off to ContactUploader for a full upload, and skipping does nothing.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.secret;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.services2.ContactUploader;
import com.belvinia.mifengapp.mifeng.app.MainApplication;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedModule;
import com.belvinia.mifengapp.mifeng.ui.activities.webview.WebViewActivity;
import com.belvinia.mifengapp.mifeng.ui.PrePermissionDialog;
import com.belvinia.mifengapp.mifeng.ui.PrePermissionHelper;
import com.belvinia.mifengapp.mifeng.ui.EventBus;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.mifeng.utils.EventReporter;

public class ContactUnauthorizedCardView extends FeedCard {
  private LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(MainApplication.getInstance());

  private View cardView;
  private View repairContact;
  private TextView buttonText;
  private ProgressBar progressBar;
  protected DisplayMetrics displayMetrics;
  protected EventBus eventManager;

  public ContactUnauthorizedCardView(Context context) {
    this(context, null);
  }

  public ContactUnauthorizedCardView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * Runs after FeedCard has inflated and added card_contact_unauthorized, which is why
   * findViewById can resolve the button text and the spinner here.
   */
  public ContactUnauthorizedCardView(final Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    repairContact = findViewById(R.id.repair_contact);
    buttonText = (TextView) findViewById(R.id.button_text);
    progressBar = (ProgressBar) findViewById(R.id.progress);
    displayMetrics = getResources().getDisplayMetrics();

    setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The stored unauthorized flag picks the branch: true shows the permission flow, and false
        // opens the web page with the "contacts" key. The cast requires the card to be hosted by
        // an Activity.
        if (AppFacade.instance().getCommonStorage().isContactUnAuthorized()) {
          requestContactPermission(context);
        } else {
          WebViewActivity.startForResult(((Activity) getContext()), "contacts");
        }
      }
    });

  }

  /**
   * Three tracking events are passed for the dialog's show, grant and skip outcomes. Only a grant
   * leads to any work, which is a request to upload every contact.
   */
  private void requestContactPermission(Context context) {
    PrePermissionHelper.showContactPermissionDialog(context, displayMetrics, getEventManager(),
        EventReporter.TrackingEvent.PRE_PERMISSION_CONTACTS_SHOW_ONBOARDING,
        EventReporter.TrackingEvent.PRE_PERMISSION_CONTACTS_GRANT_ONBOARDING,
        EventReporter.TrackingEvent.PRE_PERMISSION_CONTACTS_SKIP_ONBOARDING,
        new PrePermissionDialog.Callback() {
          @Override
          public void onGranted() {
            ContactUploader.getInstance().requestUpload(ContactUploader.UploadType.ALL);
          }

          @Override
          public void onSkipped() {
          }
        });
  }

  /**
   * Created lazily on first use and then reused, so every permission dialog opened from this card
   * shares one EventBus.
   */
  public EventBus getEventManager() {
    if (eventManager == null) {
      eventManager = new EventBus();
    }
    return eventManager;
  }

  @Override
  protected View createContentView(Context context) {
    // Inflated with attachToRoot false because FeedCard adds the returned view itself. The view is
    // also kept in cardView.
    cardView = LayoutInflater.from(context).inflate(R.layout.card_contact_unauthorized, this, false);
    return cardView;
  }

  /**
   * Only the PROCESSING state shows the "repairing" label and the spinner. Any other value
   * restores the "repair" label and hides the spinner.
   */
  public void setRepairState(int state) {
    if (state == FeedModule.CONTACT_AUTHORIZATION_STATE_PROCESSING) {
      buttonText.setText(R.string.card_secret_unauthorized_button_repairing);
      AppUtils.setVisibilityIfChanged(progressBar, View.VISIBLE); // show progress
    } else {
      buttonText.setText(R.string.card_secret_unauthorized_button_repair);
      AppUtils.setVisibilityIfChanged(progressBar, View.GONE);
    }
  }
}
