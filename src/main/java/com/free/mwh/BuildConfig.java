package com.free.mwh;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
