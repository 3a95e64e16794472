/*
 * Holds the app's configuration: share title prefixes, invitation settings, feature switches,
 * hot-word lists for each image search type, question lists and a few numeric limits. The full
 * constructor copies every value in and fills in defaults for the nullable Integer limits. isValid
 * then decides whether the required fields arrived, and the getters give the rest of the app read
 * access, with only a handful of setters. Three nested helpers share no state with the config: an
 * enum that maps server group chat application statuses by name, a converter for inactive member
 * records, and MeterTable, which precomputes a lookup curve from decibels to a level between 0 and
 * 1.
 */
package com.belvinia.mifengapp.mifeng.models.entities;

import com.belvinia.mifengapp.servermodels.MobileGroupChatApplicationStatus;
import com.belvinia.mifengapp.servermodels.MobileInactiveMember;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用于记录App的各种配置信息的Module
 * 
 */
public class AppConfigModule {
	
	/**
	 * Leaves every String and List null and imageSearchWords empty, so isValid reports false for
	 * an instance built this way; the numeric fields keep their declared defaults.
	 */
	public AppConfigModule(){
		
	}

	public AppConfigModule(String guidanceSharePrefix, String invitationShareUrl, String secretSharePrefix,
			String surveySharePrefix, String friendAddSharePrefix, String groupChatSharePrefix,
			String promotionSharePrefix, String circleSecretSharePrefix,
			String pollSharePrefix, String userSharePrefix,String shareBibiUserPrefix,String shareBibiPrefix, boolean freeSmsInvitationEnabled,
			boolean allContactsInvitationEnabled, boolean mustShareInvitation,
			boolean redEnvelopeEnabled, boolean voiceChatMessageEnabled, boolean guideSettingOrganization, boolean canPublishInCircleWithoutOrganization,
			String invitationFriendTitle, List<String> hotWords,
			String invitationShareTitle, List<String> chatGroupIconHotWords, String defaultUserProfileAvatarUrl, List<String> friendImpressionQuestions,
			List<String> knockQuestions, Integer minCommentVisibleScore, Integer minSecretVisibleScore, Integer canUpdateDays, String groupChatEnabled, boolean reportButtonOutDisplayEnabled, int chatMessageRetractInSeconds, Integer emoticonImageUploadSize) {
		super();
		this.guidanceSharePrefix = guidanceSharePrefix;
		this.invitationShareUrl = invitationShareUrl;
		this.secretSharePrefix = secretSharePrefix;
		this.surveySharePrefix = surveySharePrefix;
		this.friendAddSharePrefix = friendAddSharePrefix;
		this.groupChatSharePrefix = groupChatSharePrefix;
		this.promotionSharePrefix = promotionSharePrefix;
		this.circleSecretSharePrefix = circleSecretSharePrefix;
		this.shareBibiUserPrefix = shareBibiUserPrefix;
		this.shareBibiPrefix = shareBibiPrefix;
		this.pollSharePrefix = pollSharePrefix;
		this.freeSmsInvitationEnabled = freeSmsInvitationEnabled;
		this.allContactsInvitationEnabled = allContactsInvitationEnabled;
		this.mustShareInvitation = mustShareInvitation;
		this.invitationFriendTitle = invitationFriendTitle;
		this.invitationShareTitle = invitationShareTitle;
		this.redEnvelopeEnabled = redEnvelopeEnabled;
		this.voiceChatMessageEnabled = voiceChatMessageEnabled;
		this.guideSettingOrganization = guideSettingOrganization;
		this.canPublishInCircleWithoutOrganization = canPublishInCircleWithoutOrganization;
		// The map field is initialised before this body runs, even though it is declared further
		// down, so these puts cannot hit a null map. Both keys are added even when the list passed
		// is null, and that is enough for isValid, which only tests containsKey.
		this.imageSearchWords.put(ImageSearchHotsType.SECRET, hotWords);
		this.imageSearchWords.put(ImageSearchHotsType.CHAT_ICON, chatGroupIconHotWords);
		this.defaultUserProfileAvatarUrl = defaultUserProfileAvatarUrl;
		this.friendImpressionQuestions = friendImpressionQuestions;
		this.knockQuestions = knockQuestions;
		// A null Integer falls back to the same default as the field declaration below: -5 for
		// both visibility scores, 90 for canUpdateDays and 1 for emoticonImageUploadSize. Change
		// the two places together.
		this.minCommentVisibleScore = minCommentVisibleScore!=null?minCommentVisibleScore.intValue():-5;
		this.minSecretVisibleScore = minSecretVisibleScore!=null?minSecretVisibleScore.intValue():-5;
		this.canUpdateDays = canUpdateDays!=null?canUpdateDays.intValue():90;
		this.groupChatEnabled = groupChatEnabled;
		this.reportButtonOutDisplayEnabled = reportButtonOutDisplayEnabled;
		// Unlike the Integer limits this is a plain int, so the 120 second field default never
		// survives this constructor; whatever the caller passes, including 0, is stored.
		this.chatMessageRetractSeconds = chatMessageRetractInSeconds;
		this.userSharePrefix=userSharePrefix;
		this.emoticonImageUploadSize = emoticonImageUploadSize != null ? emoticonImageUploadSize.intValue() : 1;
	}

