/*
 * Header above a feed list that shows a circle's name, logo, counts and optional text, a join or
 * subscribe button, and shortcut buttons for hot posts, outsider posts, other circles and group
 * chat. The constructor only inflates feed_header. initViews must run afterwards to look up the
 * child views, wire the hot button and bind the stored circle, and the view-touching setters
 * depend on that. setCircle and setFeedType only store values, so they must be called before
 * initViews or bindCircle to affect what those methods show. The FRIEND feed type hides the
 * in-circle buttons and the group chat.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.secret;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.chat.GroupChatType;
import com.belvinia.mifengapp.mifeng.models.entities.circle.Circle;
import com.belvinia.mifengapp.mifeng.models.entities.circle.CircleParticipationStatus;
import com.belvinia.mifengapp.mifeng.models.entities.circle.Crowd;
import com.belvinia.mifengapp.mifeng.models.entities.circle.OrganizationType;
import com.belvinia.mifengapp.mifeng.models.entities.circle.OrganizationV2;
import com.belvinia.mifengapp.mifeng.models.entities.profile.CircleCategory;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedType;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.GroupChatSquareActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.circle.CategoriesActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.circle.OrganizationsActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.secret.CircleFeedsActivity;
import com.belvinia.mifengapp.mifeng.utils.AppConfigManager;
import com.belvinia.mifengapp.mifeng.utils.EventReporter;

public class FeedHeader extends LinearLayout {


  public View circleInfoLayout;
  public ImageView circleImage;
  private TextView circleName;
  private TextView counts;
  private LinearLayout expandableLayout;
  private TextView expandableText;
  private Circle circle;

  private FeedType feedType;

  private TextView addButton;
  private TextView otherCircleName;

  private View otherCircle;
  private View outerView;
  private View groupChat;
  private View hotView;


  /**
   * Maps the participation status to a label and a style. CAN_JOIN and CAN_SUBSCRIBE get an action
   * label with the follow style, while JOINED and SUBSCRIBED get a done label in gray. SET hides
   * the button with INVISIBLE, so it keeps its space. Any other status, null included, leaves it
   * visible with null text. Color and background are applied in every case.
   */
  public void setAddButton(CircleParticipationStatus status) {
    addButton.setVisibility(VISIBLE);

    boolean gray = false;
    String buttonText = null;
    if (status == CircleParticipationStatus.CAN_JOIN) {
      buttonText = "+加入";
    }else if (status == CircleParticipationStatus.CAN_SUBSCRIBE){
      buttonText = "+关注";
    }else if (status == CircleParticipationStatus.JOINED){
      buttonText = "已加入";
      gray = true;
    }else if (status == CircleParticipationStatus.SUBSCRIBED){
      buttonText = "已关注";
      gray = true;
    }else if (status == CircleParticipationStatus.SET){
      addButton.setVisibility(INVISIBLE);
    }else {
      addButton.setVisibility(VISIBLE);
    }
    addButton.setTextColor(getResources().getColor(gray ?R.color.gery_feed : R.color.discover_view_add_text));
    addButton.setBackgroundResource(gray ? R.drawable.tip_gery_corner : R.drawable.follow_corner);
    addButton.setText(buttonText);
  }

  public void setAddButtonClick(View.OnClickListener listener){
    addButton.setOnClickListener(listener);
  }

  public FeedHeader(Context context) {
    this(context, null);
  }

  public FeedHeader(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public FeedHeader(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    inflate(context, R.layout.feed_header, this);
  }

  public void setFeedType(FeedType feedType){
    this.feedType = feedType;
  }

  public void setCircle(Circle circle) {
    this.circle = circle;
  }

  /**
   * Fills the info block from the stored circle, and the title falls back to getName when
   * getCircleName is null. With no circle, only the image and the text are hidden, not
   * circleInfoLayout.
   */
  public void setCircleInfo(String originContent, String orgLogo){
    if(circle != null){
      String name = circle.getName();
      String title = circle.getCircleName() != null ? circle.getCircleName() : name;
      circleName.setText(title);
      circleInfoLayout.setVisibility(VISIBLE);
      circleImage.setVisibility(VISIBLE);
      if(orgLogo != null){
        ImageLoader.getInstance().displayImage(orgLogo, circleImage);
      }else{
        circleImage.setImageResource(R.drawable.circle_normal);
      }
      // A null originContent leaves the text's earlier content and visibility as they were.
      if(originContent != null){
        expandableText.setText(originContent);
        expandableText.setVisibility(VISIBLE);
      }
      if(TextUtils.isEmpty(circle.getCountString())){
        counts.setVisibility(GONE);
      }else{
        counts.setVisibility(VISIBLE);
        counts.setText(circle.getCountString());
      }

    }else{
      circleImage.setVisibility(GONE);
      expandableText.setVisibility(GONE);
    }
  }

  /**
   * Must be called once after construction and before any other method that touches views, because
   * every child view field stays null until this runs.
   */
  public void initViews() {
    circleName = (TextView) findViewById(R.id.circle_name);
    expandableText = (TextView) findViewById(R.id.expandable_text);
    expandableLayout = (LinearLayout) findViewById(R.id.expandable_layout);

    counts = (TextView) findViewById(R.id.counts);

    circleImage = (ImageView) findViewById(R.id.circle_image);
    circleInfoLayout = findViewById(R.id.circle_info_layout);
    addButton = (TextView) findViewById(R.id.add);
    //这就是头部的热帖
    findViewById(R.id.hot).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Defaults to the circle's hottest feed. FRIEND and ORGANIZATION map to their own hottest
        // types, and any other feed type, null included, keeps the default.
        FeedType type = FeedType.CIRCLE_HOTEST;
        if (feedType == FeedType.FRIEND) {
          type = FeedType.FRIEND_HOTEST;
        } else if (feedType == FeedType.ORGANIZATION) {
          type = FeedType.ORGANIZATION_HOTEST;
        } else if (feedType == FeedType.CIRCLE) {
          type = FeedType.CIRCLE_HOTEST;
        }
        CircleFeedsActivity.start(v.getContext(), type, circle);
      }
    });

    hotView = findViewById(R.id.hot);

    outerView = findViewById(R.id.outter);
    groupChat = findViewById(R.id.group_chat);
    otherCircle = findViewById(R.id.other_circle);
    otherCircleName = (TextView) findViewById(R.id.other_circle_name);
    if(circle == null){
      circleInfoLayout.setVisibility(View.GONE);
    }else{
      circleInfoLayout.setVisibility(View.VISIBLE);
    }

    bindCircle(circle);
  }

  /**
   * Replaces whatever was shown before, so the layout holds only the view passed here.
   */
  public void setExpandableContent(View contentView) {
    expandableLayout.setVisibility(VISIBLE);
    expandableLayout.removeAllViews();
    expandableLayout.addView(contentView);
  }

  /**
   * Every shortcut is first made visible so that a header bound again starts from a known state.
   * The checks that follow then hide whatever does not apply.
   */
  public void bindCircle(final Circle circle) {
    otherCircle.setVisibility(VISIBLE);
    outerView.setVisibility(VISIBLE);
    groupChat.setVisibility(VISIBLE);
    hotView.setVisibility(VISIBLE);
    if (circle != null) {
      if (TextUtils.isEmpty(circle.getCountString())) {
        counts.setVisibility(GONE);
      } else {
        counts.setVisibility(VISIBLE);
        counts.setText(circle.getCountString());
      }
    }

    // For a CircleCategory, COMPANY and SCHOOL set the matching label, a null organization type
    // hides the button, and other types keep the previous label. OrganizationV2 gets the
    // other-circle label, and Crowd hides the button.
    if(circle instanceof CircleCategory){
      CircleCategory c = (CircleCategory) circle;
      if(c.getMobileOrganizationType() == OrganizationType.COMPANY){
        otherCircleName.setText(R.string.feed_other_org);
      }else if(c.getMobileOrganizationType() == OrganizationType.SCHOOL){
        otherCircleName.setText(R.string.feed_other_school);
      }else if (c.getMobileOrganizationType() == null) {
        otherCircle.setVisibility(GONE);
      }
    }else if(circle instanceof OrganizationV2){
      otherCircleName.setText(R.string.feed_other_circle);
    } else if (circle instanceof Crowd) {
      otherCircle.setVisibility(GONE);
    }

    if (feedType == FeedType.FRIEND) { //如果是我关注的圈子,就不显示圈子内的 那两个按钮
      otherCircle.setVisibility(GONE);
      outerView.setVisibility(GONE);
      hotView.setVisibility(GONE);
    } else {



      // Listeners are attached only outside FRIEND feeds. The outsider button opens the OUTSIDER
      // feed for this circle.
      outerView.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          CircleFeedsActivity.start(v.getContext(), FeedType.OUTSIDER, circle);
        }
      });
      otherCircle.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          // Only CircleCategory and OrganizationV2 lead to another screen. For other circle kinds
          // the tap does nothing.
          if(circle instanceof CircleCategory){
            OrganizationsActivity.launch((Activity) getContext(), circle, circle.getMobileOrganizationType());
          }else if(circle instanceof OrganizationV2){
            CategoriesActivity.start((Activity) getContext(), circle);
          }

        }
      });
    }
    // The listener reads the circle's id, name and type when tapped. The checks below hide the
    // button when there is no circle.
    groupChat.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        EventReporter.reportV2Event(EventReporter.V2Event._QuanZi_QunLiao);
        GroupChatType groupChatType = new GroupChatType(circle.getId(), circle.getName(), 0, 0);
        groupChatType.setCircleType(circle.getCircleType());
        groupChatType.setCircle(circle);
        GroupChatSquareActivity.start((Activity) v.getContext(), groupChatType, "SingleGroupChatType");
      }
    });
    // Shown only when there is a circle and the app config enables group chat. The FRIEND check
    // right after overrides both conditions.
    if (circle != null && AppConfigManager.getInstance(getContext()).getConfigModule().getGroupChatEnabled()) {
      groupChat.setVisibility(VISIBLE);
    } else {
      groupChat.setVisibility(GONE);
    }
    //为我关注的圈子时,隐藏圈内群聊
    if (feedType == FeedType.FRIEND) {
      groupChat.setVisibility(View.GONE);
    }
  }

  public View getCircleInfoLayout() {
    return circleInfoLayout;
  }

  public View getCircleImage() {
    return circleImage;
  }

  public View getCircleName() {
    return circleName;
  }

  public View getCounts() {
    return counts;
  }

  /**
   * Only replaces the reference. The view that initViews found stays in the layout with its own
   * visibility.
   */
  public void setCircleInfoLayout(View circleInfoLayout) {
    this.circleInfoLayout = circleInfoLayout;
  }
}
