package com.belvinia.mifengapp.mifeng.ui;

/**
 * Asks a running UpdateChecker to cancel itself.
 */
public class CancelEvent {
}
