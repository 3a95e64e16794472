/*
 * Combines a compact BiBiView with an optional king secret card for one feed entry. bindFeed reads
 * the feed's Bibis and shows or hides the secret card, king icon and line together. It colors the
 * line and the outer background from that secret's vote stance through backgroundForStance, then
 * fills the bibi view. Because a card can be bound again, each branch resets what the other branch
 * sets.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.bibi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.bibi.Bibi;
import com.belvinia.mifengapp.mifeng.models.bibi.Bibis;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Feed;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedType;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Secret;
import com.belvinia.mifengapp.mifeng.ui.widgets.secret.FeedCard;
import com.belvinia.mifengapp.mifeng.ui.widgets.secret.SecretCardView;
import com.belvinia.mifengapp.servermodels.MobileSecret;

public class BiBiWithSecretCardView
    extends FeedCard {

  private ImageView kingIcon;
  private SecretCardView secretCard;
  private BiBiView bibiView;
  private SecretCardView.OnSecretCardClickListener listener;
  private LinearLayout backgroundLayout;
  private RelativeLayout lineLayout;

  public BiBiWithSecretCardView(Context context) {
    this(context, null);
  }

  public BiBiWithSecretCardView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * bindViews runs right after the superclass constructor; its lookups only succeed if the view
   * from createContentView is already a child of this card by then.
   */
  public BiBiWithSecretCardView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    bindViews();
  }

  @Override
  protected View createContentView(Context context) {
    // With attachToRoot false this only creates the view, using this card just to build its layout
    // params.
    return LayoutInflater.from(context).inflate(R.layout.bibi_card_view, this, false);
  }

  private void bindViews() {
    bibiView = (BiBiView) findViewById(R.id.bibiView);
    bibiView.applyCompactStyle();
    backgroundLayout = (LinearLayout) findViewById(R.id.background);
    secretCard = (SecretCardView) findViewById(R.id.secretCard);
    lineLayout = (RelativeLayout) findViewById(R.id.line);
    kingIcon = (ImageView) findViewById(R.id.kingIcon);
  }

  public void setListener(SecretCardView.OnSecretCardClickListener listener) {
    this.listener = listener;
  }

  public void bindFeed(Feed feed) {
    Bibis bibis = feed.getBibis();
    MobileSecret kingSecret = (MobileSecret) bibis.getBibiKingSecret();

    int backgroundResId = 0;
    if (kingSecret != null) {
      // A stored copy of the secret is preferred and only its vote stance is refreshed from the
      // feed; otherwise a new Secret is built from the server model.
      Secret secret = AppFacade.instance().getSecretStorage().getSecret(kingSecret.getId());
      if (secret != null) {
        secret.setVoteStance(kingSecret.getVoteStance());
      } else {
        secret = Secret.parseSecret(kingSecret);
      }
      secretCard.setVisibility(View.VISIBLE);
      kingIcon.setVisibility(View.VISIBLE);
      lineLayout.setVisibility(View.VISIBLE);
      secretCard.refreshSecret(secret, FeedType.BIBI);
      // backgroundForStance also sets the line background; its returned id is reused for the outer
      // background below. Without a king secret it stays 0, which clears that background.
      backgroundResId = backgroundForStance(secret);
      secretCard.setBack(backgroundResId);
    } else {
      secretCard.setVisibility(View.GONE);
      kingIcon.setVisibility(View.GONE);
      lineLayout.setVisibility(View.GONE);
      secretCard.setBack(0);
    }

    Bibi bibi = bibis.getBibi();
    if (bibi != null) {
      bibiView.setBibi(bibi);
      // The outer background is only touched when a bibi is present; otherwise it keeps what an
      // earlier bind set.
      if (backgroundResId == 0) {
        backgroundLayout.setBackground(null);
      } else {
        backgroundLayout.setBackground(getResources().getDrawable(backgroundResId));
      }
    }

    secretCard.bottomLine.setVisibility(GONE);

    if (listener != null) {
      secretCard.setOnSecretCardClickListener(listener);
    } else {
      secretCard.setOnSecretCardClickListener(null);
    }
  }

  /**
   * A null or empty stance gives light gray with no line background, "PRO" gives red, and any
   * other non-empty value gives blue, so the result is never 0.
   */
  private int backgroundForStance(Secret secret) {
    int backgroundResId;
    if (secret.getVoteStance() == null || secret.getVoteStance().isEmpty()) {
      lineLayout.setBackground(null);
      backgroundResId = R.drawable.bibi_bg_light_gery_corner;
    } else {
      if (secret.getVoteStance().equals("PRO")) {
        lineLayout.setBackground(getResources().getDrawable(R.drawable.bibi_bg_red_corner));
        backgroundResId = R.drawable.bibi_bg_light_red_corner;
      } else {
        lineLayout.setBackground(getResources().getDrawable(R.drawable.bibi_bg_blue_corner));
        backgroundResId = R.drawable.bibi_bg_light_blue_corner;
      }
    }
    return backgroundResId;
  }
}
