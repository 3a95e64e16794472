/*
 * Declares onDone, the completion hook PostTask calls after a successful post that was not
 * cancelled.
 */
package com.belvinia.mifengapp.mifeng.tasks;

public interface TaskCallback {

  public void onDone();
}