	/**
	 * Keyed by ImageSearchHotsType; only SECRET and CHAT_ICON are written, and only by the full
	 * constructor.
	 */
	private Map<ImageSearchHotsType, List<String>> imageSearchWords = new HashMap<ImageSearchHotsType, List<String>>();

	/**
	 * These initial values are what the no-arg constructor keeps, and they match the null
	 * fallbacks in the full constructor.
	 */
	private int minCommentVisibleScore = -5;
	private int minSecretVisibleScore = -5;
	private int canUpdateDays = 90;
	private int emoticonImageUploadSize = 1; //emoji 和 贴图 上传大小上限，默认为1

	/**
	 * 2 * 60 gives 120 seconds, a value only the no-arg constructor keeps;
	 * setChatMessageRetractSeconds can change it later.
	 */
	private int chatMessageRetractSeconds = 2 * 60;

	/**
	 * 引导用户进入注册流程的分享标题前缀
	 */
	private String guidanceSharePrefix;
	/**
	 * 邀请分享的链接地址
	 */
	private String invitationShareUrl;
	/**
	 * 分享秘闻时的标题前缀
	 */
	private String secretSharePrefix;
	/**
	 * 分享问卷时的标题前缀
	 */
	private String surveySharePrefix;
	/**
	 * 绿洲群友添加分享时的标题前缀
	 */
	private String friendAddSharePrefix;
	/**
	 * 绿洲群友分享时的标题前缀
	 */
	private String groupChatSharePrefix;
	/**
	 * 分享推广时的标题前缀
	 */
	private String promotionSharePrefix;
	/**
	 * 绿洲分享秘闻时的标题前缀
	 */
	private String circleSecretSharePrefix;

	/**
	 * 投票标题前缀
	 */
	private String pollSharePrefix;

	/**
	 * 是否开启免费邀请短信
	 */
	private boolean freeSmsInvitationEnabled;

	/**
	 * 是否允许全部联系人邀请
	 */
	private boolean allContactsInvitationEnabled;

	/**
	 * 必须分享才能成功邀请
	 */
	private boolean mustShareInvitation;

	/**
	 * 邀请好友标题
	 */
	private String invitationFriendTitle;

	/**
	 * 邀请好友的文案标题
	 */
	private String invitationShareTitle;

	/**
	 * 分享人名片时的标题前缀
	 */
	private String userSharePrefix;

	/**
	 * 分享必必
	 */
	private String shareBibiUserPrefix;

	/**
	 * 分享必必精选
	 */
	private String shareBibiPrefix;

	/**
	 * 是否开启红包
	 */
	private boolean redEnvelopeEnabled;

	/**
	 * 是否开启语音消息功能
	 */
	private boolean voiceChatMessageEnabled;

	/**
	 * 是否开启设置组织引导功能
	 */
	private boolean guideSettingOrganization;

	/**
	 * 是否支持在没有加入组织的情况下还能发圈
	 */
	private boolean canPublishInCircleWithoutOrganization;

	/**
	 * 默认用户头像地址
	 */
	private String defaultUserProfileAvatarUrl;

	/**
	 * Stored as the reference passed in; a null here makes isValid return false.
	 */
	private List<String> friendImpressionQuestions;
	
	/**
	 * Handled like friendImpressionQuestions: kept as given and required to be non-null by
	 * isValid.
	 */
	private List<String> knockQuestions;

	/**
	 * 群聊开关，"0"表示关闭
	 */
	private String groupChatEnabled;

	/**
	 * 是否"举报"按钮外露
	 */
	private boolean reportButtonOutDisplayEnabled;
	
	public int getEmoticonImageUploadSize() {
    
        return emoticonImageUploadSize;
    }

    /**
     * Returns this so calls can be chained, unlike the other setters in this class, which return
     * void.
     */
    public AppConfigModule setEmoticonImageUploadSize(int emoticonImageUploadSize) {
        this.emoticonImageUploadSize = emoticonImageUploadSize;
        return this;
    }

