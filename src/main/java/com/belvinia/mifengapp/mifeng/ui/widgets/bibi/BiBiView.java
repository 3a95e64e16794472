/*
 * Renders one bibi topic card: title, description, participant count, an image, reward badges with
 * a countdown and, for two-option surveys, a split vote bar. setBibi is the entry point. It fills
 * the text and image views, then passes the options to updateSurvey. updateSurvey swaps in any
 * option that BibiPresenter returns for the same id, and updateOptions then draws the rates and
 * the logged-in user's choice. voteCallback goes through the same path with the server's updated
 * bibi after caching its options. setFrist and applyCompactStyle only change layout and do not
 * depend on setBibi.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.bibi;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.bibi.Bibi;
import com.belvinia.mifengapp.mifeng.models.bibi.BibiData;
import com.belvinia.mifengapp.mifeng.models.bibi.Option;
import com.belvinia.mifengapp.mifeng.network.ApiRequest;
import com.belvinia.mifengapp.mifeng.network.HttpProcessor;
import com.belvinia.mifengapp.mifeng.network.JsonResponse;
import com.belvinia.mifengapp.mifeng.services2.BibiPresenter;
import com.belvinia.mifengapp.mifeng.ui.activities.bibi.BibiDetailActivity;
import com.belvinia.mifengapp.mifeng.ui.widgets.feed.MyProgressView;
import com.belvinia.mifengapp.mifeng.utils.ToastHelper;
import com.qualeto.common.json.JacksonMapper;

import java.util.ArrayList;

public class BiBiView extends LinearLayout {

  private TextView titleView;
  private TextView contentView;
  private MyProgressView progressView;
  private LinearLayout headerLayout;
  private LinearLayout userCountLayout;
  private LinearLayout progressTextLayout;
  private TextView leftText;
  private TextView rightText;
  private ImageView image;
  private TextView peopleJoinView;
  private BibiCountDownTimer timeView;
  private ImageView todayHeaderImg;
  private TextView todayHeaderMsg;
  private View grayView;
  private ImageView imageBg;
  private ImageView rewardImg;
  private ImageView rewardBgImg;


  private HttpProcessor.ResultCallback voteCallback;

  public BiBiView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public BiBiView(Context context) {
    super(context);
    init();
  }

  /**
   * Inflates bibi_view into this layout itself, so each findViewById below searches the newly
   * added children; every view field is set here before any setter can run.
   */
  private void init() {
    View view = LayoutInflater.from(getContext()).inflate(R.layout.bibi_view, this);
    this.titleView = (TextView) view.findViewById(R.id.title);
    this.contentView = (TextView) view.findViewById(R.id.content);
    this.progressView = (MyProgressView) view.findViewById(R.id.progress);
    this.headerLayout = (LinearLayout) view.findViewById(R.id.header);
    this.userCountLayout = (LinearLayout) view.findViewById(R.id.user_count);

    progressTextLayout = (LinearLayout) view.findViewById(R.id.progressText);
    leftText = (TextView) view.findViewById(R.id.leftText);
    rightText = (TextView) view.findViewById(R.id.rightText);
    image = (ImageView) view.findViewById(R.id.image);
    peopleJoinView = (TextView) view.findViewById(R.id.peopleJoin);
    timeView = (BibiCountDownTimer) view.findViewById(R.id.time);

    todayHeaderImg = (ImageView) view.findViewById(R.id.today_header_img);
    todayHeaderMsg = (TextView) view.findViewById(R.id.today_header_msg);
    grayView = view.findViewById(R.id.gery);

    imageBg = (ImageView) view.findViewById(R.id.imgBg);
    rewardImg = (ImageView) view.findViewById(R.id.bibiListReward);
    rewardBgImg = (ImageView) view.findViewById(R.id.bibiListRewardBg);

    // On success the JSON is parsed to BibiData, and its options are cached before setBibi so that
    // the lookups in updateSurvey see them. A parse failure only prints the stack trace and leaves
    // the card unchanged with no toast; a failed response shows the server's error message.
    voteCallback = new HttpProcessor.ResultCallback() {
      @Override
      public void onResult(ApiRequest request, JsonResponse response) {
        if (response.isSuccess()) {
          try {
            BibiData bibiData =
                AppFacade.instance().getJacksonMapper().fromJson(response.getJsonData().toString(), BibiData.class);
            BibiPresenter.cacheOptions(bibiData.getBibi());
            setBibi(bibiData.getBibi());
            ToastHelper.showToast(getContext(), "投票成功", Toast.LENGTH_LONG);
          } catch (JacksonMapper.JsonParseException e) {
            e.printStackTrace();
          }
        } else {
          ToastHelper.showToast(getContext(), response.getErrMsg(), Toast.LENGTH_LONG);
        }
      }
    };
  }

  /**
   * The first card shows the today header image and message and hides the gray spacer; any other
   * card hides the header and shows the spacer.
   */
  public void setFrist(boolean isFirst) {
    if (isFirst) {
      todayHeaderImg.setVisibility(VISIBLE);
      todayHeaderMsg.setVisibility(VISIBLE);
      grayView.setVisibility(GONE);
    } else {
      todayHeaderImg.setVisibility(GONE);
      todayHeaderMsg.setVisibility(GONE);
      grayView.setVisibility(VISIBLE);
    }
  }

  /**
   * Hides the header row, sets the title and content to 17 and 15 dip, and left-aligns the title
   * and participant row.
   */
  public void applyCompactStyle() {
    headerLayout.setVisibility(GONE);
    titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
    contentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
    titleView.setGravity(Gravity.LEFT);
    userCountLayout.setGravity(Gravity.LEFT);
  }

  /**
   * A null option contributes a rate of 0 and keeps its old label; rates 0.3 and 0.7 go straight
   * to setProgress(0.3, 0.7). The left vote is checked first, so if both sides report a vote by
   * the login user, the left is selected.
   */
  private void updateOptions(Option optionLeft, Option optionRight) {
    Float leftRate = 0F;
    if (optionLeft != null) {
      leftRate = optionLeft.getVoteRate();
      leftText.setText(optionLeft.getText());
    }

    Float rightRate = 0F;
    if (optionRight != null) {
      rightRate = optionRight.getVoteRate();
      rightText.setText(optionRight.getText());
    }
    progressView.setProgress(leftRate, rightRate);
    if (optionLeft.isVotedByLoginUser()) {
      progressView.setLeftSelect();
    } else if (optionRight.isVotedByLoginUser()) {
      progressView.setRightSelect();
    } else {
      progressView.setNoneSelect();
    }
  }


  private boolean surveyEnabled = false;
  private ArrayList<Option> options;

  //投票选项列表
  private void updateSurvey(boolean surveyEnabled, ArrayList<Option> options) {
    this.options = options;

    // The bar shows only for exactly two options; null, one or three options hide both bar and
    // labels. The 0.5/0.5 split is a neutral start that updateOptions replaces with the real
    // rates.
    if (surveyEnabled && options != null && options.size() == 2) {
      this.surveyEnabled = true;
      progressTextLayout.setVisibility(VISIBLE);
      progressView.setVisibility(VISIBLE);
      progressView.setProgress(0.5F, 0.5F);

      Option optionLeft = options.get(0);
      // A non-null result from BibiPresenter.getOption for this id takes precedence over the
      // option carried by the bibi.
      Option cachedLeft = BibiPresenter.getOption(optionLeft.getId());
      if (cachedLeft != null) {
        optionLeft = cachedLeft;
      }
      Option optionRight = options.get(1);
      Option cachedRight = BibiPresenter.getOption(optionRight.getId());
      if (cachedRight != null) {
        optionRight = cachedRight;
      }
      updateOptions(optionLeft, optionRight);
    } else {
      progressTextLayout.setVisibility(GONE);
      progressView.setVisibility(GONE);
    }
  }

  /**
   * Empty text hides the view so it takes no space; other text makes it visible again, which
   * matters when the view was hidden by an earlier bibi.
   */
  private void setTextOrHide(String text, TextView textView) {
    if (text.isEmpty()) {
      textView.setVisibility(GONE);
    } else {
      textView.setVisibility(VISIBLE);
      textView.setText(text);
    }
  }

  /**
   * A null bibi leaves every view and the previous click listener as they were.
   */
  public void setBibi(final Bibi bibi) {
    if (bibi != null) {
      setTextOrHide(bibi.getTitle(), titleView);
      setTextOrHide(bibi.getDescription(), contentView);
      // A participate count of 12 shows as "12人已参与话题".
      peopleJoinView.setText(bibi.getParticipate() + "人已参与话题");

      imageBg.setVisibility(bibi.isRewardEnable() ? VISIBLE : GONE);
      rewardImg.setVisibility(bibi.isRewardEnable() ? VISIBLE : GONE);
      rewardBgImg.setVisibility(bibi.isRewardEnable() ? VISIBLE : GONE);

      // The main image wins over the background image; with neither, the image view is hidden.
      if (bibi.getImage() != null) {
        image.setVisibility(VISIBLE);
        ImageLoader.getInstance().displayImage(bibi.getImage().getUrl(), image);
      } else if (bibi.getBackgroundImage() != null) {
        image.setVisibility(VISIBLE);
        ImageLoader.getInstance().displayImage(bibi.getBackgroundImage().getUrl(), image);
      } else {
        image.setVisibility(GONE);
      }

      updateSurvey(bibi.isSurveyEnable(), bibi.getOptions());
      if (bibi.isRewardEnable()) {
        timeView.setVisibility(VISIBLE);

        // Without an end time the countdown is visible but gets no new status or countdown.
        if (bibi.getEndTime() != null) {
          timeView.setStatus(bibi.getStatus());
          timeView.startCountDown(bibi.getEndTime().getTime());
        }
      } else {
        timeView.setVisibility(GONE);
      }

      // Replaced on each call and capturing this bibi, so a tap opens the detail screen for the
      // most recently bound id.
      this.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          BibiDetailActivity.start(getContext(), bibi.getId());
        }
      });
    }
  }

  /**
   * Overrides what setBibi chose; the next setBibi call sets it again from the reward flag.
   */
  public void setTimeVisibility(int visibility) {
    this.timeView.setVisibility(visibility);
  }


}
