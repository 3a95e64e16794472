package com.belvinia.mifengapp.mifeng.ui;

/**
 * Posted by BaseMimiActivity from onStop, before the framework call.
 */
public class StopEvent {
}
