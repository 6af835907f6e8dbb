package by.brironor.binumbers.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A board cell: a TextView whose height equals its width.
 */
public class EqualTextView extends TextView {

    public EqualTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
