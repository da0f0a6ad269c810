package com.mivafen.app.adapters;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * Comment box that offers suggestions for the word being typed (an @name or #tag), not for the
 * whole text. Picking a suggestion leaves the text alone: the item-click listener writes it in.
 */
public class CustomAutoCompleteTextView extends AutoCompleteTextView {

    public CustomAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The word after the last space or newline, or the whole text when it has neither, since
     * lastIndexOf gives -1 and the substring starts at 0.
     */
    private String lastWord(CharSequence text) {
        String s = text.toString();
        return s.substring(Math.max(s.lastIndexOf(' '), s.lastIndexOf('\n')) + 1);
    }

    @Override
    public boolean enoughToFilter() {
        // The threshold applies to the current word's length, not to the whole text.
        return lastWord(getText()).length() >= getThreshold();
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        super.performFiltering(lastWord(text), keyCode);
    }

    @Override
    protected void replaceText(CharSequence text) {
    }
}
