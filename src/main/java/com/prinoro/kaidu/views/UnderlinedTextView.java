/*
 * TextView that always draws its text underlined, both by setting the paint's underline flag and
 * by wrapping every text it is given in a full-length UnderlineSpan.
 */
package com.prinoro.kaidu.views;

import android.content.Context;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

public class UnderlinedTextView extends AppCompatTextView {

    public UnderlinedTextView(Context context) {
        super(context);

        init();
    }

    public UnderlinedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public UnderlinedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // Null is shown as empty text, and the span covers the whole text even when it is empty.
        SpannableString content = new SpannableString(text == null ? "" : text);
        content.setSpan(new UnderlineSpan(), 0,
                content.length(), 0);

        super.setText(content, type);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Passes the current text back through setText after each layout so that it is wrapped in
        // the span again.
        setText(getText());
    }

    private void init() {
        setPaintFlags(getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

    }
}
