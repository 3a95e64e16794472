/*
 * Base for chat items that converts them to and from JSON through the app's shared Jackson mapper.
 * Failures are logged as stack-trace strings instead of being thrown.
 */
package com.belvinia.mifengapp.mifeng.models.entities.chat;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * MINIMAL_CLASS writes a short class name into the JSON, which lets deserialize rebuild the
 * concrete subclass even though it asks for ChatItemBase.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.MINIMAL_CLASS)
public class ChatItemBase {

	@JsonIgnore
	private static final Logger logger = LoggerFactory.getLogger(ChatItemBase.class);

	public String serialize() {
		try {
			return AppFacade.instance().getJacksonMapper().toJson(this);
		} catch (Exception e) {
			logger.error(AppUtils.stackTraceToString(e));
		}
		// Reached only when serialization throws, so callers get an empty string and no exception.
		return "";
	}

	public static ChatItemBase deserialize(String json) {
		try {
			return AppFacade.instance().getJacksonMapper().fromJson(json, ChatItemBase.class);
		} catch (Exception e) {
			logger.error(AppUtils.stackTraceToString(e));
		}
		// Null here means the JSON could not be parsed.
		return null;
	}
}
