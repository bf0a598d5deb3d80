package com.pelvaza.cjyylnj;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
