package com.ZallaVio.ApocalypseKnights;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
