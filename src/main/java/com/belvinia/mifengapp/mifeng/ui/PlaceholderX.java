package com.belvinia.mifengapp.mifeng.ui;

/**
 * An empty public class: it declares no fields, constructors or methods.
 */
public class PlaceholderX {
}
