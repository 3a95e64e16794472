/*
 * Callback interface with a single method that is handed one Circle.
 */
package com.belvinia.mifengapp.mifeng.ui;

import com.belvinia.mifengapp.mifeng.models.entities.circle.Circle;

public interface CircleSelectListener {

	public void onCircleSelected(Circle circle);
}
