/*
 * Ascending or descending order; Secret uses ASC unless set otherwise.
 */
package com.belvinia.mifengapp.mifeng.models.entities.secret;

public enum Sort {
	/**
	 * 升序
	 */
    ASC,
    /**
     * 降序
     */
    DESC;
}
