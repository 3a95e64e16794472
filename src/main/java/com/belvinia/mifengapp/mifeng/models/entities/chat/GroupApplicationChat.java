/*
 * Chat entry for a group chat application. It holds a ScopedUser named converser, the application
 * status, a group-owner flag, and the group's id, name and validation question. All are plain
 * mutable properties that start null or false.
 */
package com.belvinia.mifengapp.mifeng.models.entities.chat;

import com.belvinia.mifengapp.mifeng.models.entities.AppConfigModule;
import com.belvinia.mifengapp.mifeng.models.entities.ScopedUser;

import java.io.Serializable;

/**
 * Serializable is declared here directly. Java-serializing an instance also needs the ScopedUser
 * and status values, when set, to be serializable; otherwise writeObject throws
 * NotSerializableException.
 */
public class GroupApplicationChat extends ChatBase implements Serializable {

  private static final long serialVersionUID = 6712311573669604392L;

  private ScopedUser converser;

  /**
   * Null until setApplicationStatus runs, so callers reading the status must allow for no value.
   */
  private AppConfigModule.GroupChatApplicationStatus applicationStatus;

  private boolean isGroupOwner;

  /**
   * The group's id, stored apart from the chat id that ChatBase exposes through getChatId.
   */
  private String groupChatId;
  //群组名称
  private String groupName;
  //群验证问题
  private String groupValidationQuestion;

  public AppConfigModule.GroupChatApplicationStatus getApplicationStatus() {
    return applicationStatus;
  }

  public void setApplicationStatus(AppConfigModule.GroupChatApplicationStatus applicationStatus) {
    this.applicationStatus = applicationStatus;
  }

  public boolean isGroupOwner() {
    return isGroupOwner;
  }

  public void setGroupOwner(boolean groupOwner) {
    isGroupOwner = groupOwner;
  }

  public ScopedUser getConverser() {
    return converser;
  }

  public void setConverser(ScopedUser converser) {
    this.converser = converser;
  }

  public String getGroupChatId() {
    return groupChatId;
  }

  public void setGroupChatId(String groupChatId) {
    this.groupChatId = groupChatId;
  }

  public String getGroupName() {
    return groupName;
  }

  public void setGroupName(String groupName) {
    this.groupName = groupName;
  }

  public String getGroupValidationQuestion() {
    return groupValidationQuestion;
  }

  public void setGroupValidationQuestion(String groupValidationQuestion) {
    this.groupValidationQuestion = groupValidationQuestion;
  }
}
