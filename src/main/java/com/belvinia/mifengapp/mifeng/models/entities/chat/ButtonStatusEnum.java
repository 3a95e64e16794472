package com.belvinia.mifengapp.mifeng.models.entities.chat;

/**
 * Declaration order fixes ordinal(), so reordering changes the ordinals of existing constants.
 */
public enum ButtonStatusEnum {
	ENABLE,				//可用
	DISABLE,			//不可用
	HIDDEN				//隐藏
}
