package com.belvinia.mifengapp.mifeng.ui;

/**
 * Asks a shown EventProgressDialog to close.
 */
public class DismissProgressEvent {
}
