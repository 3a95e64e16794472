package com.belvinia.mifengapp.mifeng.network.domain;

/**
 * The image of a survey's result, Base64 encoded.
 */
public class MadeSurveyResp {

    private String imageBase64;

    public String getImageBase64() {
        return imageBase64;
    }
}
