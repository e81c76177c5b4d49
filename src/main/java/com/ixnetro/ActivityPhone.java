/*
 * Lists four stored phone numbers and an APN from EEprom as tappable rows. Tapping a row opens the
 * matching editor sub-activity for a result. Tapping its bin icon overwrites that entry with
 * spaces and rebuilds the list. Rows are rebuilt from EEprom on every onResume, so edits made in
 * the editors show on return. A global layout listener compares the visible window height with the
 * root height to track the soft keyboard, and closes the activity when the keyboard goes from
 * shown to hidden.
 */
package com.ixnetro;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnetro.phone.SubActivityPhone_setAPN;
import com.ixnetro.phone.SubActivityPhone_setPhoneNr_00;
import com.ixnetro.phone.SubActivityPhone_setPhoneNr_01;
import com.ixnetro.phone.SubActivityPhone_setPhoneNr_02;
import com.ixnetro.phone.SubActivityPhone_setPhoneNr_03;

import java.util.ArrayList;
import java.util.Locale;

public class ActivityPhone extends AppCompatActivityLayer {

    private LinearLayout phoneLayout;

    /**
     * Set by the layout listener; true while the visible frame is more than 200 dp shorter than
     * the root view.
     */
    private boolean visible = false; // keyboard visible

    protected final EEprom eeprom = EEprom.getInstance();

    /**
     * Drawable id passed to phoneSetRow as each row's icon.
     */
    public int gBin;

    /**
     * Blank records written by touchedImage: 16 spaces for a phone number, 32 for the APN.
     */
    byte[] empty;
    byte[] APNempty;

    /**
     * Scales by the screen's physical horizontal dpi over 160, e.g. an xdpi of 320 gives 2.0, so
     * 200 dp becomes 400 px.
     */
    public int dpToPx(int dp) {
        float density = getApplicationContext().getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT;
        return Math.round(dp * density);
    }

    private void keyboardVisible(boolean val) {
        visible = val;
    }

