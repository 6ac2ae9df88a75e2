package com.lantaria.magpie;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("false");
}
