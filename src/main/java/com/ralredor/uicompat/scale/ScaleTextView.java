/*
 * A TextView with no added behaviour; its one constructor passes all three arguments to the
 * superclass.
 */
package com.ralredor.uicompat.scale;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class ScaleTextView extends TextView {

    public ScaleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
