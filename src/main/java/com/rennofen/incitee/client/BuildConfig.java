package com.rennofen.incitee.client;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
