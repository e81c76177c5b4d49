/*
 * Sends a piece of text to WhatsApp through a plain-text share intent aimed at the app's package,
 * using one lazily created shared instance.
 */
package com.ixnetro;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/**
 * Hands a text to WhatsApp (package com.whatsapp, the one MainActivity checks for) with a plain-text
 * send intent.
 */
class WhatsappInterface {
    private static WhatsappInterface singleInstance = null;

    private WhatsappInterface() {
    }

    public static synchronized WhatsappInterface getInstance() {
        if (singleInstance == null)
            singleInstance = new WhatsappInterface();
        return singleInstance;
    }

    /**
     * The CharSequence is turned into a String before it goes into the extra. If no activity in
     * that package takes the intent, the user sees a short toast instead of an exception.
     */
    public void send(Context context, CharSequence text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage("com.whatsapp");
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "WhatsApp NOT Installed", Toast.LENGTH_SHORT).show();
        }
    }
}
