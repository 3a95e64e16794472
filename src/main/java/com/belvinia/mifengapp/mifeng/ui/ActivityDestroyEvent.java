package com.belvinia.mifengapp.mifeng.ui;

/**
 * Posted by BaseMimiActivity from onDestroy; ToastHelper releases its context on it.
 */
public class ActivityDestroyEvent {
}
