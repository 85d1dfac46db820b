package com.solraren.tibetandroid;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
