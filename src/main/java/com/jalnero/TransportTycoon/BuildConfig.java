package com.jalnero.TransportTycoon;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