    public int getChatMessageRetractSeconds() {
		return chatMessageRetractSeconds;
	}

	public void setChatMessageRetractSeconds(int chatMessageRetractSeconds) {
		this.chatMessageRetractSeconds = chatMessageRetractSeconds;
	}

	public void setGuidanceSharePrefix(String guidanceSharePrefix) {
		this.guidanceSharePrefix = guidanceSharePrefix;
	}

    public String getShareBibiUserPrefix() {
        return shareBibiUserPrefix;
    }

    public String getShareBibiPrefix() {
        return shareBibiPrefix;
    }

    public boolean isReportButtonOutDisplayEnabled() {
		return reportButtonOutDisplayEnabled;
	}

	public void setReportButtonOutDisplayEnabled(
			boolean reportButtonOutDisplayEnabled) {
		this.reportButtonOutDisplayEnabled = reportButtonOutDisplayEnabled;
	}

	public List<String> getFriendImpressionQuestions() {
		return friendImpressionQuestions;
	}

	public String getGuidanceSharePrefix() {
		return guidanceSharePrefix;
	}

	public String getInvitationShareUrl() {
		return invitationShareUrl;
	}

	public String getSecretSharePrefix() {
		return secretSharePrefix;
	}

	public String getSurveySharePrefix() {
		return surveySharePrefix;
	}

	public String getFriendAddSharePrefix() {
		return friendAddSharePrefix;
	}

	public String getGroupChatSharePrefix() {
		return groupChatSharePrefix;
	}

	public String getInvitationShareTitle() {
		return invitationShareTitle;
	}

	public String getPromotionSharePrefix() {
		return promotionSharePrefix;
	}

	public String getCircleSecretSharePrefix() {
		return circleSecretSharePrefix;
	}

	public String getPollSharePrefix() {
		return pollSharePrefix;
	}

	public boolean isAllContactsInvitationEnabled() {
		return allContactsInvitationEnabled;
	}

	public boolean isFreeSmsInvitationEnabled() {
		return freeSmsInvitationEnabled;
	}

	public void setFreeSmsInvitationEnabled(boolean freeSmsInvitationEnabled) {
		this.freeSmsInvitationEnabled = freeSmsInvitationEnabled;
	}

    public String getUserSharePrefix() {
        return userSharePrefix;
    }

    public void setUserSharePrefix(String userSharePrefix) {
        this.userSharePrefix = userSharePrefix;
    }

    public boolean isVoiceChatMessageEnabled() {
		return voiceChatMessageEnabled;
	}

	public boolean isMustShareInvitation() {
		return mustShareInvitation;
	}

	public String getInvitationFriendTitle() {
		return invitationFriendTitle;
	}

	/**
	 * Returns null when the map has no entry for type, which holds for every type on a no-arg
	 * instance. After the full constructor, SECRET and CHAT_ICON map to whatever lists were
	 * passed, possibly null.
	 */
	public List<String> getImageSearchWords(ImageSearchHotsType type) {
	    return imageSearchWords.get(type);
	}

	public String getDefaultUserProfileAvatarUrl() {
		return defaultUserProfileAvatarUrl;
	}

	public List<String> getKnockQuestions() {
		return knockQuestions;
	}

	public boolean isRedEnvelopeEnabled() {
        return redEnvelopeEnabled;
    }

    public boolean isGuideSettingOrganization() {
        return guideSettingOrganization;
    }

    public boolean isCanPublishInCircleWithoutOrganization() {
        return canPublishInCircleWithoutOrganization;
    }

    public void setCanPublishInCircleWithoutOrganization(boolean canPublishInCircleWithoutOrganization) {
        this.canPublishInCircleWithoutOrganization = canPublishInCircleWithoutOrganization;
    }

    public int getMinCommentVisibleScore(){
		return minCommentVisibleScore;
	}
	
	public int getMinSecretVisibleScore(){
		return minSecretVisibleScore;
	}

	public int getCanUpdateDays(){
		return canUpdateDays;
	}

	/**
	 * Only the exact string "0" disables group chat, and any other value enables it. A null
	 * field, as the no-arg constructor leaves it, counts as enabled.
	 */
	public boolean getGroupChatEnabled() {
		// For example "1", "" and "false" all give true, and only "0" gives false.
		return !"0".equals(groupChatEnabled);
	}

