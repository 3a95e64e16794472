/*
 * Shows a user's profile card as a vertical pager of up to five pages: a summary, an optional
 * detail page and up to three album pages, with one indicator dot per page. onCreate reads the
 * card type and uid from the intent, first resolving the current user's id when no uid is given;
 * ProfileLoadTask then fetches and parses the profile, and bindProfile builds the pages. Scrolling
 * updates the dots and the back and report buttons and pushes the profile into the page at the
 * current position. For card type 1, the refuse and agree buttons send an application status and
 * hide on success.
 */
package com.belvinia.mifengapp.mifeng.ui.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fasterxml.jackson.databind.JsonNode;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.entities.friend.ApplicationStatus;
import com.belvinia.mifengapp.mifeng.models.entities.profile.UserPrivilege;
import com.belvinia.mifengapp.mifeng.models.entities.profile.UserProfile;
import com.belvinia.mifengapp.mifeng.network.ApiRequest;
import com.belvinia.mifengapp.mifeng.network.HttpProcessor;
import com.belvinia.mifengapp.mifeng.network.JsonResponse;
import com.belvinia.mifengapp.mifeng.network.domain.UserProfileResp;
import com.belvinia.mifengapp.mifeng.services2.FriendHandler;
import com.belvinia.mifengapp.mifeng.services2.HandlerRegistry;
import com.belvinia.mifengapp.mifeng.tasks.HttpAsyncTask;
import com.belvinia.mifengapp.mifeng.ui.ReportDialog;
import com.belvinia.mifengapp.mifeng.ui.circle.BaseProfileFragment;
import com.belvinia.mifengapp.mifeng.ui.circle.ProfileAlbumFragment;
import com.belvinia.mifengapp.mifeng.ui.circle.ProfileDetailFragment;
import com.belvinia.mifengapp.mifeng.ui.circle.ProfileFragmentAdapter;
import com.belvinia.mifengapp.mifeng.ui.circle.ProfileSummaryFragment;
import com.belvinia.mifengapp.mifeng.ui.widgets.cardinfo.VerticalViewPager;
import com.belvinia.mifengapp.mifeng.utils.UserSettingsHelper;

import java.util.ArrayList;
import java.util.Collections;

