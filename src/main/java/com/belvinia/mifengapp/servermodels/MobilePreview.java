/*
 * Base for list previews that carry an unread message count, an order time and optional pinning
 * data. compareTo puts pinned previews first, orders previews on the same pin level by pin time,
 * and otherwise orders by order time, newest first in each case. Jackson records the concrete
 * subclass so that a preview is read back as the right type.
 */
package com.belvinia.mifengapp.servermodels;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.io.Serializable;
import java.util.Date;

/**
 * MINIMAL_CLASS makes Jackson write a type id taken from the subclass name relative to this base
 * class, and use it to pick the subclass when reading.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.MINIMAL_CLASS)
public abstract class MobilePreview implements Serializable, Comparable<MobilePreview> {
	private static final long serialVersionUID = 8669528005273060856L;
	
	private long unreadMsgCount;
	private Date orderTime;
	/**
	 * A null value means the preview is not pinned.
	 */
	private Integer topLevel;
	private Long topTime;

	public Long getTopTime() {
		return topTime;
	}
	
	public void setTopTime(Long topTime){
		this.topTime=topTime;
	}
	
	public Integer getTopLevel() {
		return topLevel;
	}
	
	public void setTopLevel(Integer topLevel){
		this.topLevel=topLevel;
	}
	MobilePreview() {
	}

	public MobilePreview(long unreadMsgCount, Date orderTime) {
		this.unreadMsgCount = unreadMsgCount;
		this.orderTime = orderTime;
	}

	public long getUnreadMsgCount() {
		return this.unreadMsgCount;
	}

	public void setUnreadMsgCount(long unreadMsgCount) {
		this.unreadMsgCount = unreadMsgCount;
	}

	public Date getOrderTime() {
		return this.orderTime;
	}

	public void setOrderTime(Date orderTime) {
		this.orderTime = orderTime;
	}

	@Override
  public String toString() {
    // Leaves out topLevel and topTime.
    return "MobilePreview [unreadMsgCount=" + unreadMsgCount + ", orderTime=" + orderTime + "]";
  }
	
	/**
	 * Example: for two previews on level 1 with topTime 200 for this and 100 for the other, the
	 * result is 100.compareTo(200) < 0, so this comes first. Two different non-null levels are not
	 * compared with each other; such a pair falls through to the order time. orderTime must be
	 * non-null on both previews when that last step is reached.
	 */
	@Override
	public int compareTo(MobilePreview preview2){
		if(preview2.topLevel != null && topLevel == null){
			return 1;
		} else if(preview2.topLevel == null && topLevel!= null){
			return -1;
		}
		if(preview2.topLevel != null && preview2.topLevel.equals(topLevel)){
			// On the same level, a preview with a pin time goes before one without.
			if(preview2.topTime == null && topTime!=null ){
				return -1;
			} else if(preview2.topTime != null && topTime == null){
				return 1;
			} else if(preview2.topTime != null){
				return preview2.topTime.compareTo(topTime);
			}
		}
		// Arguments are reversed, so a later order time sorts first.
		return preview2.orderTime.compareTo(orderTime);
	}

}
