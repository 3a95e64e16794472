package com.belvinia.mifengapp.mifeng.ui;

/**
 * Asks the shown dialogs of a TextSizedAlertDialogBuilder to close.
 */
public class DismissDialogEvent {
}
