package com.belvinia.mifengapp.mifeng.ui;

/**
 * Asks the running progress-dialog tasks of an activity to cancel themselves.
 */
public class CancelTasksEvent {
}
