package com.obrator.knownall;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
