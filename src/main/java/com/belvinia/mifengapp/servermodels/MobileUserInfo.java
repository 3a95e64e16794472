/*
 * Stores one user's account details and settings as a plain bean with a getter and setter for each
 * field and no validation. Times, the birthday and the circle count are kept as strings exactly as
 * given. Numbers default to 0 and flags to false until set.
 */
package com.belvinia.mifengapp.servermodels;

/**
 * 用户的个人信息
 */
@SuppressWarnings("unused")
public class MobileUserInfo {
    /**
     * 昵称
     */
    private String name;
    /**
     * 头像
     */
    private String avatar;
    /**
     * 用户Id
     */
    private int id;
    /**
     * token, 登录成功的凭证
     */
    private String token;
    /**
     * 注册时间
     */
    private String creationTime;
    /**
     * 圈子数量
     */
    private String circleSize;
    /**
     * 手机号码的区域
     */
    private String phoneRegion;
    /**
     * 秘密被ban的次数
     */
    private int secretBanCount;
    /**
     * 评论被ban的次数
     */
    private int commentBanCount;
    /**
     * 用户登录时生成的sig
     */
    private long loginSig;
    /**
     * 密码是否已重置
     */
    private boolean passwordReset;
    /**
     * 用户的验证时间
     */
    private String verifyTime;
    /**
     * deviceType
     */
    private String deviceType;
    /**
     * regDeviceType 
     * 注册时使用的设备类型
     */
    private String regDeviceType;
    /**
     * 是否可以在附近的人中看到该用户
     */
    private boolean nearbyEnabled;
    /**
     * Flags for chat push sound and vibration; like every primitive boolean here, they are false
     * until set.
     */
    private boolean chatPushSoundEnabled;
    private boolean chatPushVibrationEnabled;
    /**
     * 性别
     */
    private String gender;
    /**
     * 生日
     */
    private String birthday;
    /**
     * 用户最后一次活跃时间
     */
    private String lastActiveTime;
    /**
     * 该用户的认证信息的id
     */
    private long organizationId;
    /**
     * 该用户的积分分数
     */
    private int creditScore;

    /**
     *
     * 是否隐藏系统消息
     */
    private boolean sysNotificationHidden;


    
    public void setName(String name) {
        this.name = name;
    }
    public String getName() {
        return this.name;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
    public String getAvatar() {
        return this.avatar;
    }

    /**
     * An int id; 0 is both the default and a possible real value, so this class cannot tell an
     * unset id from id 0.
     */
    public void setId(int id) {
        this.id = id;
    }
    public int getId() {
        return this.id;
    }

    /**
     * The token is stored and returned unchanged; there is no expiry or format check here.
     */
    public void setToken(String token) {
        this.token = token;
    }
    public String getToken() {
        return this.token;
    }

    /**
     * Kept as text; nothing here parses it or checks its format.
     */
    public void setCreationTime(String creationTime) {
        this.creationTime = creationTime;
    }
    
    public String getCreationTime() {
        return this.creationTime;
    }

    /**
     * Documented as a count but held as a String, so callers must parse it.
     */
    public void setCircleSize(String circleSize) {
        this.circleSize = circleSize;
    }
    
    public String getCircleSize() {
        return this.circleSize;
    }
    
    public void setPhoneRegion(String phoneRegion) {
        this.phoneRegion = phoneRegion;
    }
    
    public String getPhoneRegion() {
        return this.phoneRegion;
    }
    
    /**
     * Ban counts have no bound check; negative values are stored as given.
     */
    public void setSecretBanCount(int secretBanCount) {
        this.secretBanCount = secretBanCount;
    }
    
    public int getSecretBanCount() {
        return this.secretBanCount;
    }
    
    public void setCommentBanCount(int commentBanCount) {
        this.commentBanCount = commentBanCount;
    }
    
    public int getCommentBanCount() {
        return this.commentBanCount;
    }
    
    /**
     * Defaults to 0 when no login value has been set.
     */
    public void setLoginSig(long loginSig) {
        this.loginSig = loginSig;
    }
    
    public long getLoginSig() {
        return this.loginSig;
    }
    
    public void setPasswordReset(boolean passwordReset) {
        this.passwordReset = passwordReset;
    }
    
    /**
     * Boolean getters in this class use the get prefix, not is.
     */
    public boolean getPasswordReset() {
        return this.passwordReset;
    }
    
    public void setVerifyTime(String verifyTime) {
        this.verifyTime = verifyTime;
    }
    
    public String getVerifyTime() {
        return this.verifyTime;
    }
    
    public void setSysNotificationHidden(boolean sysNotificationHidden) {
        this.sysNotificationHidden = sysNotificationHidden;
    }
    
    public boolean getSysNotificationHidden() {
        return this.sysNotificationHidden;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }
    
    public String getDeviceType() {
        return this.deviceType;
    }

    public void setRegDeviceType(String regDeviceType) {
        this.regDeviceType = regDeviceType;
    }
    
    public String getRegDeviceType() {
        return this.regDeviceType;
    }
    
    public void setNearbyEnabled(boolean nearbyEnabled) {
        this.nearbyEnabled = nearbyEnabled;
    }
    
    public boolean getNearbyEnabled() {
        return this.nearbyEnabled;
    }
    
    public void setChatPushSoundEnabled(boolean chatPushSoundEnabled) {
        this.chatPushSoundEnabled = chatPushSoundEnabled;
    }
    
    public boolean getChatPushSoundEnabled() {
        return this.chatPushSoundEnabled;
    }

    public void setChatPushVibrationEnabled(boolean chatPushVibrationEnabled) {
        this.chatPushVibrationEnabled = chatPushVibrationEnabled;
    }
    
    public boolean getChatPushVibrationEnabled() {
        return this.chatPushVibrationEnabled;
    }    
    
    public void setGender(String gender) {
        this.gender = gender;
    }
    
    public String getGender() {
        return this.gender;
    } 
    
    public void setLastActiveTime(String lastActiveTime) {
        this.lastActiveTime = lastActiveTime;
    }
    
    public String getLastActiveTime() {
        return this.lastActiveTime;
    }  
    
    /**
     * 0 is both the default and a possible id, so "not set" cannot be detected here.
     */
    public void setOrganizationId(long organizationId) {
        this.organizationId = organizationId;
    }
    
    public long getOrganizationId() {
        return this.organizationId;
    }  
    
    /**
     * No range is enforced on the score.
     */
    public void setCreditScore(int creditScore) {
        this.creditScore = creditScore;
    }
    
    public int getCreditScore() {
        return this.creditScore;
    }

    /**
     * The birthday is stored as text and not parsed.
     */
    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }
    public String getBirthday() {
        return birthday;
    }
}
