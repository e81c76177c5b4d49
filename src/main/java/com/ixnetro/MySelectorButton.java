/*
 * Button sized to wrap its content, whose label is its own id.
 */
package com.ixnetro;

import android.content.Context;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.AppCompatButton;

import java.util.Locale;

public class MySelectorButton extends AppCompatButton {
    public MySelectorButton(Context context) {
        super(context); // non serve una stringa perché set id scrive numero al centro
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(layoutParams);
    }

    @Override
    public void setId(int id) {
        super.setId(id);
        // The id becomes the label, padded to two characters: id 7 shows " 7".
        this.setText(String.format(Locale.getDefault(), "%2d", id));
    }
}
