/*
 * Gives each screen a shared base for swipe navigation and for building label/value rows. On
 * touch-up, a mostly horizontal right swipe finishes the screen. A left swipe starts the class
 * that next() picks from the fixed navigation list. next() skips the Shabbat screen when the
 * EEprom setting is off, and skips the Admin and EEprom screens unless DEBUG_OPT is set.
 * onActivityResult closes this screen unless ActivityName names its class. Row builders share the
 * layout and font helpers, and touchable rows send their clicks to touchedText.
 */
package com.ixnetro;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

@SuppressLint("Registered")
@SuppressWarnings("unused")
public class AppCompatActivityLayer extends PTRCompatActivity {

    /**
     * Sentinel that ends the navigation list and that next() returns when there is no further
     * screen. It is also ActivityName's default, which no canonical class name equals, so by
     * default onActivityResult finishes the screen.
     */
    private final String NONE = "None";
    /**
     * Swipe order, by canonical class name: a left swipe moves from an entry to the first allowed
     * entry after it. NONE must stay last, because both loops in next() stop on it.
     */
    private final String[] navigation = {
            "com.ixnetro.ActivityConfig",
            "com.ixnetro.ActivityPorte",
            "com.ixnetro.ActivityAllTimes",
            "com.ixnetro.ActivityPhone",
            "com.ixnetro.ActivityRuns",
            "com.ixnetro.ActivityShabbat",
            "com.ixnetro.ActivityAdmin",
            "com.ixnetro.ActivityErrs",
            "com.ixnetro.ActivityLastErrs",
            "com.ixnetro.ActivityLogger",
            "com.ixnetro.ActivityStatus",
            "com.ixnetro.ActivityEEprom",
            NONE
    };
    /**
     * Touch-down point, kept from ACTION_DOWN until the following ACTION_UP.
     */
    private float x1;
    private float y1;


    String ActivityName = NONE;

    public AppCompatActivityLayer() {
        x1 = 0.0F;
        y1 = 0.0F;
    }

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        logMsg(String.format("TARGET: %s", ActivityName));

