package com.belvinia.mifengapp.mifeng.ui;

/**
 * Posted by BaseMimiActivity at the end of onResume; ToastHelper enables its toasts on it.
 */
public class ActivityResumeEvent {
}
