package com.belvinia.mifengapp.mifeng.ui;

/**
 * Asks a running FileTask to cancel itself.
 */
public class CancelTaskEvent {
}
