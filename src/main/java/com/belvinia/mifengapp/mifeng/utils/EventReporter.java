/*
 * Turns named app events into analytics reports and sends them to one or more sinks. TrackingEvent
 * constants carry a label that can be changed; V2Event constants carry a fixed one. In the
 * enum-based methods the event id is the constant's name in lower case. onEvent passes its work to
 * reportEventWithValue, which sends each event both to HandlerRegistry's report event recorder and
 * to MobclickAgent. The ToUmeng, V2 and raw methods send to MobclickAgent only, and
 * reportAnalysisEvent hands AnalysisEvent objects to AnalysisManager instead. Every method is
 * static, and the only shared state is the constants' labels.
 */
package com.belvinia.mifengapp.mifeng.utils;

import com.belvinia.mifengapp.mifeng.app.MainApplication;
import com.belvinia.mifengapp.mifeng.services2.HandlerRegistry;
import com.belvinia.mifengapp.mifeng.utils.analy.AnalysisEvent;
import com.belvinia.mifengapp.mifeng.utils.analy.AnalysisManager;
import com.umeng.analytics.MobclickAgent;

public class EventReporter {

	/**
	 * Each constant's name, lowercased, becomes the event id and its label becomes the value;
	 * APP_START, for example, is sent as id "app_start". Renaming a constant changes the id the
	 * sinks receive, while editing a label changes only the value.
	 */
	public enum TrackingEvent {
		NETWORK_ERROR("网络错误"), // 网络错误
		EOF_EXCEPTION("EOF_EXCEPTION"),
		CONTACT_SYNC("同步联系人"),
		JOIN_GROUP_CHAT("加入群聊"),
		POLL_SHARE_TIMELINE("分享投票到朋友圈"),
		WEB_VIEW_SET_COOKIE_ERROR("WebView设置Cookie"),
		CREATE_GROUP_CHAT("创建群聊"), // 创建群聊
		NO_KNOCK_QUESTION("暂不设置敲门问题"),

		PASSWORD_LOCK("密码锁"),
		BEGINNER_POST_SECRET_GUIDANCE("新手引导发秘密"),
		
		RED_ENVELOPE("红包"),
		APP_START("应用启动"),
		// 注册相关 按钮点击统计
		REGISTER_CLICK_ON_JOIN("点击立即加入按钮"),
		REGISTER_CLICK_ON_LOGIN("点击登录按钮"),
		REGISTER_CLICK_ON_REGION("点击选择号码区域"),
		REGISTER_CLICK_ON_GET_VERIFY_CODE("点击重新获取验证码"),
		REGISTER_CLICK_ON_PROTOCOL("点击使用协议"),
		REGISTER_CLICK_ON_BACK("点击系统返回按钮"),
		REGISTER_CLICK_ON_HOME("点击左上角返回按钮"),
		REGISTER_CLICK_ON_REGISTER("点击注册按钮"),

		NEW_REGISTRATION("新用户注册成功"),
		REGISTER_FAILED("注册失败"),
		USER_AUTH("用户手机号验证成功"),
		USER_AUTH_FAILED("用户手机号验证失败 "),
		REGISTER_GIVE_UP_REGISTER("放弃等待验证码"),

		REGISTER_REQUEST_REGISTER_WITH_VERIFY_CODE("带上验证码发起注册请求"),
		REGISTER_REQUEST_VERIFY_CODE("需要验证码, 请求验证码"),
		REGISTER_REQUEST_VERIFY_CODE_SUC("请求验证码成功"),
		REGISTER_REQUEST_VERIFY_CODE_FAILED("请求验证码失败"),
		REGISTER_PHONE_REGISTERED("号码已注册"),

		NAVIGATION_MAIN_MOVING("导航_主页_动态"),
		NAVIGATION_MAIN_FEED("导航_主页_关注"),
		NAVIGATION_MAIN_HOT("导航_主页_热门"),
		NAVIGATION_MAIN_NEARBY("导航_主页_附近"),

