package com.belvinia.mifengapp.mifeng.ui;

/**
 * Posted by BaseMimiActivity from onStart.
 */
public class StartEvent {
}
