/*
 * Represents a category circle that keeps its own organization type and joined value, shadowing
 * the private fields of the same names in MobileCircle. The overriding getters and setters read
 * and write only these copies, so the base class's fields stay at their defaults for category
 * objects.
 */
package com.belvinia.mifengapp.servermodels;

/**
 * 分类聚合空间.
 *
 */
public class MobileCircleCategory extends MobileCircle {

	private static final long serialVersionUID = -3321333441896473284L;

	private MobileOrganizationType mobileOrganizationType;

	private Boolean joined;

	MobileCircleCategory() {
	}

	public MobileCircleCategory(String id, String name, MobileOrganizationType mobileOrganizationType, Boolean joined,
			boolean organizationValidationNeeded) {
		super(id, name, organizationValidationNeeded);
		this.mobileOrganizationType = mobileOrganizationType;
		this.joined = joined;
	}

	@Override
	public boolean isJoined() {
		// joined is a Boolean that can be null, and a null value reads as not joined.
		return Boolean.TRUE.equals(joined);
	}

	@Override
	public void setJoined(boolean joined) {
		this.joined = joined;
	}

	@Override
	public MobileOrganizationType getMobileOrganizationType() {
		return mobileOrganizationType;
	}

	@Override
	public void setMobileOrganizationType(MobileOrganizationType mobileOrganizationType) {
		this.mobileOrganizationType = mobileOrganizationType;
	}

	@Override
	public String toString() {
		return "MobileCircleCategory [mobileOrganizationType=" + mobileOrganizationType + ", joined=" + joined + ", super=" + super.toString()
				+ "]";
	}

}