	/**
	 * 检查AppConfig是否有效，所需的各字段均非空且两类图片搜索热词都已设置时才有效
	 *
	 * @return  如果该对象有效则为true，无效则为false
	 */
	public boolean isValid() {
		// surveySharePrefix, pollSharePrefix, userSharePrefix, the two Bibi prefixes, the booleans
		// and the numeric limits are not checked, so a config can be valid with any of those null
		// or defaulted. For the two map entries only the presence of the key counts, not whether
		// its list is null.
		return guidanceSharePrefix != null && invitationShareUrl != null && secretSharePrefix != null &&
			   friendAddSharePrefix != null && groupChatSharePrefix != null && promotionSharePrefix != null &&
			   circleSecretSharePrefix != null && invitationFriendTitle != null && invitationShareTitle != null &&
			   imageSearchWords.containsKey(ImageSearchHotsType.SECRET) &&
			   imageSearchWords.containsKey(ImageSearchHotsType.CHAT_ICON) &&
			   defaultUserProfileAvatarUrl != null && friendImpressionQuestions != null &&
			   knockQuestions != null;
	}

	/**
	 * Prints the SECRET and CHAT_ICON words under the constructor parameter names hotWords and
	 * chatGroupIconHotWords. Several fields, such as surveySharePrefix and the numeric limits, are
	 * not printed.
	 */
	@Override
	public String toString() {
		return "AppConfigModule [guidanceSharePrefix=" + guidanceSharePrefix + ", invitationShareUrl=" + invitationShareUrl
			   + ", secretSharePrefix=" + secretSharePrefix + ", friendAddSharePrefix=" + friendAddSharePrefix
			   + ", groupChatSharePrefix=" + groupChatSharePrefix + ", promotionSharePrefix=" + promotionSharePrefix
			   + ", circleSecretSharePrefix=" + circleSecretSharePrefix + ", pollSharePrefix=" + pollSharePrefix
			   + ", freeSmsInvitationEnabled=" + freeSmsInvitationEnabled + ", allContactsInvitationEnabled=" + allContactsInvitationEnabled
			   + ", mustShareInvitation=" + mustShareInvitation
			   + ", redEnvelopeEnabled=" + redEnvelopeEnabled + ", voiceChatMessageEnabled=" + voiceChatMessageEnabled
			   + ", guideSettingOrganization=" + guideSettingOrganization + ", canPublishInCircleWithoutOrganization=" + canPublishInCircleWithoutOrganization
			   + ", invitationFriendTitle=" + invitationFriendTitle
			   + ", hotWords=" + imageSearchWords.get(ImageSearchHotsType.SECRET) + ", invitationShareTitle=" + invitationShareTitle
			   + ", chatGroupIconHotWords=" + imageSearchWords.get(ImageSearchHotsType.CHAT_ICON) + ", defaultUserProfileAvatarUrl=" + defaultUserProfileAvatarUrl
			   + ", friendImpressionQuestions" + friendImpressionQuestions + ", knockQuestions" + knockQuestions
			   + ",groupChatEnabled" +groupChatEnabled + ",reportButtonOutDisplayEnabled" +reportButtonOutDisplayEnabled
			   +"]";
	}

	/**
	 * Mirrors the server's group chat application status by constant name.
	 */
	public static enum GroupChatApplicationStatus {

		PROCESSING, APPROVED, REJECTED;

		public static GroupChatApplicationStatus parseGroupChatApplicationStatus(MobileGroupChatApplicationStatus status) {
			// Looks the constant up by name, so both enums must keep matching names. A name
			// missing here makes valueOf throw IllegalArgumentException, and a null status throws
			// NullPointerException from name().
			return GroupChatApplicationStatus.valueOf(status.name());
		}
	}
	
	/**
	 * Client-side copy of a server inactive member record, filled either by the public constructor
	 * or by parseInactiveMember.
	 */
	public static class InactiveMember {
		
		/**
		 * Package-private so that parseInactiveMember can build an empty instance and assign its
		 * private fields directly.
		 */
		InactiveMember() {
		}

		/**
		 * Leaves reportCount at 0 and isNewMember false; parseInactiveMember is the only code here
		 * that sets those two.
		 */
		public InactiveMember(ScopedUser user, long inactiveDays) {
			this.user = user;
			this.inactiveDays = inactiveDays;
	    }
		
		private ScopedUser user;
		private long inactiveDays;
		private int reportCount;
		private boolean isNewMember;
		
		public ScopedUser getUser() {
			return user;
		}
		public long getInactiveDays() {
			return inactiveDays;
		}
		public int getReportCount() {
			return reportCount;
		}
		public boolean isNewMember() {
			return isNewMember;
		}
		
		@Override
		public String toString() {
			return "InactiveMember [user=" + user + ", inactiveDays=" + inactiveDays + "]";
		}

