/*
 * Holds one banned chat member: the ban id, the ban time in milliseconds, the banned user, the
 * last reported message and a new flag. The static parser turns server MobileBannedChatMember
 * records into these objects. It converts each record's Date to milliseconds and its user through
 * ScopedUser, and parses the last reported message with a parser the factory picks for that
 * message.
 */
package com.belvinia.mifengapp.mifeng.models.entities.chat;

import com.belvinia.mifengapp.mifeng.models.entities.ScopedUser;
import com.belvinia.mifengapp.mifeng.models.parsers.chat.MobileChatMessageParserFactory;
import com.belvinia.mifengapp.servermodels.MobileBannedChatMember;

import java.util.ArrayList;
import java.util.List;

public class ChatBannedMember {
	private String				banId;

	/**
	 * Epoch milliseconds, taken from the server Date through getTime().
	 */
	private long				banTime;

	private ScopedUser			bannedUser;

	private ChatMessage			lastReportMessage;
	
	private boolean				isNew;

	public ChatBannedMember() {

	}

	public ChatBannedMember(String banId, long banTime, ScopedUser bannedUser, ChatMessage lastReportMessage, boolean isNew) {
		this.banId = banId;
		this.banTime = banTime;
		this.bannedUser = bannedUser;
		this.lastReportMessage = lastReportMessage;
		this.isNew = isNew;
	}

	public String getBanId() {
		return banId;
	}

	public long getBanTime() {
		return banTime;
	}

	public ScopedUser getBannedUser() {
		return bannedUser;
	}

	public ChatMessage getLastReportMessage() {
		return lastReportMessage;
	}
	
	public boolean isNew() {
		return isNew;
	}

	public void setIsNew(boolean isNew) {
		this.isNew = isNew;
	}

	/**
	 * Builds one entry per input in input order, using a fresh parser factory for each call. A
	 * null list throws NullPointerException in the for-each loop.
	 */
	public static List<ChatBannedMember> parseBannedChatMember(String chatId, List<MobileBannedChatMember> bannedMembers) {
		List<ChatBannedMember> result = new ArrayList<ChatBannedMember>();
		MobileChatMessageParserFactory factory = new MobileChatMessageParserFactory();
		for (MobileBannedChatMember bannedMember : bannedMembers) {
			// The factory chooses a parser from the message itself, and chatId goes in as the
			// parse call's second argument.
			ChatMessage message = factory.getParser(bannedMember.getLastReportMessage()).parse(bannedMember.getLastReportMessage(), chatId);
			// A record with a null ban time throws NullPointerException here and aborts the whole
			// list.
			result.add(new ChatBannedMember(bannedMember.getBanId(), bannedMember.getBanTime().getTime(), ScopedUser.parseScopedUser(bannedMember
					.getBannedUser()), message, bannedMember.isNew()));
		}
		return result;
	}

}
