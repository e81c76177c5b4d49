package com.ixnetro;

import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: Android (here Robolectric, the host) launches MainActivity as the launcher intent
 * would, with the board stand-ins (classic and BLE) in range, and this prints what the main screen
 * shows. Not a test: run it with `mvn -q test -Dtest=AppStart`.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() {
        BoardHost.classic(true);
        BoardHost.ble();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Toolbar toolbar = main.findViewById(R.id.toolbar_layout);
        StringBuilder screen = new StringBuilder("== " + toolbar.getTitle() + " ==\n");
        screen.append(((TextView) main.findViewById(R.id.sliding_text)).getText());
        buttons(main.getWindow().getDecorView(), screen);
        Menu menu = toolbar.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible()) screen.append("[menu] ").append(item.getTitle()).append('\n');
        }
        System.out.println(screen);
    }

    private static void buttons(View v, StringBuilder out) {
        if (v instanceof Button) out.append("[button] ").append(((Button) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) buttons(((ViewGroup) v).getChildAt(i), out);
    }
}