		COME_FROM_HOT("来自热门"),
		COME_FROM_FEED("来自FEED"),
		COME_FROM_NEARBY("来自附近"),

		NAVIGATION_MAIN("导航_主页"),
		NAVIGATION_DISCOVER("导航_发现"),
		NAVIGATION_CHAT("导航_聊天"),
		NAVIGATION_MINE("导航_我"),

		PUBLISH_SECRET_IN_HOME("首页_发秘密"),
		PUBLISH_SECRET_IN_FRIEND("首页_朋友圈_发秘密"),
		PUBLISH_SECRET_IN_ORG("首页_公司学校_发秘密"),
		PUBLISH_SECRET_IN_CROWD("首页_其他圈子_发秘密"),

		SHARE_CIRCLE("分享圈子"),
		SECRET_AT("秘密详情_@好友"),
		SHARE_TO_WEIXIN_TIME_LINE("秘密详情_底栏_分享到朋友圈"),
		DISCOVER_SEARCH_CIRCLE("发现_搜索圈子"),
		DISCOVER_ALL("发现_漫游_全部"),
		DISCOVER_COMPANY("发现_漫游_公司"),
		DISCOVER_SCHOOL("发现_漫游_学校"),
		COMPANY_SCHOOL("我的_学校公司"),

		SETTING_RP("我_人品值"),
		SETTING_ADD_FRIEND("我_添加好友"),
		SETTING_FAQ("我_常见问题"),
		USE_DESCRIPTION("我_使用说明"),
		SETTING_PUSH("我_新消息通知设置"),
		SETTING_OTHER("我_其他设置"),

		GROUP_CHAT_FRIEND("群聊_朋友圈"),
		GROUP_CHAT_ORG("群聊_公司学校"),
		GROUP_CHAT_CROWD("群聊_其他圈子"),
		GROUP_CHAT_MINE("群聊_我的"),
		CREATE_GROUP_CHAT_IN_SQUARE("群聊_创建群聊"),

		GROUP_CHAT("聊天_群聊"),
		CHAT_REMARK("聊天_备注的私聊"),
		CHAT_FRIEND_LIST("聊天好友列表"),

		ABANDON_PUBLISH_SECRET("发布器_放弃发秘密"),
		ABANDON_CIRCLE_SELECTOR("发布器_退出圈子选择器"),
		PUBLISH_SECRET_IN_SELECTOR_FRIEND("发秘密_圈子选择器_朋友圈"),
		PUBLISH_SECRET_IN_SELECTOR_ORG("发秘密_圈子选择器_公司学校"),
		PUBLISH_SECRET_IN_SELECTOR_CIRCLE("发秘密_圈子选择器_其他圈子"),
		EMOTION("发布器_表情"),
		ABANDON_IN_SEARCH_ORG("在搜索页面放弃设置组织"),

		ONBOARDING_CONTACTS_SHOW("新用户引导_进入开启朋友圈"),
		ONBOARDING_CONTACTS_DONE("新用户引导_允许开启朋友圈"),
		ONBOARDING_CONTACTS_SKIP("新用户引导_跳过开启朋友圈"),

		ONBOARDING_CONTACTS_SHOW_1("新用户引导_进入开启朋友圈_方案1"),
		ONBOARDING_CONTACTS_SHOW_2("新用户引导_进入开启朋友圈_方案2"),

