/*
 * Declares an empty public class with no declared members at all.
 */
package com.belvinia.mifengapp.mifeng.ui;

public class UnusedUiStubC {
}
