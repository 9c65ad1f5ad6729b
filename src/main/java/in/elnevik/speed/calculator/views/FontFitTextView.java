package in.elnevik.speed.calculator.views;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/**
 * Implementation of TextView that reduces the textSize down to fit within the view.
 */
public class FontFitTextView extends TextView {

    private Paint paint;
    private float originalTextSize;

    public FontFitTextView(Context context) {
        super(context);
        initPaint();
    }

    public FontFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    /**
     * Initialize the paint with the container's paint
     */
    private void initPaint() {
        paint = new Paint();
        paint.set(this.getPaint());
        // Captured once at construction and used as the upper bound for every fit. Shrinking never
        // changes it, so text can grow back when it fits again.
        originalTextSize = getTextSize();
    }

    /**
     * Use paint and adjust the text size to fit within the container's width
     *
     * @param text
     * @param width
     */
    private void fitTextToWidth(String text, int width) {
        if (width <= 0)
            return;

        // View's actual available space.
        final int availableWidth = width - this.getPaddingLeft() - this.getPaddingRight();
        if (text.isEmpty() || availableWidth <= 2) {
            return;
        }

        // Copies the current view paint so typeface changes are measured, then tests at the
        // original size.
        paint.set(this.getPaint());
        paint.setTextSize(originalTextSize);

        // Check if we really need to adjust the text size
        if (paint.measureText(text) <= availableWidth) {
            // Restore the original text size
            setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
            return;
        }

        // Binary search between 2 px and the original size, stopping once the gap is 0.5 px or
        // less. For example, 40 px takes 7 steps, since 38/0.5 = 76 and log2(76) is about 6.25.
        float lowerTextSize = 2;
        float higherTextSize = originalTextSize;

        // Algorithm: binary search for the text size
        while (higherTextSize - lowerTextSize > 0.5f) {
            float currentTextSize = (higherTextSize + lowerTextSize) / 2;
            paint.setTextSize(currentTextSize);

            if (paint.measureText(text) >= availableWidth)
                higherTextSize = currentTextSize;
            else
                lowerTextSize = currentTextSize;
        }
        
        // lowerTextSize is the starting 2 px or a size measured narrower than the available width.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, lowerTextSize);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = getMeasuredHeight();

        // Uses the spec size whatever the mode and keeps the superclass height.
        fitTextToWidth(this.getText().toString(), width);
        setMeasuredDimension(width, height);
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Refits only when a dimension actually changes.
        if (w != oldw || h != oldh) {
            fitTextToWidth(this.getText().toString(), w);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, final int start, final int before, final int after) {
        // Before the first layout getWidth() is 0, so fitting returns early until onMeasure runs.
        fitTextToWidth(text.toString(), getWidth());
    }
}
