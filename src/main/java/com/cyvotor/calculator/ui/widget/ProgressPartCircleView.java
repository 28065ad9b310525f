/*
 * Draws a gauge: a ring track left open at the bottom by sweepAngle degrees, a progress arc along
 * it in proportion to progress over max, white tick marks on the track, and a pointer bitmap
 * turned to the end of the progress arc. Progress, max, colors, stroke width and the animation all
 * come from RotateCircleView, whose onDraw is replaced here without calling it. Ring geometry is
 * worked out on a draw and kept in fields that later draws reuse.
 */
package com.cyvotor.calculator.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.cyvotor.calculator.R;

/** 具有圆弧转动的圆形进度条 **/
public class ProgressPartCircleView extends RotateCircleView {
    /**
     * Width in degrees of the opening at the bottom of the ring, centred on 6 o'clock; 120 by
     * default.
     */
    protected float sweepAngle = 120;
    protected int highColor = 0;
    protected int normalColor = 0;
    Matrix rotateMatrix;
    Bitmap pointerBitmap;

    public ProgressPartCircleView(Context context) {
        this(context, null);
    }

    public ProgressPartCircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressPartCircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // 获取自定义属性和默认值
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.ProgressPartCircleView);
        sweepAngle = mTypedArray.getFloat(R.styleable.ProgressPartCircleView_sweepAngle, 120);
        highColor = mTypedArray.getColor(R.styleable.ProgressPartCircleView_highColor, Color.RED);
        // Keeps the progressColor that the superclass constructor read; here it and highColor are
        // only exposed through getters.
        normalColor = progressColor;
        mTypedArray.recycle();

        rotateMatrix = new Matrix();
        pointerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pointer);
    }

    public int getHighColor() {
        return highColor;
    }

    public int getNormalColor() {
        return normalColor;
    }

    float viewHeight = 0;
    float viewWidth = 0;
    RectF arcRect = null;
    float radius = 0;
    float centerX = 0;
    float centerY = 0;

    float offset = -1;

    @Override
    protected void onDraw(Canvas canvas) {
        // Geometry is cached; it is recomputed on every draw while the cached height is below 10,
        // so a view that has no size yet tries again on its next draw.
        if (viewHeight < 10) {
            viewHeight = getHeight();
            viewWidth = getWidth();
            radius = viewWidth / 2 - roundWidth / 2;

            if(viewHeight < viewWidth) {
                // 高度不足时，按圆弧缺口角度缩小半径
                double tmp = viewHeight / (1 + Math.cos(sweepAngle / 360.0 * 3.1415926)) - roundWidth / 2;
                // From the ring's top to the chord across the opening is radius times (1 +
                // cos(sweepAngle / 2)); e.g. height 300, sweepAngle 120, roundWidth 10 gives 300 /
                // 1.5 - 5 = 195, used only if smaller than the width-based radius.
                if(tmp < radius){
                    radius = (float)tmp;
                }
            }

            centerX = viewWidth / 2;
            // Putting the centre one radius plus half a stroke down makes the top of the stroke
            // touch the view's top edge.
            centerY = radius + roundWidth / 2;

            arcRect = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        }

        // 画外圆
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(roundWidth);
        circlePaint.setAntiAlias(true);

        final float angle =  (float)progress / (float)max;
        // Angles run clockwise from 3 o'clock, so with sweepAngle 120 the track starts at 150
        // degrees, the left edge of the opening, and runs 240 degrees over the top to 30 degrees.
        final float startAngle = 90 + sweepAngle / 2;
        // E.g. progress 50 of max 100 with sweepAngle 120 gives a 120-degree progress arc.
        final float swipeAngle = angle * (360 - sweepAngle);

        circlePaint.setColor(circleColor);
        canvas.drawArc(arcRect, startAngle, 360 - sweepAngle, false, circlePaint);
        circlePaint.setColor(progressColor);
        canvas.drawArc(arcRect, startAngle,  swipeAngle, false, circlePaint);

        tickPaint.setColor(Color.WHITE);
        tickPaint.setAntiAlias(true);
        tickPaint.setStyle(Paint.Style.STROKE);
        tickPaint.setStrokeWidth(2);
        // 画刻度1个，及移动。
        for (int i = 0; i < 360 / 5; ++i) {
            // Ticks run along the track only, leaving out the gap of sweepAngle around the bottom.
            if(i * 5 <= 180 - sweepAngle / 2 || i * 5 >= 180 + sweepAngle / 2) {
                // Each tick is a 15-pixel segment 20 to 35 pixels inside the ring's top point; the
                // canvas rotation carries it around.
                canvas.drawLine(centerX, centerY - radius + 20, centerX, centerY - radius + 35, tickPaint);
            }
            // The canvas is rotated without save and restore; 72 turns of 5 degrees add up to a
            // full circle, leaving it as it was for the pointer.
            canvas.rotate(5f, centerX, centerY);
        }

        // 画中间旋转图片
        canvas.save();
        // Places the bitmap's right-edge midpoint on the ring centre, the same point the matrix
        // rotates about.
        canvas.translate(centerX - pointerBitmap.getWidth(), centerY - pointerBitmap.getHeight() / 2f);
        // The bitmap extends left of its pivot, toward 180 degrees; rotating by 180 + startAngle +
        // swipeAngle turns it to startAngle + swipeAngle, the end of the progress arc.
        rotateMatrix.setRotate(180 + startAngle + swipeAngle, pointerBitmap.getWidth(), pointerBitmap.getHeight() / 2f);
        canvas.drawBitmap(pointerBitmap, rotateMatrix, null);
        canvas.restore();
    }
}
