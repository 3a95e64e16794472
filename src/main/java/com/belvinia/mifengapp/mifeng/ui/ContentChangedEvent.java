package com.belvinia.mifengapp.mifeng.ui;

/**
 * Posted by BaseMimiActivity from onContentChanged.
 */
public class ContentChangedEvent {
}
