/*
 * Names the three ways a list load can be requested: refresh, reload or load more.
 */
package com.belvinia.mifengapp.mifeng.models.entities;

public enum LoadMode {
    REFRESH,
    RELOAD,
    LOADMORE,
}
