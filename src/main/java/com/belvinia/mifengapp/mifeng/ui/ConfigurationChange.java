/*
 * Pairs an old and a new Configuration in one object, keeping both references as given in
 * protected fields.
 */
package com.belvinia.mifengapp.mifeng.ui;

import android.content.res.Configuration;

public class ConfigurationChange {

    protected Configuration oldConfig;
    protected Configuration newConfig;
    public ConfigurationChange(Configuration oldConfig, Configuration newConfig) {
        this.oldConfig = oldConfig;
        this.newConfig = newConfig;
    }
}
