package com.belvinia.mifengapp.mifeng.ui;

/**
 * Posted by BaseMimiActivity from onRestart.
 */
public class RestartEvent {
}
