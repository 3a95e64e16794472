// Stand-in for Facebook Stetho (ProGuard name com.a.a.c_2 = com.facebook.stetho.Stetho), used in dev mode only:
// a(Context) gives an initializer builder, b(Context)/c(Context) the default dumper plugins and inspector
// modules, a(initializer) initializes. No debug bridge is opened here.
package com.a.a;

import android.content.Context;

public class c_2 {

    public static class Dumpers {
    }

    public static class Inspectors {
    }

    public static class Initializer {
    }

    public static class Builder {
        public Builder a(Dumpers dumpers) {
            return this;
        }

        public Builder a(Inspectors inspectors) {
            return this;
        }

        public Initializer a() {
            return new Initializer();
        }
    }

    public static Builder a(Context context) {
        return new Builder();
    }

    public static Dumpers b(Context context) {
        return new Dumpers();
    }

    public static Inspectors c(Context context) {
        return new Inspectors();
    }

    public static void a(Initializer initializer) {
    }
}
