package com.belvinia.mifengapp.mifeng.network.domain;

/**
 * Posted on the event bus when the friend list changed, so the screens showing it reload.
 */
public class FriendChangeEvent {
}
