/*
 * Stand-in for androidx ConstraintLayout (an AAR, which can't be had here): a plain FrameLayout whose LayoutParams
 * carry the margins that the promotion screen's layout configuration sets, and the parent constraints that the
 * promotion screen sets, laid out as the matching gravity.
 */
package androidx.constraintlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class ConstraintLayout extends FrameLayout {

    public ConstraintLayout(Context context) {
        super(context);
    }

    public ConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getLayoutParams() instanceof LayoutParams) {
                LayoutParams params = (LayoutParams) child.getLayoutParams();
                params.gravity = (params.startToStart == LayoutParams.PARENT_ID ? Gravity.START : params.endToEnd == LayoutParams.PARENT_ID ? Gravity.END : 0)
                        | (params.topToTop == LayoutParams.PARENT_ID && params.bottomToBottom == LayoutParams.PARENT_ID ? Gravity.CENTER_VERTICAL : 0);
            }
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    public static class LayoutParams extends FrameLayout.LayoutParams {
        public static final int PARENT_ID = 0;
        public static final int UNSET = -1;
        public int startToStart = UNSET;
        public int endToEnd = UNSET;
        public int topToTop = UNSET;
        public int bottomToBottom = UNSET;

        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
