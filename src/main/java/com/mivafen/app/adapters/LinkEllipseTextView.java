package com.mivafen.app.adapters;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * TextView whose @name and #tag words become links; a click reports the word, prefix included,
 * to the listener set at that time. Links react once the owner gives it a LinkMovementMethod.
 */
public class LinkEllipseTextView extends TextView {

    private static final Pattern LINK = Pattern.compile("[@#][a-zA-Z0-9_-]+");
    private TextLinkClickListener listener;

    public interface TextLinkClickListener extends com.mivafen.app.adapters.TextLinkClickListener {
    }

    public LinkEllipseTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTextLinkClickListener(TextLinkClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // A null text becomes empty text.
        SpannableString spannable = new SpannableString(text == null ? "" : text);
        Matcher m = LINK.matcher(spannable);
        while (m.find()) {
            // Each span keeps its own word, prefix included.
            final String word = m.group();
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    listener.onTextLinkClick(widget, word);
                }
            }, m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // The text is always stored as SPANNABLE, whatever type the caller passed.
        super.setText(spannable, BufferType.SPANNABLE);
    }
}
