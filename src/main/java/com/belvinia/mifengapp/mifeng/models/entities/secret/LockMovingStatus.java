/*
 * Four lock states, each with a Chinese message returned by getName; HomeExtra stores one as
 * lockMovingStatus.
 */
package com.belvinia.mifengapp.mifeng.models.entities.secret;

public enum LockMovingStatus {
	UN_LOCK_ALL("二者都满足条件"),
	/**
	 * 关注实名用户解锁
	 */
	UNLOCK_FRIEND("可以关注实名用户查看更多动态哟！"),
	/**
	 * 需要再加一个关注解锁
	 */
	UNLOCK_FOLLOW("加更多的朋友可以查看朋友圈哟！"),
	LOCK("动态未解锁");


	private String name;

	LockMovingStatus(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
