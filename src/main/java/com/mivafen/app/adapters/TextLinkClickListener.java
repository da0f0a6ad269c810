package com.mivafen.app.adapters;

import android.view.View;

/**
 * Callback for clicks on linked text inside a TextView.
 */
public interface TextLinkClickListener {

    // Notifies about TextView click events.
    public void onTextLinkClick(View textView, String clickedString);
}
