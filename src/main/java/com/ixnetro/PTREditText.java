/*
 * An EditText that, when built with a default text, limits input to that text's byte length. It is
 * styled bold black on white, with an underline tint that changes with focus and enabled state,
 * and its minimum width is the measured width of the default text. The one- and two-argument
 * constructors skip this setup, so MXSIZE stays 0 and no watcher is attached.
 */
package com.ixnetro;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.Selection;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;

public class PTREditText extends AppCompatEditText {
    private String prevText = "";
    /**
     * Set from defaultText.getBytes().length but compared with character counts; e.g. a default of
     * two two-byte characters allows four characters.
     */
    private int MXSIZE;

    public PTREditText(Context context) {
        super(context);
    }

    public PTREditText(Context context, AttributeSet as) {
        super(context, as);
    }

    public PTREditText(Context context,String defaultText,int inputType) {
        super(context);
        __init(defaultText,inputType,16);
    }

    public PTREditText(Context context,String defaultText,int inputType,int txSz) {
        super(context);
        __init(defaultText,inputType,txSz);
    }

    private void __init(String defaultText,int inputType,int txSz) {
        // ColorStateList uses the first state set that matches, so focused wins over active;
        // colorsEditTxtEdit pairs with these sets by index.
        int states[][] =
                new int[][] {
                        new int[] { android.R.attr.state_focused },
                        new int[] { android.R.attr.state_active },
                        new int[] { -android.R.attr.state_enabled },
                        new int[] { android.R.attr.state_enabled }
                };

        this.MXSIZE = defaultText.getBytes().length;
        this.setInputType(inputType);
        this.setBackgroundResource(R.color.colorWhite);
        this.setTextColor(this.getResources().getColor(R.color.colorBlack));

        // The watcher is attached before setText(defaultText), so that call already stores the
        // default text as prevText.
        this.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                afterTxtChanged(s);
            }
        });

        this.setFonts(txSz);

        int colorsEditTxtEdit[] = new int[] {Color.WHITE,Color.BLUE,Color.RED,Color.WHITE};

        this.setBackgroundTintList(new ColorStateList(states,colorsEditTxtEdit));
        TextPaint paint = new TextPaint();
        this.setText(defaultText);
        // Reads the text size after setFonts, so the width below is measured at the DIP size
        // already applied.
        paint.setTextSize(this.getTextSize());

        Rect bounds = new Rect();
        paint.getTextBounds(defaultText, 0, defaultText.length(), bounds);

        this.setMinWidth((int) paint.measureText(defaultText));
    }

    protected void setFonts(int txSz) {
        this.setTextSize(TypedValue.COMPLEX_UNIT_DIP,txSz);
        this.setTextColor(Color.BLACK);
        this.setTypeface(null, Typeface.BOLD);
    }

    /**
     * Rolls back an edit that goes past MXSIZE by restoring the last accepted text and putting the
     * cursor at its end. E.g. with MXSIZE 4 and prevText "abcd", typing "e" gives 5 > 4, so "abcd"
     * is restored. The restoring setText re-enters here and takes the else branch.
     */
    private void afterTxtChanged(Editable s) {
        if (s.length() > MXSIZE) {
            // prevText is stored only when it is within the limit, so this holds once it has been
            // set.
            if (prevText.length() <= MXSIZE) {
                this.setText(prevText);
                Editable etext = this.getText();
                if (etext != null) {
                    Selection.setSelection(etext, etext.length());
                }
            }
        }   else{
            prevText = String.valueOf(this.getText());
        }
    }
}
