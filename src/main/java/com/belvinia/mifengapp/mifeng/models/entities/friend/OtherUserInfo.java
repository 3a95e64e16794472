/*
 * Wraps a single UserInformation; the field has no access modifier, so classes in this package can
 * read and write it without the accessors.
 */
package com.belvinia.mifengapp.mifeng.models.entities.friend;

import java.io.Serializable;

/**
 * 功能描述: 查看用户信息的实体
 */

public class OtherUserInfo implements Serializable{
    

    UserInformation userInformation;

    public UserInformation getUserInformation() {
        return userInformation;
    }

    public void setUserInformation(UserInformation userInformation) {
        this.userInformation = userInformation;
    }
}
