package com.belvinia.mifengapp.servermodels;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 秘密聊天详情
 * 
 * 
 */
public class MobileSecretChat extends MobileSingleChat implements Serializable {

	/**
	 * Serialized instances carry this value. Changing it stops older serialized forms from reading
	 * back.
	 */
	private static final long serialVersionUID = 8916683249668566338L;

	/**
	 * 秘密Id
	 */
	String secretId;
	/**
	 * 秘密内容
	 */
	String secretContent;
	/**
	 * 秘密图片Url
	 */
	String secretImageUrl;
	/**
     * 是否信息全被对方屏蔽
     */
    boolean allBlocked;
	/**
     * 是否是秘密作者
     */
    boolean isSecretOwner;

	/**
	 * Declared as ArrayList, which implements Serializable, unlike the List interface.
	 */
	private ArrayList<MobileSecretSurveyOption> mobileSecretSurveyOptions;

	public ArrayList<MobileSecretSurveyOption> getMobileSecretSurveyOptions() {
		return mobileSecretSurveyOptions;
	}

	public void setMobileSecretSurveyOptions(ArrayList<MobileSecretSurveyOption> mobileSecretSurveyOptions) {
		this.mobileSecretSurveyOptions = mobileSecretSurveyOptions;
	}

	/**
	 * Package-private, so code outside this package must use a public constructor.
	 */
	MobileSecretChat(){
		super();
	}

	/**
	 * 构造函数
	 * 
	 * @param chatId
	 *            聊天Id
	 * @param secretId
	 *            秘密Id
	 * @param secretContent
	 *            秘密内容
	 * @param secretImageUrl
	 *            秘密图片
	 * @param secretImageThumbUrl
	 *            未使用
	 * @param isSecretOwner
	 *            是否秘密作者
	 */
	@Deprecated
	public MobileSecretChat(String chatId, String secretId, String secretContent, String secretImageUrl, String secretImageThumbUrl, boolean isSecretOwner) {
		// secretImageThumbUrl is dropped and stored nowhere.
		this(chatId, secretId, secretContent, secretImageUrl, isSecretOwner);
	}

	/**
     * 构造函数
     * 
     * @param chatId
     *            聊天Id
     * @param secretId
     *            秘密Id
     * @param secretContent
     *            秘密内容
     * @param secretImageUrl
     *            秘密图片
     * @param isSecretOwner
     *            是否秘密作者
     */
    public MobileSecretChat(String chatId, String secretId, String secretContent, String secretImageUrl, boolean isSecretOwner) {
        // allBlocked starts false and mobileSecretSurveyOptions starts null.
        super(chatId);
        this.secretId = secretId;
        this.secretContent = secretContent;
        this.secretImageUrl = secretImageUrl;
        this.isSecretOwner = isSecretOwner;
    }

	/**
	 * 获取秘密Id
	 * 
	 * @return 秘密Id
	 */
	public String getSecretId() {
		return secretId;
	}

	/**
	 * 获取秘密内容
	 * 
	 * @return 秘密内容
	 */
	public String getSecretContent() {
		return secretContent;
	}

	/**
	 * 获取秘密图片Url
	 * 
	 * @return 秘密图片Url
	 */
	public String getSecretImageUrl() {
		return secretImageUrl;
	}

	/**
     * 判断是否全被对方屏蔽
     * 
     * @return 是否全被对方屏蔽
     */
    public boolean isAllBlocked() {
        return allBlocked;
    }

    /***
     * 判断是否秘密作者
     * 
     * @return 是否秘密作者
     */
    public boolean isSecretOwner() {
        return isSecretOwner;
    }

    /**
     * 设置是否全被对方屏蔽
     * 
     * @param allBlocked 是否全被对方屏蔽
     */
    public void setAllBlocked(boolean allBlocked) {
        this.allBlocked = allBlocked;
    }

    @Override
	public String toString() {
		// Omits the survey options and the MobileSingleChat state.
		return "MobileSecretChat [secretId=" + secretId + ", secretContent=" + secretContent + ", secretImageUrl=" + secretImageUrl + ", allBlocked=" + allBlocked
				+ ", isSecretOwner=" + isSecretOwner + "]";
	}

}