		/**
		 * A null record gives null. Otherwise each field is copied, and the user is converted
		 * through ScopedUser.parseScopedUser.
		 */
		public static InactiveMember parseInactiveMember(MobileInactiveMember MobileInactiveMember) {
	        if (MobileInactiveMember == null) {
	        	return null;
	        }
	        InactiveMember inactiveMember = new InactiveMember();
	        inactiveMember.user = ScopedUser.parseScopedUser(MobileInactiveMember.getUser());
	        inactiveMember.inactiveDays = MobileInactiveMember.getInactiveDays();
	        inactiveMember.reportCount = MobileInactiveMember.getReportCount();
	        inactiveMember.isNewMember = MobileInactiveMember.isNewMember();
	        return inactiveMember;
		}

		/**
		 * Keeps size and order: each element maps to one entry, and a null element becomes a null
		 * entry rather than being dropped. The list itself must not be null, because the for-each
		 * loop would throw NullPointerException.
		 */
		public static List<InactiveMember> parseInactiveMembers(List<MobileInactiveMember> MobileInactiveMembers) {
			List<InactiveMember> result = new ArrayList<InactiveMember>();
	        for (MobileInactiveMember MobileInactiveMember : MobileInactiveMembers) {
	        	result.add(parseInactiveMember(MobileInactiveMember));
			}
			return result;
		}
	}

    /**
     * 音频渲染相关的查询表
     */
    public static class MeterTable {
        /** 查询表 */
        private float[] table;
        /** 最小分贝值 */
        private float minDecibels;
        /** 查询表中元素的值数量 */
        private int size;
        /** 查询表中元素数据计算因数 */
        private float root;
        /** 查询表中元素分辨率 */
        private float decibelResolution;
        /** 计算音频轨值的缩放因数 */
        private float scaleFactor;

        /**
         * 创建一个音频渲染的查询表
         * @param minDecibels   最小分贝值
         * @param size          查询表中元素的值数量
         * @param root          查询表中元素数据计算因数
         */
        public MeterTable(float minDecibels, int size, float root) {
            this.minDecibels = minDecibels;
            this.size = size;
            this.root = root;
            // Spacing in decibels between neighbouring entries, negative when minDecibels is
            // negative. size must be at least 2, because size 1 divides by zero. For example,
            // minDecibels -20 and size 3 give -10 dB per step.
            decibelResolution = minDecibels / (size - 1);
            // Reciprocal of the step, so multiplying a decibel value by scaleFactor gives its
            // table index. With a -10 dB step it is -0.1, and -10 dB maps to index 1.
            scaleFactor = 1f / decibelResolution;

            // Must run after the two values above are set, because calculate reads
            // decibelResolution.
            calculate();
        }

        /**
         * 获取当前查询表
         * @return 查询表
         */
        public float[] getTable() {
            // Null when minDecibels is 0 or more, because calculate then returns before allocating
            // the table.
            return table;
        }

        /**
         * 获取缩放因数
         * @return 缩放因数
         */
        public float getScaleFactor() {
            return scaleFactor;
        }

        /**
         * 计算查询表中的真正数值
         */
        private void calculate() {
            // just return if min is not less than 0
            if (minDecibels >= 0)
                return;

            table = new float[size];
            // minAmp is the linear amplitude at the floor, 10^(minDecibels/20). Subtracting it and
            // scaling by ampRange maps amplitudes from minAmp to 1 onto 0 to 1.
            final double minAmp = decibelToAmp(minDecibels);
            final double ampRange = 1.0 / (1 - minAmp);
            // Raising to 1/root bends the curve. Root 1 keeps it linear in amplitude, and larger
            // roots lift the low values toward 1.
            final double rootFactor = 1 / root;

            // Worked example for minDecibels -20, size 3, root 1: minAmp is 0.1 and ampRange is
            // 1/0.9. Index 0 is 0 dB and gives 1, index 1 is -10 dB and gives about (0.316 - 0.1)
            // / 0.9 ≈ 0.240, and index 2 is -20 dB and gives 0.
            for (int index = 0; index < size; ++index) {
                final double decibels = index * decibelResolution;
                final double amp = decibelToAmp(decibels);
                table[index] = (float) Math.pow((amp - minAmp) * ampRange, rootFactor);
            }
        }

        /**
         * 将分贝标尺数值转换为波形幅度数值
         * @param decibels  输入数值
         * @return  转换后的标尺数值
         */
        private double decibelToAmp(double decibels) {
            // Computes 10^(dB/20), written as 0.05 times dB; 0 dB gives 1 and -20 dB gives 0.1.
            return Math.pow(10, 0.05 * decibels);
        }
    }
}
