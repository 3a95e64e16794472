/*
 * Notification about changes to one circle, collecting change message strings in a list that the
 * public constructor creates empty. addMessage appends to that list, so it relies on an instance
 * built through that constructor. With the no-argument constructor the list starts null.
 */
package com.belvinia.mifengapp.servermodels;

import java.util.ArrayList;
import java.util.List;

/**
 * 圈子变更通知, 携带若干条变更消息
 *
 */
public class MobileCircleChangeNotification extends AbstractMobileNotification {

	private String circleId;
	private List<String> messages;

	MobileCircleChangeNotification() {
	}

	public MobileCircleChangeNotification(String circleId) {
		super(false);
		this.circleId = circleId;
		this.messages = new ArrayList<>();
	}

	public String getCircleId() {
		return circleId;
	}

	public List<String> getMessages() {
		return messages;
	}

	public void addMessage(String message) {
		this.messages.add(message);
	}

	@Override
	public String toString() {
		return "MobileCircleChangeNotification [circleId=" + circleId + ", messages=" + messages + ", super=" + super.toString() + "]";
	}

}
