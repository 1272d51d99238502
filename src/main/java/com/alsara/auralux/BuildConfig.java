package com.alsara.auralux;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
