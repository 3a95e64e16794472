package com.belvinia.mifengapp.mifeng.ui;

/**
 * Posted by BaseMimiActivity from onPause; ToastHelper hides its toasts on it.
 */
public class ActivityPauseEvent {
}