public class CardInfoActivity extends BaseMimiActivity
  implements View.OnClickListener
{
  private ImageView backButton;
  /**
   * Five indicator dots, matched to pages by index; bindProfile hides the dots beyond the page
   * count.
   */
  private ArrayList<ImageView> pointViews = new ArrayList();
  private FriendHandler friendActionService;
  /**
   * Index last reported by onPageScrolled; onClick uses it to decide whether a report also reaches
   * a page fragment.
   */
  private int currentPage;
  private ImageView reportButton;
  private VerticalViewPager viewPager;
  private ArrayList<BaseProfileFragment> cardPages = new ArrayList();
  private LinearLayout progressLayout;
  private LinearLayout mainLayout;
  private ImageView refuseButton;
  private ImageView successButton;
  private String userId;
  /**
   * -1, the default when the intent has no cardinfo_type, loads from user/profile and keeps the
   * report button hidden; 1 also shows the refuse and agree buttons.
   */
  private int cardInfoType = -1;
  /**
   * True when the detail page has only the income to show; the report button is hidden on that
   * page.
   */
  private boolean incomeOnly;
  private UserProfileResp profileResp;

  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_card_info);
    this.cardInfoType = getIntent().getIntExtra("cardinfo_type", -1);
    this.userId = getIntent().getStringExtra("uid");
    this.friendActionService = HandlerRegistry.getInstance().getFriendHandler();
    initViews();

    // Without a uid, the card of the current user is shown
    if (TextUtils.isEmpty(this.userId))
      UserSettingsHelper.getInstance().checkPrivilege(this, new UserSettingsHelper.PrivilegeCallback()
      {
        public void onResult(UserProfile profile, UserPrivilege privilege) {
          CardInfoActivity.this.userId = profile.getUserId();
          // The load waits for this callback, so that userId holds the current user's id, which
          // the refuse and agree actions also send.
          new ProfileLoadTask(CardInfoActivity.this, CardInfoActivity.this.userId).execute();
        }
      }
      , true);
    else
      new ProfileLoadTask(this, this.userId).execute();
  }

  private void initViews()
  {
    this.backButton = ((ImageView)findViewById(R.id.img_back));
    this.reportButton = ((ImageView)findViewById(R.id.img_report));
    this.refuseButton = ((ImageView)findViewById(R.id.btn_refuse));
    this.successButton = ((ImageView)findViewById(R.id.btn_success));
    this.viewPager = ((VerticalViewPager)findViewById(R.id.viewpager));
    this.mainLayout = ((LinearLayout)findViewById(R.id.main));

    this.progressLayout = ((LinearLayout)findViewById(R.id.layout_progress));

    this.pointViews.add((ImageView)findViewById(R.id.imgPoint1));
    this.pointViews.add((ImageView)findViewById(R.id.imgPoint2));
    this.pointViews.add((ImageView)findViewById(R.id.imgPoint3));
    this.pointViews.add((ImageView)findViewById(R.id.imgPoint4));
    this.pointViews.add((ImageView)findViewById(R.id.imgPoint5));
    // Only card type 1 offers the refuse and agree buttons.
    if (this.cardInfoType == 1) {
      this.refuseButton.setVisibility(View.VISIBLE);
      this.successButton.setVisibility(View.VISIBLE);
    } else {
      this.refuseButton.setVisibility(View.GONE);
      this.successButton.setVisibility(View.GONE);
    }
    this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
    {
      // Runs on every scroll step, not only on settled pages, so the dots, buttons and page data
      // follow the page at position; the first callback also hides the loading view.
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
      {
        // INVISIBLE, so the button keeps its space. It is hidden on the own card, and on page 1
        // when the detail card holds only the income.
        if (CardInfoActivity.this.cardInfoType == -1)
          CardInfoActivity.this.reportButton.setVisibility(View.INVISIBLE);
        else if ((CardInfoActivity.this.incomeOnly) && (position == 1))
          CardInfoActivity.this.reportButton.setVisibility(View.INVISIBLE);
        else
          CardInfoActivity.this.reportButton.setVisibility(View.VISIBLE);
        CardInfoActivity.this.currentPage = position;
        for (int i = 0; i < CardInfoActivity.this.pointViews.size(); i++) {
          CardInfoActivity.this.pointViews.get(i).setSelected(i == position);
        }
        if (position == 0) {
          CardInfoActivity.this.backButton.setVisibility(View.VISIBLE);
        } else {
          CardInfoActivity.this.backButton.setVisibility(View.GONE);
        }

        // Pushes the loaded profile into the page on each callback; the pager has pages only after
        // bindProfile has run, which also sets profileResp.
        CardInfoActivity.this.cardPages.get(position).onDataChanged(CardInfoActivity.this.cardInfoType, CardInfoActivity.this.profileResp);

        CardInfoActivity.this.progressLayout.setVisibility(View.GONE);
      }

      public void onPageSelected(int position)
      {
      }

      public void onPageScrollStateChanged(int state)
      {
      }
    });
    this.backButton.setOnClickListener(this);

    this.reportButton.setOnClickListener(this);
    this.refuseButton.setOnClickListener(this);
    this.successButton.setOnClickListener(this);
  }

  private void bindProfile(UserProfileResp profileResp) {
    // A null response adds no pages, so the pager stays empty.
    if (profileResp != null) {
      this.profileResp = profileResp;
      if (this.cardInfoType == -1) {
        this.reportButton.setVisibility(View.INVISIBLE);
      } else {
        this.reportButton.setVisibility(View.VISIBLE);
      }
      // The summary page always comes first, so there are at most five pages (summary, detail and
      // three albums), matching the five dots.
      this.cardPages.add(ProfileSummaryFragment.newInstance("", ""));

      if (this.profileResp.getMobileSecretUserExtend() != null) {
        // The detail page is added when there is an introduction or a non-empty interest or
        // portrait label list; failing that, an income alone still adds it, with incomeOnly set.
        if ((!TextUtils.isEmpty(this.profileResp.getMobileSecretUserExtend().getIntroduction())) || ((this.profileResp.getMobileSecretUserExtend().getInterestLabel() != null) && (this.profileResp.getMobileSecretUserExtend().getInterestLabel().size() > 0)) || ((this.profileResp.getMobileSecretUserExtend().getPortraitLabel() != null) && (this.profileResp.getMobileSecretUserExtend().getPortraitLabel().size() > 0)))
        {
          this.incomeOnly = false;
          this.cardPages.add(ProfileDetailFragment.newInstance("", ""));
        } else if (!TextUtils.isEmpty(this.profileResp.getMobileSecretUserExtend().getIncome())) {
          this.incomeOnly = true;
          this.cardPages.add(ProfileDetailFragment.newInstance("", ""));
        }

      }

      // Spread the images over up to three album pages
      if ((this.profileResp.getMobileSecretUserExtend() != null) && (this.profileResp.getMobileSecretUserExtend().getImageList() != null) && (this.profileResp.getMobileSecretUserExtend().getImageList().size() > 0))
      {
        int size = this.profileResp.getMobileSecretUserExtend().getImageList().size();

        // Each album page gets an image count and a page index; for example, 5 images give pages
        // of 1, 1 and 3, 6 images (default) give 1, 2 and 3, and 7 give 1 and 6.
        switch (size)
        {
        case 1:
        case 3:
          this.cardPages.add(ProfileAlbumFragment.newInstance(size, 0));
          break;
        case 2:
        case 4:
        case 7:
          this.cardPages.add(ProfileAlbumFragment.newInstance(1, 0));
          this.cardPages.add(ProfileAlbumFragment.newInstance(size - 1, 1));
          break;
        case 5:
        case 8:
          this.cardPages.add(ProfileAlbumFragment.newInstance(1, 0));
          this.cardPages.add(ProfileAlbumFragment.newInstance(1, 1));
          this.cardPages.add(ProfileAlbumFragment.newInstance(size - 2, 2));
          break;
        default:
          this.cardPages.add(ProfileAlbumFragment.newInstance(1, 0));
          this.cardPages.add(ProfileAlbumFragment.newInstance(2, 1));
          this.cardPages.add(ProfileAlbumFragment.newInstance(size - 3, 2));
        }

      }

      // Hides the dots from the page count up to five; with a summary and one album page, the dots
      // at index 2 to 4 are hidden.
      for (int i = this.cardPages.size(); i < 5; i++) {
        this.pointViews.get(i).setVisibility(View.GONE);
      }

      this.viewPager.setAdapter(new ProfileFragmentAdapter(getSupportFragmentManager(), this.cardPages));
    }
  }

  class ProfileLoadTask extends HttpAsyncTask
  {
    String uid;

    /**
     * A null data node leaves the activity unchanged; otherwise the data is parsed into
     * UserProfileResp and bound into pages.
     */
    protected void onDataReceived(JsonNode data, JsonNode extras)
      throws com.qualeto.common.json.JacksonMapper.JsonParseException
    {
      if (data != null) {
        CardInfoActivity.this.profileResp = AppFacade.instance().getJacksonMapper().fromJson(data.toString(), UserProfileResp.class);
        CardInfoActivity.this.bindProfile(CardInfoActivity.this.profileResp);
      }
    }

    public Object call() {
      return fetchProfile();
    }

    protected ProfileLoadTask(Context context, String uid) {
      super(context);
      this.uid = uid;
    }

    /**
     * Card type -1 asks for the current user's profile and ignores uid; any other type requests
     * the profile of uid.
     */
    public JsonNode fetchProfile() {
      if (CardInfoActivity.this.cardInfoType == -1) {
        return this.httpHelper.get("user/profile", Collections.emptyMap());
      }
      return this.httpHelper.get("secret/user/information/" + this.uid, Collections.emptyMap());
    }
  }

  public void onClick(View view)
  {
    switch (view.getId())
    {
    default:
      break;
    case R.id.img_back:
      finish();
      break;
    case R.id.img_report:
      // The report dialog is created on every page; only pages after the first two also get the
      // fragment's onReport call.
      new ReportDialog(this, this.displayMetrics, this.eventBus);
      if ((this.currentPage != 0) && (this.currentPage != 1)) {
        this.cardPages.get(this.currentPage).onReport();
      }
      break;
    case R.id.btn_refuse:
      this.friendActionService.updateApplicationStatus(this, this.userId, ApplicationStatus.IGNORE.toString(), new HttpProcessor.ResultCallback()
      {
        public void onResult(ApiRequest request, JsonResponse response) {
          CardInfoActivity.this.handleActionResult(response);
        }
      });

      break;
    case R.id.btn_success:
      this.friendActionService.updateApplicationStatus(this, this.userId, ApplicationStatus.AGREE.toString(), new HttpProcessor.ResultCallback()
      {
        public void onResult(ApiRequest request, JsonResponse response) {
          CardInfoActivity.this.handleActionResult(response);
        }
      });
    }
  }

  public void handleActionResult(JsonResponse response)
  {
    // The buttons are hidden only for status code 0 with an empty body string; every response,
    // failures included, is then passed on to handleStatusResponse.
    if ((response.getStatusCode() == 0) && (TextUtils.isEmpty(response.getJsonString()))) {
      this.refuseButton.setVisibility(View.GONE);
      this.successButton.setVisibility(View.GONE);
    }
    this.friendActionService.handleStatusResponse(null, response);
  }
}
