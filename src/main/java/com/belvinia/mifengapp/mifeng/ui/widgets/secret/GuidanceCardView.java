/*
 * Feed card that shows one guidance from a guidance feed, with an image, text, a refresh button
 * that cycles through the feed's guidances, and buttons to invite friends or publish. bindFeed
 * stores the feed and draws the guidance at the item's display position. onClick reads that same
 * position, so it depends on bindFeed having run, and refresh moves the position and binds again.
 * Clicks lead to a subject list, a share dialog, or publishing, either straight into a circle or
 * through a circle selector popup. Image loads are skipped when the view already shows the same
 * URL.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.secret;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.entities.circle.Circle;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Feed;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedType;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Guidance;
import com.belvinia.mifengapp.mifeng.models.entities.secret.ItemGuidance;
import com.belvinia.mifengapp.mifeng.models.service.UserService;
import com.belvinia.mifengapp.mifeng.ui.EventBus;
import com.belvinia.mifengapp.mifeng.ui.FeedClickHandler;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.circle.CircleSplitsActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.circle.SetOrgActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.discover.BaseDiscoverSecretListActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.discover.SubjectSecretListActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.publish.PublishSecretActivity;
import com.belvinia.mifengapp.mifeng.ui.apdaters.DialogFactory;
import com.belvinia.mifengapp.mifeng.ui.widgets.CircleSelectorPopup;
import com.belvinia.mifengapp.mifeng.ui.widgets.FeedCircleSelection;
import com.belvinia.mifengapp.mifeng.ui.widgets.TextSizedAlertDialogBuilder;
import com.belvinia.mifengapp.mifeng.ui.widgets.share.ShareDialogHelper;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.mifeng.utils.EventReporter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GuidanceCardView extends FeedCard implements View.OnClickListener {
  private static final Logger logger = LoggerFactory.getLogger(GuidanceCardView.class);

  private Context context;
  private View cardView;
  private ImageView imageView;
  private TextView contentText;
  private Button inviteFriendButton;
  private Button publishButton;
  private ImageView refreshView;

  private Feed guidanceFeed;
  private DisplayImageOptions displayOptions;

  public GuidanceCardView(Context context) {
    this(context, null);
  }

  public GuidanceCardView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * createContentView has already run inside the FeedCard constructor and set cardView. That field
   * has no initializer, so the value survives, and the lookups below find the inflated children.
   */
  public GuidanceCardView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    this.context = context;
    imageView = (ImageView) findViewById(R.id.image);
    contentText = (TextView) findViewById(R.id.content);
    inviteFriendButton = (Button) findViewById(R.id.invite_friend);
    publishButton = (Button) findViewById(R.id.publish_secret);
    refreshView = (ImageView) findViewById(R.id.refresh);


    cardView.setOnClickListener(this);
    refreshView.setOnClickListener(this);
    inviteFriendButton.setOnClickListener(this);
    publishButton.setOnClickListener(this);

    // Images are cached in memory and on disk, decoded as RGB_565 and stretched to the view's
    // size. A gray color shows while loading and on failure.
    displayOptions = new DisplayImageOptions.Builder()
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .considerExifParams(true)
        .resetViewBeforeLoading(false)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
        .showImageOnLoading(new ColorDrawable(Color.GRAY))
        .preProcessor(null)
        .showImageOnFail(new ColorDrawable(Color.GRAY))
        .build();
  }

  @Override
  protected View createContentView(Context context) {
    cardView = LayoutInflater.from(context).inflate(R.layout.card_guidance, this, false);
    return cardView;
  }

  @Override
  public void onClick(View view) {
    // Clicks before the first bindFeed are logged and ignored.
    if(guidanceFeed == null){
      logger.warn("guidanceFeed == null");
      return;
    }

    ItemGuidance itemGuidance = guidanceFeed.getItemGuidance();
    // The guidance on screen is the one at the display position, chosen the same way as in
    // bindFeed.
    Guidance currentGuidance = itemGuidance.getGuidances().get(itemGuidance.getDisplayItemPosition());

    if(view == cardView){
      Intent intent = new Intent(context, SubjectSecretListActivity.class);
      Bundle bundle = new Bundle();

      // Hash signs are stripped from the subject, so "#travel#" becomes "travel". An empty result
      // keeps the plain intent with no feed type, and otherwise the SUBJECT list intent replaces
      // it. In both cases the guidance is added to the extras.
      String subject = currentGuidance.getSubject().replaceAll("#", "");
      if(subject.length() != 0){
        EventReporter.reportEventWithValueToUmeng(EventReporter.TrackingEvent.SUBJECT_CLICK, subject);

        intent = buildListIntent(context, SubjectSecretListActivity.class, FeedType.SUBJECT, subject);
        intent.putExtra("subject", subject);
      }

      bundle.putSerializable("guidance", currentGuidance);
      intent.putExtras(bundle);
      context.startActivity(intent);
    }else if(view == refreshView){
      view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), R.anim.refresh_guidance));

      int currentPosition = itemGuidance.getDisplayItemPosition();
      // Advances cyclically: with three guidances, position 2 wraps to 0. Rebinding then updates
      // the text, the image and the refresh button.
      itemGuidance.setDisplayItemPosition((currentPosition + 1) % itemGuidance.getGuidances().size());

      bindFeed(guidanceFeed);
    }else if(view == inviteFriendButton){
      // The drawing cache is switched on only long enough to capture the current image as a bitmap
      // for the share dialog.
      imageView.setDrawingCacheEnabled(true);
      ShareDialogHelper shareDialog = new ShareDialogHelper(
          (Activity) getContext(), getResources().getDisplayMetrics(), new EventBus());
      shareDialog.shareGuidance(imageView.getDrawingCache(), currentGuidance);
      imageView.setDrawingCacheEnabled(false);
    }else if(view == publishButton){
      String subject = currentGuidance.getSubject().replaceAll("#", "");
      // With a subject, the publisher opens directly with the CIRCLE feed type. Without one, the
      // user first picks a destination in a popup, which is kept in BaseMimiActivity.activePopup.
      if (subject.length() != 0) {
        PublishSecretActivity.startInCircle((Activity) context, null, currentGuidance, subject, FeedType.CIRCLE);
      }else {
        BaseMimiActivity.activePopup = showActionSheet(
            (Activity) view.getContext(), currentGuidance);
      }

    }
  }


  public void bindFeed(Feed guidanceFeed) {
    // Throws rather than storing null, so onClick's null guard only covers a card that has never
    // been bound.
    if(guidanceFeed == null){
      throw new UnsupportedOperationException("guidanceFeed can not be null");
    }

    this.guidanceFeed = guidanceFeed;
    ItemGuidance itemGuidance = guidanceFeed.getItemGuidance();
    Guidance currentGuidance = itemGuidance.getGuidances().get(itemGuidance.getDisplayItemPosition());

    // The refresh button is hidden when the feed holds a single guidance, since cycling would show
    // the same one again.
    AppUtils.setVisibilityIfChanged(refreshView, (itemGuidance.getGuidances().size() == 1) ? GONE : VISIBLE);
    contentText.setText(currentGuidance.getContent());

    // The view's tag holds the URL of the last image that finished loading, so a matching URL
    // skips the reload. The tag is written only on completion, so a failed or cancelled load is
    // tried again on the next bind.
    if(!TextUtils.equals(currentGuidance.getImageUrl(), (String) imageView.getTag(R.id.image_url_tag))){
      ImageLoader.getInstance().displayImage(currentGuidance.getImageUrl(), imageView, displayOptions, new ImageLoadingListener(){
        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
          view.setTag(R.id.image_url_tag, imageUri);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }
      });
    }
  }


  /**
   * Builds and shows the circle selector, and the chosen feed type decides where the publisher
   * opens. The guidance's subject is passed on as it is stored.
   */
  private CircleSelectorPopup showActionSheet(final Activity activity, final Guidance defaultText) {
    CircleSelectorPopup popup = DialogFactory.createCircleSelector(activity, new FeedClickHandler(activity) {
      @Override
      public void onFeedClicked(View v, FeedCircleSelection feedCircleSelection) {
        String subject = defaultText.getSubject();
        switch (feedCircleSelection.getFeedType()) {
          case FRIEND:
            PublishSecretActivity.startInCircle(activity, null, defaultText, subject, FeedType.FRIEND);
            break;
          case ORGANIZATION:
            // Without an organization, the user is sent to set one first, carrying an intent that
            // opens the publisher for ORGANIZATION afterwards.
            if (AppFacade.instance().getUserService().getMyOrganizationV2() == null) {
              SetOrgActivity.launchWithCallback(activity,
                  PublishSecretActivity.newImageIntent(activity, null, defaultText, FeedType.ORGANIZATION));
            } else {
              PublishSecretActivity.startInCircle(activity, AppFacade.instance().getUserService().getMyOrganizationV2(),
                  defaultText, subject, FeedType.ORGANIZATION);
            }
            break;
          case CIRCLE:
            PublishSecretActivity.startInCircle(activity, feedCircleSelection.getCircle(), defaultText, subject, FeedType.CIRCLE);

            break;
        }
      }

      @Override
      public void openCircleSplits(final Circle.CircleType circleType) {
        TextSizedAlertDialogBuilder builder = new TextSizedAlertDialogBuilder(activity, activity.getResources().getDisplayMetrics(), new EventBus());
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.goon, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            CircleSplitsActivity.start(activity, circleType);
          }
        });
        builder.setMessage(activity.getString(R.string.circle_splits_dialog_message, circleTypeName(circleType)));
        builder.show();
      }
    });
    popup.show();
    return popup;
  }

  /**
   * For CROWD it returns the profile's app crowd name, and for other types the user's organization
   * name. When the needed value is missing it returns an empty string.
   */
  private String circleTypeName(Circle.CircleType circleType) {
    UserService userService = AppFacade.instance().getUserService();
    if (circleType == Circle.CircleType.CROWD) {
      if (userService.getUserSettings().getProfile().getAppCrowd() != null) {
        return userService.getUserSettings().getProfile().getAppCrowd().getName();
      }
    } else if (userService.getMyOrganizationV2() != null) {
      return userService.getMyOrganizationV2().getName();
    }
    return "";
  }

  protected static Intent buildListIntent(Context context, Class<? extends BaseDiscoverSecretListActivity> clazz,
                                          FeedType type,
                                          String subject){
    // The subject goes in under the "circleId" key, next to the feed type under "feedType".
    Intent intent = new Intent(context, clazz);
    intent.putExtra("feedType", type);
    intent.putExtra("circleId", subject);

    return intent;
  }
}
