/*
 * Drives the app through its real screens. It starts MainActivity, opens the device search from
 * the connect menu item, picks a board that BoardHost made discoverable, hands the search result
 * back to MainActivity, and waits until the log reports page 0a. Other helpers find views by text
 * or by type, simulate a swipe, and press dialog buttons, letting BoardHost idle after each
 * action.
 */
package com.ixnetro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Drives the app as a user would: taps, dialogs, the connect flow. */
class AppDriver {
    static MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * The sliding text view is the main screen's log; connect and read progress is checked by
     * searching its text.
     */
    static String log(MainActivity main) {
        return ((TextView) main.findViewById(R.id.sliding_text)).getText().toString();
    }

    /** Taps the connect icon, then the board in the device list; returns the finished search screen. */
    static SearchBtDevices connect(MainActivity main, BoardHost... inRange) {
        shadowOf(main).clickMenuItem(R.id.connect_bt);
        // The menu tap starts SearchBtDevices for a result, and that same intent builds the search
        // activity, so it starts exactly as MainActivity asked.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        SearchBtDevices search = Robolectric.buildActivity(SearchBtDevices.class, request.intent).setup().get();
        BoardHost.discover(inRange);
        // Device rows show the name after four spaces, so the tap looks for that exact text; only
        // the first board passed is tapped.
        tapText(search.findViewById(R.id.bt_search_linear_layout), "    " + inRange[0].device.getName());
        return search;
    }

    /** Hands the search screen's result back to MainActivity once it has finished. */
    static void returnResult(MainActivity main, SearchBtDevices search) {
        BoardHost.idleUntil(search::isFinishing);
        ShadowActivity s = shadowOf(search);
        // The search screen's result code and intent are handed to MainActivity by hand, matched
        // to the earlier request by an intent naming SearchBtDevices.
        shadowOf(main).receiveResult(new Intent(main, SearchBtDevices.class), s.getResultCode(), s.getResultIntent());
    }

    static void connectAndRead(MainActivity main, BoardHost board) {
        returnResult(main, connect(main, board));
        // The appearance of Page_0a in the log is taken as the end of the EEPROM read.
        BoardHost.idleUntil(() -> log(main).contains("Page_0a"));
    }

    static void tapText(View root, String text) {
        View v = find(root, text);
        assertTrue("no view with text '" + text + "'", v != null);
        v.performClick();
    }

    /**
     * Searches depth-first in child order and returns the first TextView whose whole text equals
     * text, or null if none does.
     */
    static View find(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        return null;
    }

    static <V extends View> V find(View root, Class<V> c) {
        if (c.isInstance(root)) return c.cast(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                V v = find(((ViewGroup) root).getChildAt(i), c);
                if (v != null) return v;
            }
        return null;
    }

    /** A horizontal swipe from x1 to x2 (a little vertical drift); returns whether it was handled. */
    static boolean swipe(Activity a, float x1, float x2) {
        // The down event is at y 200 and the up event at y 220, so the gesture is mostly
        // horizontal. Only the up event's result is returned.
        a.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x1, 200, 0));
        return a.onTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x2, 220, 0));
    }

    /** Presses a button of the latest dialog (positive or negative) and idles. */
    static Dialog pressDialog(int which) {
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(which).performClick();
        // Idling with a condition that is already true gives work posted by the click a chance to
        // run before the dialog is returned.
        BoardHost.idleUntil(() -> true);
        return d;
    }

    static String dialogTitle(Dialog d) {
        return ((TextView) d.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString();
    }
}