        // finish() runs whenever ActivityName names a different class, including while it still
        // holds "None".
        String canMe = getClass().getCanonicalName();
        if (canMe != null && !canMe.equals(ActivityName))
            finish();
    }

    /**
     * Finds this class in navigation, then walks forward to the first entry not skipped. Example:
     * from ActivityRuns (index 4), with Shabbat disabled and DEBUG_OPT false, index 5 and index 6
     * are skipped and "com.ixnetro.ActivityErrs" is returned.
     */
    private String next() {

        int i = 0;
        String me = getClass().getCanonicalName();

        // If this class is not listed, i stops on the NONE entry, the second loop does not run,
        // and "None" is returned.
        while (!navigation[i].equals(NONE)) {

            if (navigation[i].equals(me))
                break;

            i++;
        }

        if (i == navigation.length) {
            logMsg(String.format("Early Return '%s'", NONE));

            return NONE;
        }

        while (!navigation[i].equals(NONE)) {

            EEprom eep = EEprom.getInstance();

            // The pre-increment moves to the candidate before testing it. After a skip, the loop
            // test sees the skipped entry, so the next pass advances again. Past the last real
            // screen, i lands on NONE, which matches no branch and is returned.
            if (navigation[++i].equals("com.ixnetro.ActivityShabbat")) {
                if (eep.shabbatEnabled() == 0) {
                    logMsg(String.format("Next: %s, skip", navigation[i]));
                    continue;
                }
            } else if (navigation[i].equals("com.ixnetro.ActivityEEprom")) {
                if (!DEBUG_OPT) {
                    logMsg(String.format("Next: %s, skip", navigation[i]));
                    continue;
                }
            } else if (navigation[i].equals("com.ixnetro.ActivityAdmin")) {
                if (!DEBUG_OPT) {
                    logMsg(String.format("Next: %s, skip", navigation[i]));
                    continue;
                }

            }

            break;


        }

        if (i == navigation.length) {
            logMsg(String.format("Return '%s'", NONE));

            return NONE;
        }
        logMsg(String.format("RETURN: %s", navigation[i]));

        return (navigation[i]);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // MenuPlayer handles the item first, and only items it reports as unhandled reach the
        // superclass.
        if (new MenuPlayer(this, idCaller).itemSelected(item.getItemId(), MainActivity.NO_DIR)) {
            return true;
        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * Pins the view to the right with a 32-pixel right margin, the same result as the two-argument
     * form with ALIGN_PARENT_RIGHT.
     */
    private void setViewAttributes(View view) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        lp.setMargins(8, 8, 32, 8);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        view.setLayoutParams(lp);
    }

    protected void setViewAttributes(View view, int pos) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // The 32-pixel margin goes on the side pinned to the parent edge. Any other rule, such as
        // CENTER_VERTICAL, gets 8 pixels on every side.
        if (pos == RelativeLayout.ALIGN_PARENT_RIGHT)
            lp.setMargins(8, 8, 32, 8);
        else if (pos == RelativeLayout.ALIGN_PARENT_LEFT)
            lp.setMargins(32, 8, 8, 8);
        else
            lp.setMargins(8, 8, 8, 8);

        lp.addRule(pos);

        view.setLayoutParams(lp);
    }

    protected void setDefaultTextViewFonts(TextView txtView) {

        txtView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);

        txtView.setTextColor(Color.BLACK);

        // A null typeface with BOLD gives the default family in bold.
        txtView.setTypeface(null, Typeface.BOLD);
    }

    protected void setTextViewAttributes(TextView txtView, int pos) {
        setViewAttributes(txtView, pos);
        setDefaultTextViewFonts(txtView);
    }

    /**
     * Label pinned left and widget pinned right in one RelativeLayout. Each view is added first
     * and given its layout params afterwards.
     */
    protected RelativeLayout setWdgRow(String label, View wdg) {
        RelativeLayout row = new RelativeLayout(this);

        TextView lbl = new TextView(this);
        lbl.setText(label);

        row.addView(lbl);
        setTextViewAttributes(lbl, RelativeLayout.ALIGN_PARENT_LEFT);

        row.addView(wdg);
        setViewAttributes(wdg);

        return row;
    }

    /**
     * Either text may be null, and its view is then left out. When touchable, both text views and
     * the row get the same id and all send clicks to touchedText, so an override can tell rows
     * apart by getId() whichever part was tapped.
     */
    RelativeLayout setRow(int id, String lbl, String data, boolean isTouchable) {

        RelativeLayout row = new RelativeLayout(this);

        if (lbl != null) {
            TextView txtView = new TextView(this);
            txtView.setText(lbl);
            row.addView(txtView);
            setTextViewAttributes(txtView, RelativeLayout.ALIGN_PARENT_LEFT);

            if (isTouchable) {
                txtView.setId(id);
                txtView.setOnClickListener(this::touchedText);
            }
        }

        if (data != null) {
            TextView txtView = new TextView(this);
            txtView.setText(data);
            row.addView(txtView);
            setTextViewAttributes(txtView, RelativeLayout.ALIGN_PARENT_RIGHT);
            if (isTouchable) {
                txtView.setId(id);
                txtView.setOnClickListener(this::touchedText);
            }
        }

        if (isTouchable) {
            row.setId(id);
            row.setOnClickListener(this::touchedText);
        }

        return row;

    }

    /**
     * Same as the form taking an id, but no ids are set, so touchedText receives views with their
     * default id.
     */
    RelativeLayout setRow(String lbl, String data, boolean isTouchable) {

        RelativeLayout row = new RelativeLayout(this);

        if (isTouchable) {
            row.setOnClickListener(this::touchedText);
        }

        if (lbl != null) {
            TextView txtView = new TextView(this);
            txtView.setText(lbl);
            row.addView(txtView);
            setTextViewAttributes(txtView, RelativeLayout.ALIGN_PARENT_LEFT);

            if (isTouchable) {
                txtView.setOnClickListener(this::touchedText);
            }
        }

        if (data != null) {
            TextView txtView = new TextView(this);
            txtView.setText(data);
            row.addView(txtView);
            setTextViewAttributes(txtView, RelativeLayout.ALIGN_PARENT_RIGHT);
            if (isTouchable) {
                txtView.setOnClickListener(this::touchedText);
            }
        }

        return row;

    }


    protected RelativeLayout setThinWdgRow(String label, View wdg) {
        RelativeLayout row = new RelativeLayout(this);

        TextView lbl = new TextView(this);
        lbl.setText(label);

        row.addView(lbl);
        setTextViewAttributes(lbl, RelativeLayout.ALIGN_PARENT_LEFT);
        setTextViewAttributes(lbl, RelativeLayout.CENTER_VERTICAL);

        // The widget gets its own params: right-aligned with 8-pixel margins on all sides, not the
        // 32-pixel right margin that setWdgRow uses.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        lp.setMargins(8, 8, 8, 8);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);


        row.addView(wdg, lp);

        return row;
    }

    /**
     * Click target for touchable rows. It does nothing here, so a subclass overrides it to act on
     * taps.
     */
    void touchedText(View w) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent touchevent) {
        switch (touchevent.getAction()) {

            // when user first touches the screen we get x and y coordinate
            case MotionEvent.ACTION_DOWN: {
                x1 = touchevent.getX();
                y1 = touchevent.getY();
                break;
            }
            case MotionEvent.ACTION_UP: {
                float x2 = touchevent.getX();
                float y2 = touchevent.getY();

                int direction;
                // Example: down at (300, 400) and up at (100, 420) gives xDiff -200 and yDiff 20,
                // so the swipe is horizontal and leftward and direction becomes DIR_RIGHT.
                double xDiff = x2 - x1;
                double yDiff = y2 - y1;

                // use the one with largest amplitude
                if (Math.abs(xDiff) > Math.abs(yDiff)) { // Right or Left swipe
                    direction = xDiff > 0 ?
                            MainActivity.DIR_LEFT : // right swipe: back to the screen on the left
                            MainActivity.DIR_RIGHT; // left swipe: on to the screen on the right
                } else { // Down or Up swipe
                    direction = yDiff > 0 ?
                            MainActivity.DIR_DOWN : // Down
                            MainActivity.DIR_UP; // Up
                }


                // Only horizontal swipes act. Vertical ones leave the switch and the event is
                // reported unhandled.
                switch (direction) { // and we finish off by cases depending on the direction.
                    case MainActivity.DIR_LEFT: // right swipe
                        finish();
                        return true;
                    case MainActivity.DIR_RIGHT: // left swipe
                        try {
                            // When next() yields "None", Class.forName throws, the exception is
                            // logged, and the method returns false.
                            Class<?> acClass = Class.forName(next());
                            Intent intent = new Intent(this, acClass);
                            startActivity(intent);

                            return true;
                        } catch (ClassNotFoundException e) {
                            logMsg(e.toString());
                        }
                }

                break;
            }
        }
        return false;
    }


}