		// 针对新用户引导的权限请求的统计
		PRE_PERMISSION_CONTACTS_SHOW_ONBOARDING("弹出通讯录预授权（新用户引导）"),
		PRE_PERMISSION_CONTACTS_SKIP_ONBOARDING("跳过通讯录预授权（新用户引导）"),
		PRE_PERMISSION_CONTACTS_GRANT_ONBOARDING("同意通讯录预授权（新用户引导）"),
		ONBOARDING_ORG_SHOW("新用户引导_进入设置组织"),
		ONBOARDING_ORG_SEARCH("新用户引导_进行组织搜索"),
		ONBOARDING_ORG_RECOMMEND("新用户引导_进行组织推荐"),
		ONBOARDING_ORG_SELECT("新用户引导_选取组织搜索条目"),
		ONBOARDING_ORG_CONFIRM("新用户引导_确认设置组织"),
		ONBOARDING_ORG_CANCEL("新用户引导_取消设置组织"),
		ONBOARDING_ORG_ADD("新用户引导_点击补充组织按钮"),

		ONBOARDING_CIRCLE_SHOW("新用户引导_进入关注圈子"),
		ONBOARDING_CIRCLE_DONE("新用户引导_完成关注圈子"),

		PRE_PERMISSION_CONTACTS_SHOW_GENERAL("弹出通讯录预授权"),
		PRE_PERMISSION_CONTACTS_SKIP_GENERAL("跳过通讯录预授权"),
		PRE_PERMISSION_CONTACTS_GRANT_GENERAL("同意通讯录预授权"),

		PRE_PERMISSION_LOCATION_SHOW_ORG("弹出地理位置预授权（组织推荐时）"),
		PRE_PERMISSION_LOCATION_SKIP_ORG("跳过地理位置预授权（组织推荐时）"),
		PRE_PERMISSION_LOCATION_GRANT_ORG("同意地理位置预授权（组织推荐时）"),

		PRE_PERMISSION_LOCATION_SHOW_SECRET("弹出地理位置预授权（进入发布器）"),
		PRE_PERMISSION_LOCATION_SKIP_SECRET("跳过地理位置预授权（进入发布器）"),
		PRE_PERMISSION_LOCATION_GRANT_SECRET("同意地理位置预授权（进入发布器）"),

		PRE_PERMISSION_LOCATION_SHOW_GENERAL("弹出地理位置预授权（其他情形）"),
		PRE_PERMISSION_LOCATION_SKIP_GENERAL("跳过地理位置预授权（其他情形）"),
		PRE_PERMISSION_LOCATION_GRANT_GENERAL("同意地理位置预授权（其他情形）"),

		PRE_PERMISSION_RECORD_AUDIO_SHOW_GENERAL("弹出麦克风预授权"),
		PRE_PERMISSION_RECORD_AUDIO_SKIP_GENERAL("跳过麦克风预授权"),
		PRE_PERMISSION_RECORD_AUDIO_GRANT_GENERAL("同意麦克风预授权"),
		
		ORG_LOOKUP_SHOW("进入设置组织（非新用户引导）"),
		ORG_LOOKUP_SEARCH("进行组织搜索（非新用户引导）"),
		ORG_LOOKUP_RECOMMEND("进行组织推荐（非新用户引导）"),
		ORG_LOOKUP_SELECT("选取组织搜索条目（非新用户引导）"),
		ORG_LOOKUP_CONFIRM("确认设置组织（非新用户引导）"),
		ORG_LOOKUP_CANCEL("取消设置组织（非新用户引导）"),
		ORG_LOOKUP_ADD("点击补充组织按钮（非新用户引导）"),
		SUBJECT_CLICK("用户点击话题按钮"),
		VIEW_SECRET_DETAIL("查看秘密详情"),
		PULL_SECRET("拉取秘密"),
		SEARCH_CIRCLE("搜索圈子"),

		PREMIUM("热门"),
		PREMIUM_RECOMMEND("热门推荐"),
		PREMIUM_INDUSTRY("热门职场"),
		PREMIUM_SAME_CITY("热门同城/学校"),
		PREMIUM_INTEREST("热门兴趣"),
		PREMIUM_SURVEY("热门投票"),
		FOLLOW_LIST("关注列表"),
		NEARBY_LIST("附近的秘密"),
		MOVING_LIST("动态列表"),
		CIRCLE_LIST("圈子列表"),
		CIRCLE_PREMIUM_LIST("圈子热门列表"),
		CIRCLE_OUTSIDE_LIST("圈外的秘密"),
		FRIEND_LIST("朋友圈列表"),
		GUIDANCE_LIST("话题秘密列表"),

