/*
 * Holds a static log method whose empty body makes each call do nothing.
 */
package com.belvinia.mifengapp.mifeng.debug;

public class DebugUtils {

  public static void log(String dbgInfo, String tag){}
}
