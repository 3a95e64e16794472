/*
 * Models a survey post as a subclass of Secret, adding a list of SecretSurveyOption, a vote total
 * and a background colour. parse builds or refreshes an instance from the server's
 * MobileSecretSurvey, starting from the instance held in AppFacade's secret-survey storage for the
 * same id, and also records the author's follow button status in FollowHandler. The copy
 * constructor lifts a plain Secret into a survey. isSurveyed, isHadSurveyImages and getSurveyImage
 * scan the options list and treat null as no options.
 */
package com.belvinia.mifengapp.mifeng.models.entities.survey;

import com.belvinia.mifengapp.mifeng.services2.FollowHandler;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.entities.Image;
import com.belvinia.mifengapp.mifeng.models.entities.ScopedUser;
import com.belvinia.mifengapp.mifeng.models.entities.circle.Circle;
import com.belvinia.mifengapp.mifeng.models.entities.secret.CanCommentReason;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedDisplayReason;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Secret;
import com.belvinia.mifengapp.servermodels.MobileSecretSurvey;
import com.belvinia.mifengapp.servermodels.MobileSecretSurveyOption;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class SecretSurvey extends Secret {
    private static final long serialVersionUID = -8006483394187818745L;

    /**
     * Options in server order; parse can store null here when the server sends no options, so the
     * readers in this class check for null.
     */
    private List<SecretSurveyOption> options;

    /**
     * Total votes over all options, as reported by the server in parse.
     */
    private long voteSum;

    /**
     * Defaults to opaque white in ARGB; getBgColor and setBgColor override Secret's versions to
     * read and write this field.
     */
    private int bgColor = 0xFFFFFFFF;

    /**
     * Returns true whatever bgColor holds.
     */
    public boolean isDefaultColor() {
        return true;
    }

    /**
     * Attaches the given option's analysis to every stored option with an equal id, compared with
     * equals, so a stored option with a null id throws NullPointerException. When options is null
     * it is first replaced by an empty list, so the loop runs no times and nothing is attached.
     */
    public void setOptionsResult(MobileSecretSurveyOption option) {
        if (this.options == null) {
            options = new ArrayList<SecretSurveyOption>();
        }
        for (SecretSurveyOption o : this.options) {
            if (o.getId().equals(option.getId())) {
                o.setSurveyAnalysis(option.getMobileSecretSurveyAnalysis());
            }
        }
    }

    public SecretSurvey() {
        super();
    }

    /**
     * Builds a survey from a plain Secret by copying id, content, media, flags, circles, author,
     * distance and creation time; options, voteSum, counts and tags keep their default values.
     */
    public SecretSurvey(Secret secret) {
        super();
        this.id = secret.getId();
        this.content = secret.getContent();
        this.imageUrl = secret.getImageUrl();

        this.likedByCurUser = secret.isLikedByCurUser();
        this.dislikedByCurUser = secret.isDislikedByCurUser();
        this.isAuthor = secret.isAuthor();
        this.subscribed = secret.isSubscribed();
        this.allowConversation = secret.isAllowConversation();
        this.strangerEnabled = secret.isStrangerEnabled();

        this.circle = secret.getCircle();
        this.image = secret.getImage();
        // images and mobileThumbnails are overwritten only when the source has them; otherwise
        // they keep what super() set.
        if (null != secret.getImages()) {
            this.images = secret.getImages();
        }

        if (null != secret.getMobileThumbnails()) {
            this.mobileThumbnails = secret.getMobileThumbnails();
        }

        this.thumbnail = secret.getThumbnail();
        this.authorOrg = secret.getAuthorOrg();

        this.isFromFriend = secret.isFromFriend();
        this.authorScopedUser = secret.getAuthorScopedUser();
        this.distance = secret.getDistance();
        this.creationTime = secret.getCreationTime();
        // The source is set only when StringUtils.isBlank holds for this instance's current source.
        if (StringUtils.isBlank(getSource())) {
            setSource(secret.getSource());
        }
    }

    public long getVoteSum() {
        return voteSum;
    }

    public void setVoteSum(long voteSum) {
        this.voteSum = voteSum;
    }

    public void setOptions(List<SecretSurveyOption> options) {
        this.options = options;
    }

    public List<SecretSurveyOption> getOptions() {
        return options;
    }

    @Override
    public int getBgColor() {
        return bgColor;
    }

    @Override
    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    /**
     * True as soon as one option reports a vote by the logged-in user; false for null or empty
     * options.
     */
    public boolean isSurveyed() {
        if (getOptions() != null) {
            for (SecretSurveyOption opt : getOptions()) {
                if (opt.isVotedByLoginUser()) {
                    return true;
                }

            }
        }
        return false;
    }

    @Override
    public String toString() {
        return "Survey [id=" + id + ", content=" + content + ", circle=" + circle
                + ", authorOrg=" + authorOrg + ", options=" + options
                + ", bgColor=" + bgColor + "]";
    }

    /**
     * Returns null for null input. Otherwise starts from the stored instance for this id when
     * there is one and overwrites its fields from the server object. Example: a stored survey
     * whose source is set and whose feed display reason is not UNKNOWN keeps both, while content,
     * counts and options are replaced.
     */
    public static SecretSurvey parse(MobileSecretSurvey mobileSecretSurvey) {
        if (mobileSecretSurvey == null) {
            return null;
        }
        SecretSurvey secretSurvey = AppFacade.instance().getSecretSurveyStorage().getSecretSurvey(mobileSecretSurvey.getId());
        if (secretSurvey == null){
            secretSurvey = new SecretSurvey();
        }
        secretSurvey.id = mobileSecretSurvey.getId();
        // SecretSurveyOption.parse returns null for an empty option list, so options may become
        // null here.
        secretSurvey.setOptions(SecretSurveyOption.parse(mobileSecretSurvey.getMobileSecretSurveyOptions()));
        secretSurvey.setVoteSum(mobileSecretSurvey.getVoteSum());
        secretSurvey.content = mobileSecretSurvey.getContent();
        secretSurvey.imageUrl = mobileSecretSurvey.getImageUrl();
        secretSurvey.likedCount = mobileSecretSurvey.getLikedCounts();
        secretSurvey.commentCount = mobileSecretSurvey.getCommentCounts();
        secretSurvey.likedByCurUser = mobileSecretSurvey.isLikedByCurUser();
        secretSurvey.dislikedByCurUser = mobileSecretSurvey.isDislikedByCurUser();
        secretSurvey.dislikedCount = mobileSecretSurvey.getDislikedCounts();
        secretSurvey.tags = mobileSecretSurvey.getLabels();
        secretSurvey.isAuthor = mobileSecretSurvey.isAuthor();
        secretSurvey.subscribed = mobileSecretSurvey.isSubscribed();
        secretSurvey.allowConversation = mobileSecretSurvey.isAllowConversation();
        secretSurvey.canCommentReason = CanCommentReason.parseCanNotCommentReason(mobileSecretSurvey.getCanNotCommentReason());
        secretSurvey.strangerEnabled = mobileSecretSurvey.isStrangerEnabled();
        secretSurvey.circle = Circle.parseCircle(mobileSecretSurvey.getCircle());
        secretSurvey.image = Image.parseImage(mobileSecretSurvey.getImage());
        if (null != mobileSecretSurvey.getImages()) {
            // The cast requires Image.parse to return an ArrayList; any other List type fails with
            // ClassCastException.
            secretSurvey.images = (ArrayList<Image>) Image.parse(
                    mobileSecretSurvey.getImages());
        }
        if (null != mobileSecretSurvey.getMobileThumbnails()) {
            secretSurvey.mobileThumbnails = (ArrayList<Image>) Image
                    .parse(mobileSecretSurvey.getMobileThumbnails());
        }
        secretSurvey.thumbnail = Image.parseImage(mobileSecretSurvey.getThumbnail());
        secretSurvey.authorOrg = Circle.parseCircle(mobileSecretSurvey
                .getAuthorOrg());
        secretSurvey.isFromFriend = mobileSecretSurvey.isFromFriend();
        secretSurvey.authorScopedUser = ScopedUser.parseScopedUser(mobileSecretSurvey.getAuthorScopedUser());
        secretSurvey.distance = mobileSecretSurvey.getDistance();
        secretSurvey.creationTime = mobileSecretSurvey.getCreationTime();
        secretSurvey.canApplicationFriend = mobileSecretSurvey.isCanApplicationFriend();
        // Source and feed display reason are filled only when blank, null or UNKNOWN, so values
        // already held by a stored instance take precedence over the server's.
        if (StringUtils.isBlank(secretSurvey.getSource())) {
            secretSurvey.setSource(mobileSecretSurvey.getSource());
        }
        if ((secretSurvey.getFeedDisplayReason() == null) || (secretSurvey.getFeedDisplayReason() == FeedDisplayReason.UNKNOWN)) {
            secretSurvey.setFeedDisplayReason(FeedDisplayReason.parseFeedDisplayReason(mobileSecretSurvey.getMobileFeedDisplayReason()));
        }
        secretSurvey.mobileFollowButtonStatus = mobileSecretSurvey.getMobileFollowButtonStatus();
        // The follow button status is cached in FollowHandler under the author's user id only when
        // the author, the user id and the status are all non-null.
        if ((secretSurvey.authorScopedUser != null) && (secretSurvey.authorScopedUser.getUserId() != null)
                && (secretSurvey.mobileFollowButtonStatus != null)) {
            FollowHandler.putButtonStatus(secretSurvey.authorScopedUser.getUserId(), secretSurvey.mobileFollowButtonStatus);
        }

        secretSurvey.voteStance = mobileSecretSurvey.getVoteStance();
        secretSurvey.bibi = mobileSecretSurvey.getBibi();
        secretSurvey.bibiFineStarType = mobileSecretSurvey.getBibiFineStarType();

        return secretSurvey;
    }

    /**
     * Returns an empty list, never null, for null or empty input; null elements parse to null and
     * are dropped, so the result can be shorter than the input.
     */
    public static List<SecretSurvey> parse(
            List<MobileSecretSurvey> mobileSecretSurveyList) {
        List<SecretSurvey> secretSurveyList = new ArrayList<>();
        if (mobileSecretSurveyList == null || mobileSecretSurveyList.isEmpty()) {
            return secretSurveyList;
        }
        for (MobileSecretSurvey mobileSecretSurvey : mobileSecretSurveyList) {
            SecretSurvey secretSurvey = parse(mobileSecretSurvey);
            if (secretSurvey != null) {
                secretSurveyList.add(secretSurvey);
            }
        }
        return secretSurveyList;
    }

    /**
     * True if any option has an image; false for null or empty options.
     */
    public boolean isHadSurveyImages() {
        if (options != null) {
            for (SecretSurveyOption gop : options) {
                if (gop.getImage() != null) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Collects option images in option order and falls back to the survey's own image only when no
     * option has one. Example: options with images A and B give [A, B]; options without images
     * plus survey image C give [C]; with neither the result is an empty list.
     */
    public ArrayList<Image> getSurveyImage() {
        ArrayList<Image> images = new ArrayList<Image>();
        if (options != null) {
            for (SecretSurveyOption opt : options) {
                if (opt.getImage() != null) {
                    images.add(opt.getImage());
                }
            }
        }
        if ((images.size() == 0) && (this.image != null)) {
            images.add(image);
        }
        return images;
    }
}