		MYSELF_SECRET_LIST("我的秘密列表"),
		NOTIFICATION_LIST("通知列表"),
		NEWS_LIST("消息列表"),
		SEARCH_LIST("搜索页面"),
		/**
		 * Several entry points share this one label, so reports using its own label cannot tell
		 * them apart unless a caller passes a label of its own through reportEventWithValue.
		 */
		OTHER("APNS点击/群聊消息点击/私聊消息点击" +
		 "/被屏蔽的列表/通知列表秘密点击/评论详情秘密点击/私聊资料秘密点击/外链打开"),
		// ---------------------------------------------------------------------------//
		// 哔哔的行为统计
		// ---------------------------------------------------------------------------//
		BIBI_DETAIL("哔哔详情"),
		/**
		 * The semicolon after this constant ends the constant list, so any new constant must be
		 * placed before it.
		 */
		BIBI_BANNER("有奖哔哔banner");

		/**
		 * This starts as the constructor argument, and getLabel supplies it as the default value
		 * for onEvent and reportEventToUmeng.
		 */
		private String label;

		private TrackingEvent(String label) {
			this.label = label;
		}

		public String getLabel() {
			return this.label;
		}

		/**
		 * Enum constants are single instances for the whole process, so a label set here is seen
		 * by every later caller of onEvent and reportEventToUmeng. This differs from the per-call
		 * label of reportEventWithValue.
		 */
		public void setLabel(String label) {
			this.label = label;
		}
	};

	/**
	 * This uses a separate pipeline: the event goes only to the AnalysisManager singleton, and
	 * neither the report recorder nor MobclickAgent receives it. A null event is dropped.
	 */
	public static void reportAnalysisEvent(AnalysisEvent eventId) {
		if (eventId != null) {
			AnalysisManager.getInstance().addEvent(eventId);
		}
	}

	/**
	 * A null event is ignored. Otherwise it is reported through reportEventWithValue with the
	 * constant's own label.
	 */
	public static void onEvent(TrackingEvent event) {
		if (event != null) {
			reportEventWithValue(event, event.getLabel());
		}
	}

	/**
	 * The label is used for this report only; the constant keeps its declared label.
	 */
	public static void reportEventWithValue(TrackingEvent event, String label) {
		// A null event sends nothing to either sink. The label is not checked and is passed on as
		// given, null included.
		if (event != null) {
			// NETWORK_ERROR, for example, becomes "network_error", and the same lowercased id is
			// used for both calls below.
			String eventId = event.name().toLowerCase();
			// This is the only method here that calls the report recorder directly; onEvent
			// reaches the recorder through this method.
			HandlerRegistry.getInstance().getReportEventRecorder().addReportEvent(eventId, label);

			// MainApplication.getInstance() supplies the context for the SDK call.
			MobclickAgent.onEvent(MainApplication.getInstance(), eventId, label);
		}
	}

	/**
	 * 只向统计SDK发送计数事件
	 *
	 * @param event
	 */
	public static void reportEventToUmeng(TrackingEvent event) {
		// The id and label are the same as onEvent would send, but only MobclickAgent receives
		// them, so HandlerRegistry's report event recorder never sees these events.
		if (event != null) {
			String eventId = event.name().toLowerCase();
			String label = event.getLabel();
			MobclickAgent.onEvent(MainApplication.getInstance(), eventId, label);
		}
	}

