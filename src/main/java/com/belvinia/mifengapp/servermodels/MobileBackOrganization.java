/*
 * Holds one MobileCircle as an organization. setOrganization returns this, so calls can be
 * chained.
 */
package com.belvinia.mifengapp.servermodels;

public class MobileBackOrganization  {

    /**
     * The no-argument constructor leaves organization null until it is set.
     */
    public MobileBackOrganization() {

    }

    private MobileCircle organization;

    public MobileBackOrganization(MobileCircle organization) {
        this.organization = organization;
    }

    public MobileCircle getOrganization() {
        return organization;
    }

    public MobileBackOrganization setOrganization(MobileCircle organization) {
        this.organization = organization;
        return this;
    }
}