    private boolean keyboardVisible() {
        return visible;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityName = ActivityPhone.class.getCanonicalName();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone);
        Toolbar toolbar = findViewById(R.id.toolbar_layout);
        toolbar.setTitle("Phone");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        phoneLayout = findViewById(R.id.phone_linear_layout);
        gBin = R.drawable.garbage_bin;
        idCaller = R.id.activity_phone;
        empty = new byte[16];
        for (int i = 0; i < 16; i++) empty[i] = ' ';
        APNempty = new byte[32];
        for (int i = 0; i < 32; i++) APNempty[i] = ' ';
        final View activityRootView = findViewById(R.id.activity_phone);
        // Runs on every layout pass, so the keyboard state is re-evaluated whenever the window
        // resizes.
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
                () -> {
                    Rect r = new Rect();
                    activityRootView.getWindowVisibleDisplayFrame(r);
                    int heightDiff = activityRootView.getRootView().getHeight() - r.height();
                    if (heightDiff > dpToPx(200)) { // if more than 200 dp, it's probably a keyboard...
                        logMsg(String.format(Locale.getDefault(), "large height Diff %d", heightDiff));
                        keyboardVisible(true);
                    }
                    else {
                        logMsg(String.format(Locale.getDefault(), "small height Diff %d", heightDiff));
                        // Only a change from visible to hidden finishes the activity; a small
                        // difference while already hidden just keeps the flag false.
                        if(keyboardVisible()) finish();
                        keyboardVisible(false);
                    }
                });
    }

    private void buildWidgets() {
        RelativeLayout row;
        LinearLayout.LayoutParams params;
        ArrayList<RelativeLayout> layouts = new ArrayList<>(32);
        row = setPhoneNr_00(); layouts.add(row);
        row = setPhoneNr_01(); layouts.add(row);
        row = setPhoneNr_02(); layouts.add(row);
        row = setPhoneNr_03(); layouts.add(row);
        row = setAPN(); layouts.add(row);
        for(RelativeLayout r : layouts) {
            // Each row gets its own LayoutParams with 12 px side margins and 10 px top and bottom
            // margins.
            params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(12, 10, 12, 10);
            phoneLayout.addView(r, params);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        phoneLayout.removeAllViews();
        buildWidgets();
    }

    /**
     * Puts the stored number, with its space padding trimmed, in a phone-type input field.
     */
    protected PTREditText execPhone(int val) {
        String str = new String(eeprom.phoneNr(val));
        PTREditText cell = new PTREditText(this, "+12345678901234", InputType.TYPE_CLASS_PHONE);
        cell.setText(str.trim());
        return cell;
    }

    /**
     * One request code shared by all five editors; the row ids below tell them apart.
     */
    private final static int SUB_ACTIVITY_PHONE_REQ = 0x4FFF;

    /**
     * These values are both the row view ids and the keys that touchedLayout and touchedImage
     * switch on.
     */
    private final static int SUB_ACTIVITY_PHONE_NUMBER_00 = 0x4B00;
    private final static int SUB_ACTIVITY_PHONE_NUMBER_01 = 0x4B01;
    private final static int SUB_ACTIVITY_PHONE_NUMBER_02 = 0x4B02;
    private final static int SUB_ACTIVITY_PHONE_NUMBER_03 = 0x4B03;
    private final static int SUB_ACTIVITY_PHONE_APN = 0x4B04;


    RelativeLayout phoneSetRow(int id, String service, int imageRes, String serviceNum) {

        TextView textService = new TextView(this);
        textService.setText(service);
        setDefaultTextViewFonts(textService);
        // A fixed size of zero lets the weights 4, 1 and 8, not the text length, decide how wide
        // the name and value columns are.
        textService.setWidth(0);
        textService.setHeight(0);

        ImageView imageView = new ImageView(this );
        imageView.setImageResource(imageRes);
        Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.garbage_bin_small_blu);
        b = Bitmap.createScaledBitmap(b, 120, 90, true);
        // This bitmap replaces the imageRes drawable set above, so every row shows
        // garbage_bin_small_blu scaled to 120 by 90 px.
        imageView.setImageBitmap(b);

        TextView textNum = new TextView(this);
        textNum.setText(serviceNum);
        setDefaultTextViewFonts(textNum);
        textNum.setWidth(0);
        textNum.setHeight(0);

        LinearLayout row = new LinearLayout(this);
        row.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams lp;
        lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.setMargins(2, 2, 2, 2);
        lp.weight = 4;
        row.addView(textService, lp);
        lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, 0, 0);
        lp.weight = 1;
        row.addView(imageView, lp);
        lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.setMargins(2, 2, 2, 2);
        lp.weight = 8;
        row.addView(textNum, lp);
        RelativeLayout rl = new RelativeLayout(this);
        RelativeLayout.LayoutParams rlp;
        rlp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlp.setMargins(2, 1, 2, 1);
        rl.addView(row, rlp);
        rl.setId(id);
        imageView.setId(id); // same id as the row, so touchedImage knows which entry to clear
        imageView.setOnClickListener(this::touchedImage);
        // Taps on the icon run touchedImage; taps elsewhere on the row run touchedLayout.
        rl.setOnClickListener(this::touchedLayout);
        return rl;
    }

    protected RelativeLayout setPhoneNr_00() {
        // Bytes are shown untrimmed, so any space padding stays in the label.
        String serviceDesc = new String(eeprom.phoneNr(0));
        return phoneSetRow(SUB_ACTIVITY_PHONE_NUMBER_00, "Phone Nr", gBin, serviceDesc);
    }

    protected RelativeLayout setPhoneNr_01() {
        String serviceDesc = new String(eeprom.phoneNr(1));
        return phoneSetRow(SUB_ACTIVITY_PHONE_NUMBER_01, "Phone Nr", gBin, serviceDesc);
    }

    protected RelativeLayout setPhoneNr_02() {
        String serviceDesc = new String(eeprom.phoneNr(2));
        return phoneSetRow(SUB_ACTIVITY_PHONE_NUMBER_02, "Phone Nr", gBin, serviceDesc);
    }

    protected RelativeLayout setPhoneNr_03() {
        String serviceDesc = new String(eeprom.phoneNr(3));
        return phoneSetRow(SUB_ACTIVITY_PHONE_NUMBER_03, "Phone Nr", gBin, serviceDesc);
    }

    protected RelativeLayout setAPN() {
        String serviceDesc = new String(eeprom.optAPN());
        return phoneSetRow(SUB_ACTIVITY_PHONE_APN, "APN", gBin, serviceDesc);
    }

    /**
     * Ids that match no entry leave intent null, and nothing is started.
     */
    public void touchedLayout(View view) {
        int id = view.getId();
        Intent intent = null;
        if(id == SUB_ACTIVITY_PHONE_NUMBER_00) {
            intent = new Intent(this, SubActivityPhone_setPhoneNr_00.class);
        } else if (id == SUB_ACTIVITY_PHONE_NUMBER_01) {
            intent = new Intent(this, SubActivityPhone_setPhoneNr_01.class);
        } else if (id == SUB_ACTIVITY_PHONE_NUMBER_02) {
            intent = new Intent(this, SubActivityPhone_setPhoneNr_02.class);
        } else if (id == SUB_ACTIVITY_PHONE_NUMBER_03) {
            intent = new Intent(this, SubActivityPhone_setPhoneNr_03.class);
        } else if (id == SUB_ACTIVITY_PHONE_APN) {
            intent = new Intent(this, SubActivityPhone_setAPN.class);
        }
        if(intent != null) {
            startActivityForResult(intent, SUB_ACTIVITY_PHONE_REQ);
        }
    }


    public void touchedImage(View view) {
        int id = view.getId();
        logMsg(String.format(Locale.getDefault(),
                "touchedImage: id = %d ", id));
        if(id == SUB_ACTIVITY_PHONE_NUMBER_00) {
            eeprom.phoneNr(0, empty);
        } else if (id == SUB_ACTIVITY_PHONE_NUMBER_01) {
            eeprom.phoneNr(1, empty);
        } else if (id == SUB_ACTIVITY_PHONE_NUMBER_02) {
            eeprom.phoneNr(2, empty);
        } else if (id == SUB_ACTIVITY_PHONE_NUMBER_03) {
            eeprom.phoneNr(3, empty);
        } else if (id == SUB_ACTIVITY_PHONE_APN) {
            eeprom.optAPN(APNempty);
        } else return;
        // Re-runs onResume so the rows are rebuilt from EEprom and show the blanked entry.
        onResume();
    }
}
