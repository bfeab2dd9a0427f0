/*
 * Base of the app's Robolectric tests: before each test it runs MainActivity through its full
 * start, and gives subclasses the game messages the Unity stub logged and the Intents the activity
 * started.
 */
package com.ZallaVio.M2WarPlus;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Android launches MainActivity; the tests then call it as a Unity script does. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
    protected MainActivity activity;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** What reached the game, in order, as "gameObject.method(message)". */
    protected static List<String> sent() {
        List<String> messages = new ArrayList<>();
        // UnitySendMessage writes each message under the tag "Unity", so this list holds every
        // message since the test began, oldest first.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
            messages.add(item.msg);
        return messages;
    }

    protected Intent started() {
        // Each call takes the next started Intent off the queue: two calls give two different
        // Intents, and null once none is left.
        return shadowOf(activity).getNextStartedActivity();
    }
}
