/*
 * Error overlay whose constructors chain, with null attributes and a zero style, down to the
 * three-argument one, which inflates the layout and looks up the message view.
 */
package com.ralredor.hoteltv.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.ralredor.hoteltv.R;
import com.ralredor.uicompat.scale.ScaleFrameLayout;

/**
 * Overlay inflated from layout_stream_invalid. messageView is exposed so callers can set the error
 * text themselves.
 */
public class StreamInvalidView extends ScaleFrameLayout {
    public final TextView messageView;

    public StreamInvalidView(Context context) {
        this(context, null);
    }

    public StreamInvalidView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StreamInvalidView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.layout_stream_invalid, this, true);
        // The lookup works because inflate attached the layout's children to this view just above.
        // It yields null if the layout has no such id.
        this.messageView = this.findViewById(R.id.play_error_msg_txt);
    }
}
