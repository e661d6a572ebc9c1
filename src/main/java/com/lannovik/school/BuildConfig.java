package com.lannovik.school;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
