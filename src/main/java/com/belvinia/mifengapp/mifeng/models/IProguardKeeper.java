/*
 * Declares no members; it is only a type classes can implement.
 */
package com.belvinia.mifengapp.mifeng.models;

public interface IProguardKeeper {
}