	/**
	 * 向统计SDK发送新版计数事件
	 *
	 */
	public static void reportV2Event(V2Event eventId) {
		// The id is the lowercased name and the label is the fixed eventId string. For example,
		// _ReMen is sent with id "_remen", keeping its leading underscore.
		if (eventId != null) {
			String name = eventId.name().toLowerCase();
			String label = eventId.getEventId();
			MobclickAgent.onEvent(MainApplication.getInstance(), name, label);
			// Logs at error level the label followed directly by the constant name, with no
			// separator between them.
			LogUtil.error("event    "+eventId.getEventId()+eventId.name());
		}
	}

	/**
	 * 向统计SDK发送新版计数事件，使用传入的标签
	 */
	public static void reportV2EventWithLabel(V2Event eventId , String format) {
		// The passed string replaces the constant's eventId as the label for this call only, while
		// the id is still the lowercased name.
		if (eventId != null) {
			String name = eventId.name().toLowerCase();
			MobclickAgent.onEvent(MainApplication.getInstance(), name, format);
			// The log line shows the declared eventId followed by the passed string, even though
			// only the passed string was sent as the label.
			LogUtil.error("event    "+eventId.getEventId() + format);
		}
	}

	/**
	 * The label is used for this report only, and recordEvent is never reached.
	 */
	public static void reportEventWithValueToUmeng(TrackingEvent event, String label) {
		if (event != null) {
			// The name is lowercased here because reportRawEvent sends its id unchanged.
			reportRawEvent(event.name().toLowerCase(), label);
		}
	}
	
	/**
	 * There is no null check and no lowercasing: eventId and label reach MobclickAgent exactly as
	 * given. Ids from other callers match those of the enum-based methods only if they are passed
	 * already in lower case.
	 */
	public static void reportRawEvent(String eventId,String label){
		MobclickAgent.onEvent(MainApplication.getInstance(), eventId, label);
	}

	/**
	 * Unlike TrackingEvent, the label here cannot be changed, because eventId is set only in the
	 * constructor and has no setter. reportV2Event therefore always sends the declared string, and
	 * sending another value needs reportV2EventWithLabel.
	 */
	public enum V2Event{
		_TongCheng_FuJin("v2_同城_附近"),
		_TongCheng_QieHuanChengShi("v2_同城_切换城市"),
		_DongTai_PengYouQuanZi("v2_动态_推荐朋友圈子点击关注数量"),
		_DongTai_XinLeiXing("v2_动态_推荐新的类型（非火和非朋友）"),
		_DongTai_MiMiFengXiang("v2_动态_秘密分享"),
		_GuanZhu_GuanLiQuanZi("v2_关注_管理圈子"),
		_GuanLiWoDeQanZi("v2_管理我的圈子_疑问按钮"),
		_DongTaiTuiJianGengDuoQanZi("v2_动态_推荐更多圈子"),
		_DongTai_HuoQuanZiGuanZhuShuLiang("v2_动态_火圈子关注数量"),
		_QuanZiNeiTiWenCeShu("v2_圈子内提问数量"),
		_DianJiJinRuQuanZi("v2_点击进入圈子"),
		_QuanZiXiangQingGuanZhu("v2_圈子详情关注"),
		_QuanZi_ReMen("v2_圈子_热门"),
		_QuanZi_QuanWai("v2_圈子_圈外"),
		_GuanZhu_SouSuo("v2_关注_搜索"),
		_ReMen("v2_热门"),
		_TongCheng("v2_同城"),
		_BiBi("v2_哔哔"),
        _GuanzhuFaBuMiMi("v2_关注发布秘密"),
        _ZhiDingQuanZiJinruXiangQing("v2_置顶圈子进入详情"),
		_MimiFenXiangShuLiang("v2_关注_秘密分享"),
		_GuanZhu_zan("v2_关注_赞"),
		_GuanZhu_Cai("v2_关注_踩"),
		_DongTaiZan("v2_动态_赞"),
		_DongTaiCai("v2_动态_踩"),
		_Guanzhu_JinRu("v2_关注_进入秘密详情"),
		_GuanZhu_GuanZhuRen("v2_关注_关注人"),
		_GuanZhu_DianJiMiMiDeQuanZi("v2_关注_点击秘密的圈子"),
		_GuanZhu_DianJiYongHuZuZhiQuanZi("v2_关注_点击用户组织圈子"),
		_DianJiQuanZiPangBianDeWenHao("v2_圈子旁边问号"),
		_DianJiJiaRuQuanZiDeWenHao("v2_加入的圈子旁边问号"),
		_DianJiWoGuanZhuDeQuanZi("v2_关注的圈子旁边的问号"),
		_DongTai_HuoDeQuanZi("v2_动态_推荐火圈子点击关注数量"),
		_DongTai_JinRuMiMiXiangQing("v2_动态_进入秘密详情"),
		_DongTai_DianJiYongHuZiZhiQuanZi("v2_动态_点击用户组织圈子"),
		_DongTai_DianjiMiMiDeQuanZi("v2_动态_点击秘密的圈子"),
		_DongTai_SouSuo("v2_动态_搜索"),
		_TongCheng_JuLiYouXian("v2_同城_距离优先"),
		_TongCheng_MoRenPaiXu("v2_同城_默认排序"),
		_TongCheng_ChaKanQunLiao("v2_同城_查看群聊"),
		_QuanZi_GuanZhuQuanZi("v2_圈子_关注圈子"),
		_Quanzi_HuaTi("v2_圈子_话题"),
		_QuanZi_GengDuoHuaTi("v2_圈子_更多话题"),
		_QuanZi_QunLiao("v2_圈子_群聊"),
		_QuanZi_GuanZhuRen("v2_圈子_关注人"),
		_Quanzi_FenxiangQuanzi("v2_圈子_分享圈子"),
		_QuanZi_MiMiFenXiang("v2_圈子_秘密分享"),
		_Quanzi_Zan("v2_圈子_赞"),
		_Quanzi_Cai("v2_圈子_踩"),
		_Quanzi_JinRuMiMi("v2_圈子_进入秘密"),
		
