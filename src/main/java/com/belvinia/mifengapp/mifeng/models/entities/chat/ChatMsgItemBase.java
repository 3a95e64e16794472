/*
 * Base for chat message payloads, turning a message into a JSON string and back through the mapper
 * that AppFacade provides. Failures never reach the caller: they are logged, and the result is an
 * empty string or null.
 */
package com.belvinia.mifengapp.mifeng.models.entities.chat;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * With Jackson, MINIMAL_CLASS writes a class marker into the JSON, so deserialize, which asks only
 * for ChatMsgItemBase, can hand back the concrete subclass that was written.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.MINIMAL_CLASS)
public class ChatMsgItemBase implements Serializable {

  @JsonIgnore
  private static final Logger logger = LoggerFactory.getLogger(ChatMsgItemBase.class);

  public String serialize() {
    String result = "";
    try {
      result = AppFacade.instance().getJacksonMapper().toJson(this);
    } catch (Exception e) {
      logger.error(AppUtils.stackTraceToString(e));
    }
    return result;
  }

  /**
   * A null value returns null at once, and any parse failure also gives null, so callers must
   * check before use.
   */
  public static ChatMsgItemBase deserialize(String value) {
    if (value == null) {
      return null;
    }
    ChatMsgItemBase result = null;
    try {
      result = AppFacade.instance().getJacksonMapper().fromJson(value, ChatMsgItemBase.class);
      if(result == null) {
        result = null;
      }
    } catch (Exception e) {
      result = null;
      logger.error(AppUtils.stackTraceToString(e));
    }
    return result;
  }
}
