package com.belvinia.mifengapp.mifeng.ui;

/**
 * Posted by BaseMimiActivity from onNewIntent.
 */
public class NewIntentEvent {
}
