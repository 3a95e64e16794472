/*
 * Holds a crowd as a MobileCircle subtype. It passes id, name and hidden straight to the parent,
 * and adds only its own toString prefix.
 */
package com.belvinia.mifengapp.servermodels;

public class MobileCrowd extends MobileCircle {

	private static final long serialVersionUID = -3452590088436883207L;

	MobileCrowd() {

	}

	public MobileCrowd(String id, String name, boolean hidden) {

		super(id, name, hidden);
	}

	@Override
	public String toString() {

		return "MobileCrowd [" + super.toString() + "]";
	}

}
