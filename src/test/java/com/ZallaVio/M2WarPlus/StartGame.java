/*
 * Runs as a JUnit test only to print the version name and device language the plug-in reports once
 * MainActivity has started; it asserts nothing.
 */
package com.ZallaVio.M2WarPlus;

import android.plugin.AndroidPlugin;

import org.junit.Test;

/** The start, not a test: Android has launched MainActivity; Unity's script asks what it asks first. */
public class StartGame extends GameTest {
    @Test
    public void askAsUnityDoes() {
        System.out.println("versionName: " + AndroidPlugin.getVersionName());
        System.out.println("device language: " + AndroidPlugin.getDeviceLanguage());
    }
}
