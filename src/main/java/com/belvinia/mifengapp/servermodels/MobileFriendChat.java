/*
 * Marks a friend chat as a distinct MobileSingleChat subtype, adding no fields or methods of its
 * own.
 */
package com.belvinia.mifengapp.servermodels;

public class MobileFriendChat extends MobileSingleChat {

}
