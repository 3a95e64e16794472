/*
 * Plain bean describing an organization: one private field with a get/set pair per value and no
 * logic of its own. Its boolean getters use the get prefix rather than is. Fields never set keep
 * Java defaults: 0 for the numbers, false for the flags and null for the strings.
 */
package com.belvinia.mifengapp.mifeng.models.entities.friend;

import java.io.Serializable;

/**
 * 功 能 描 述: 描述组织的实体
 */

public class Organization implements Serializable {

    /**
     * id is a long, while every count in this class is an int.
     */
    private long id;
    private String name;
    private int weight;
    private String status;
    private String description;
    private boolean organizationValidationNeeded;//需要认证
    private boolean publishAfterReview;
    private int initNum;
    private int followNum;
    /**
     * creationTime is kept as text; nothing here parses or checks its format.
     */
    private String creationTime;
    private int circleJoinedCount;
    private int circleSubscribedCount;
    private int secretNum;
    private String operator;
    private String organizationType;
    private String schoolType;
    private int mockMemberCount;
    private int neededMockSecretCount;

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getWeight() {
        return weight;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setOrganizationValidationNeeded(boolean organizationValidationNeeded) {
        this.organizationValidationNeeded = organizationValidationNeeded;
    }

    /**
     * Reads the flag marked above as whether validation is needed; there is no is-prefixed
     * accessor for it.
     */
    public boolean getOrganizationValidationNeeded() {
        return organizationValidationNeeded;
    }

    public void setPublishAfterReview(boolean publishAfterReview) {
        this.publishAfterReview = publishAfterReview;
    }

    public boolean getPublishAfterReview() {
        return publishAfterReview;
    }

    public void setInitNum(int initNum) {
        this.initNum = initNum;
    }

    public int getInitNum() {
        return initNum;
    }

    public void setFollowNum(int followNum) {
        this.followNum = followNum;
    }

    public int getFollowNum() {
        return followNum;
    }

    public void setCreationTime(String creationTime) {
        this.creationTime = creationTime;
    }

    public String getCreationTime() {
        return creationTime;
    }

    public void setCircleJoinedCount(int circleJoinedCount) {
        this.circleJoinedCount = circleJoinedCount;
    }

    public int getCircleJoinedCount() {
        return circleJoinedCount;
    }

    public void setCircleSubscribedCount(int circleSubscribedCount) {
        this.circleSubscribedCount = circleSubscribedCount;
    }

    public int getCircleSubscribedCount() {
        return circleSubscribedCount;
    }

    public void setSecretNum(int secretNum) {
        this.secretNum = secretNum;
    }

    public int getSecretNum() {
        return secretNum;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getOperator() {
        return operator;
    }

    public void setOrganizationType(String organizationType) {
        this.organizationType = organizationType;
    }

    public String getOrganizationType() {
        return organizationType;
    }

    public void setSchoolType(String schoolType) {
        this.schoolType = schoolType;
    }

    public String getSchoolType() {
        return schoolType;
    }

    public void setMockMemberCount(int mockMemberCount) {
        this.mockMemberCount = mockMemberCount;
    }

    public int getMockMemberCount() {
        return mockMemberCount;
    }

    public void setNeededMockSecretCount(int neededMockSecretCount) {
        this.neededMockSecretCount = neededMockSecretCount;
    }

    public int getNeededMockSecretCount() {
        return neededMockSecretCount;
    }
}
