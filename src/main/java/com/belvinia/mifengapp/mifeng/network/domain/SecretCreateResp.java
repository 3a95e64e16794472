/*
 * Wraps the MobileSecret returned by a create call, read-only here.
 */
package com.belvinia.mifengapp.mifeng.network.domain;

import com.belvinia.mifengapp.servermodels.MobileSecret;

/**
 * 发表脱白的返回结果
 */
public class SecretCreateResp {

    private MobileSecret secret;

    public MobileSecret getSecret() {
        return secret;
    }


}
