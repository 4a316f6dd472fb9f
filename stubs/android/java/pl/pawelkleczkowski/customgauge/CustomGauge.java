// Stand-in for pl.pawelkleczkowski.customgauge.CustomGauge (CustomGauge, which no registry serves):
// a view drawing an arc track and, over it, the part of the arc up to the current value.
// Layout attributes (res-auto, declared by the app's resources): startAngel, sweepAngel,
// startValue, endValue (integers), strokeWidth (dimension), strokeColor, pointStartColor (colors),
// strokeCap ("BUTT" or "ROUND").
package pl.pawelkleczkowski.customgauge;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.Arrays;

public class CustomGauge extends View {

    private static final String[] ATTRS = {"startAngel", "sweepAngel", "startValue", "endValue",
            "strokeWidth", "strokeColor", "pointStartColor", "strokeCap"};

    private int startAngle = 0;
    private int sweepAngle = 360;
    private int startValue = 0;
    private int endValue = 1000;
    private float strokeWidth;
    private int strokeColor = Color.LTGRAY;
    private int pointColor = Color.BLUE;
    private Paint.Cap strokeCap = Paint.Cap.BUTT;

    private int value;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public CustomGauge(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokeWidth = 10 * getResources().getDisplayMetrics().density;
        if (attrs != null) {
            readAttributes(context, attrs);
        }
        value = startValue;
        paint.setStyle(Paint.Style.STROKE);
    }

    /**
     * The attributes live in the app's resources, so their ids are looked up by name; the id
     * array handed to obtainStyledAttributes must be in ascending order.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        long[] idAndIndex = new long[ATTRS.length];
        int count = 0;
        for (int i = 0; i < ATTRS.length; i++) {
            int id = context.getResources().getIdentifier(ATTRS[i], "attr", context.getPackageName());
            if (id != 0) {
                idAndIndex[count++] = ((long) id << 8) | i;
            }
        }
        Arrays.sort(idAndIndex, 0, count);
        int[] ids = new int[count];
        for (int i = 0; i < count; i++) {
            ids[i] = (int) (idAndIndex[i] >> 8);
        }
        TypedArray a = context.obtainStyledAttributes(attrs, ids);
        for (int i = 0; i < count; i++) {
            if (!a.hasValue(i)) {
                continue;
            }
            switch (ATTRS[(int) (idAndIndex[i] & 0xff)]) {
                case "startAngel": startAngle = a.getInt(i, startAngle); break;
                case "sweepAngel": sweepAngle = a.getInt(i, sweepAngle); break;
                case "startValue": startValue = a.getInt(i, startValue); break;
                case "endValue": endValue = a.getInt(i, endValue); break;
                case "strokeWidth": strokeWidth = a.getDimension(i, strokeWidth); break;
                case "strokeColor": strokeColor = a.getColor(i, strokeColor); break;
                case "pointStartColor": pointColor = a.getColor(i, pointColor); break;
                case "strokeCap": strokeCap = "ROUND".equals(a.getString(i)) ? Paint.Cap.ROUND : Paint.Cap.BUTT; break;
            }
        }
        a.recycle();
    }

    public void setValue(int value) {
        this.value = value;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = strokeWidth / 2;
        rect.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(strokeCap);

        paint.setColor(strokeColor);
        canvas.drawArc(rect, startAngle, sweepAngle, false, paint);

        float fraction = (float) (value - startValue) / (endValue - startValue);
        fraction = Math.max(0f, Math.min(1f, fraction));
        // The filled part always runs from startAngle up to the value in the single colour
        // pointStartColor, whereas the library can shade it with a gradient towards pointEndColor
        // and, with pointSize set, draw only a short segment at the value; neither of those
        // attributes is read here.
        if (fraction > 0) {
            paint.setColor(pointColor);
            canvas.drawArc(rect, startAngle, sweepAngle * fraction, false, paint);
        }
    }
}
