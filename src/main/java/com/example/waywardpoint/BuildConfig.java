package com.example.waywardpoint;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