		_TianJiaHaoYou_SiLiao("v2_添加好友_私聊"),
		_TianJiaHaoYou_QunLiao("v2_添加好友_群聊"),
		_ShouYeDianJiFaBu("v2_首页点击发布按钮"),
		_FabuYeMianDianJiQuanZi("v2_发布页面点击选择圈子"),
		_DianjiQuanZiNeiFaBu("v2_圈子内发布按钮"),
		_SiLiao_GeRenZhuYe("v2_私聊_个人主页"),
		_QunLiao_GeRenZhuYe("v2_群聊_个人主页"),
		_GeRenZhuYe_TianJiaHaoyou("v2_个人主页_添加好友"),
		_GeRenZhuYe_DianJiGuanZhu("v2_个人主页_点击关注"),
		_ZhuYe_GerenZhuYe("v2_个人主页浏览量"),
		_TongCheng_MimiDianji("v2_同城秘密点击数量"),
		_HuaTi_MimiDianji("v2_话题秘密点击数量"),
		_Mimi_GeRenZhuYe("v2_秘密进入个人主页"),
		_PingLun_GeRenZhuYe("v2_评论进入个人主页"),
		_Geren_ziliao("v2_个人中心资料"),
		_Geren_mimi("v2_个人中心秘密页面"),
		_fabu_yunxuweizhi("v2_发秘密允许共享位置"),
		_fabu_jujueweizhi("v2_发秘密拒绝共享位置"),
		_ribao_dianji("v2_日报点击"),
		_bibi_fenxiang("v2_分享哔哔"),
		_bibi_geren_fenxiang("v2_分享个人哔哔秘密");


		private String eventId;

		private V2Event(String eventId){
			this.eventId = eventId;
		}

		public String getEventId() {
			return eventId;
		}
	}

}
