package com.eldatro.android.playground;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
