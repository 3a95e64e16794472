/*
 * Response wrapper whose only content is one CardInformation, null until it is set.
 */
package com.belvinia.mifengapp.mifeng.models.entities.friend;

import java.io.Serializable;

/**
 * 功 能 描 述: 个人卡片响应实体
 */

public class CardInformationResp implements Serializable {

    private CardInformation cardInformation;

    public CardInformation getCardInformation() {
        return cardInformation;
    }

    public void setCardInformation(CardInformation cardInformation) {
        this.cardInformation = cardInformation;
    }


}
