/*
 * Supplies a piece of text on demand through its single getText method.
 */
package com.belvinia.mifengapp.mifeng.ui;

public interface TextSupplier {
    String getText();
}
