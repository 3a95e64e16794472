/*
 * Abstract base for session items that write themselves to JSON and refill themselves from JSON.
 * deserialize(String) parses into a fresh instance of the runtime subclass, then passes it to the
 * subclass's deserialize(ChatSessionItemBase), which has to copy its fields into this. On a null
 * result or any error, this is left unchanged and the error is logged.
 */
package com.belvinia.mifengapp.mifeng.models.entities.chat;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ChatSessionItemBase {

  @JsonIgnore
  private Logger logger = LoggerFactory.getLogger(getClass());

  public String serialize() {
    String result = "";
    try {
      result = AppFacade.instance().getJacksonMapper().toJson(this);
    } catch (Exception e) {
      logger.error(AppUtils.stackTraceToString(e));
    }
    return result;
  }

  public void deserialize(String value) {
    try {
      ChatSessionItemBase target
        = AppFacade.instance().getJacksonMapper().fromJson(value, getClass());
      if (target != null) {
        this.deserialize(target);
      }
    } catch (Exception e) {
      logger.error(AppUtils.stackTraceToString(e));
    }
  }

  protected abstract void deserialize(ChatSessionItemBase db);
}
