/*
 * Holds the form data for setting up or editing a group chat: id, name, description, a file path,
 * validation settings, a circle selection with its description and a circle-limit flag. equals and
 * hashCode use the same ten fields, so two instances with the same values count as equal and hash
 * the same. A stored lastCheckedHashCode is one of those fields. The class is serializable with a
 * fixed serial id.
 */
package com.belvinia.mifengapp.mifeng.models.entities.chat;

import com.belvinia.mifengapp.mifeng.ui.widgets.FeedCircleSelection;

import java.io.Serializable;

public class GroupChatInfo implements Serializable {
    private static final long serialVersionUID = 3930152388944727058L;
    private String id;
    private String name;
    private String description;
    private String filePath;
    private boolean validationNeeded;
    private String validationQuestion;
    private FeedCircleSelection circleSelectorType;
    private String circleDesc;
    /**
     * Defaults to true, so a new instance is circle-limited until setCircleLimited(false) is
     * called; every other flag starts false.
     */
    private boolean circleLimited = true;
    /**
     * Part of equals and hashCode like every other field, so storing a value here changes the
     * object's own hash: a fresh instance hashes to 31, and after setLastCheckedHashCode(31) the
     * last step gives 31 * 1 + 31 = 62.
     */
    private int lastCheckedHashCode;

    public GroupChatInfo() {
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public boolean isValidationNeeded() {
        return validationNeeded;
    }

    public void setValidationNeeded(boolean validationNeeded) {
        this.validationNeeded = validationNeeded;
    }

    public String getValidationQuestion() {
        return validationQuestion;
    }

    public void setValidationQuestion(String validationQuestion) {
        this.validationQuestion = validationQuestion;
    }


    public FeedCircleSelection getCircleSelectorType() {
        return circleSelectorType;
    }

    public void setCircleSelectorType(FeedCircleSelection circleSelectorType) {
        this.circleSelectorType = circleSelectorType;
    }

    public String getCircleDesc() {
        return circleDesc;
    }

    public void setCircleDesc(String circleDesc) {
        this.circleDesc = circleDesc;
    }

    public boolean isCircleLimited() {
        return circleLimited;
    }

    public void setCircleLimited(boolean circleLimited) {
        this.circleLimited = circleLimited;
    }

    public int getLastCheckedHashCode() {
        return lastCheckedHashCode;
    }

    public void setLastCheckedHashCode(int lastCheckedHashCode) {
        this.lastCheckedHashCode = lastCheckedHashCode;
    }

    /**
     * Needs the exact same runtime class, so a subclass instance never equals a base instance.
     * Primitives are compared with ==, and each reference field is equal when both sides are null
     * or equals() holds, so two fresh instances are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GroupChatInfo that = (GroupChatInfo) o;

        // Primitive fields are checked first, so a difference in them returns false before any
        // string comparison runs.
        return validationNeeded == that.validationNeeded && circleLimited == that.circleLimited && lastCheckedHashCode == that.lastCheckedHashCode
                && (id != null ? id.equals(that.id) : that.id == null)
                && (name != null ? name.equals(that.name) : that.name == null)
                && (description != null ? description.equals(that.description) : that.description == null)
                && (filePath != null ? filePath.equals(that.filePath) : that.filePath == null)
                && (validationQuestion != null ? validationQuestion.equals(that.validationQuestion) : that.validationQuestion == null)
                && (circleSelectorType != null ? circleSelectorType.equals(that.circleSelectorType) : that.circleSelectorType == null)
                && (circleDesc != null ? circleDesc.equals(that.circleDesc) : that.circleDesc == null);
    }

    /**
     * Folds the same ten fields as equals, in declaration order, with the multiplier 31, mapping
     * null to 0 and booleans to 1 or 0, so equal objects always hash the same. A fresh instance
     * gives 0 through the circleSelectorType step, then 31 * 0 + 1 = 1 for circleLimited, then 31
     * * 1 + 0 = 31. Overflow wraps silently under int arithmetic.
     */
    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (filePath != null ? filePath.hashCode() : 0);
        result = 31 * result + (validationNeeded ? 1 : 0);
        result = 31 * result + (validationQuestion != null ? validationQuestion.hashCode() : 0);
        result = 31 * result + (circleSelectorType != null ? circleSelectorType.hashCode() : 0);
        result = 31 * result + (circleDesc != null ? circleDesc.hashCode() : 0);
        result = 31 * result + (circleLimited ? 1 : 0);
        result = 31 * result + lastCheckedHashCode;
        return result;
    }

    /**
     * Lists every field, with nulls printed as the text null.
     */
    @Override
    public String toString() {
        return "GroupChatInfo [id=" + id + ", name=" + name + ", description=" + description + ", filePath=" + filePath
                + ", validationNeeded=" + validationNeeded + ", validationQuestion=" + validationQuestion
                + ", circleSelectorType=" + circleSelectorType + ", circleDesc=" + circleDesc + ", circleLimited="
                + circleLimited + ", lastCheckedHashCode=" + lastCheckedHashCode + "]";
    }
}
