/*
 * Draws a circular progress ring and animates its progress toward a target. onDraw paints a full
 * ring in circleColor, the percentage in the middle, and a progress arc or a filled wedge from 6
 * o'clock chosen by style. startAnimation resets the step counter and calls advanceAnimation,
 * which sets a growing share of the target and posts this view as a Runnable every 30 ms until
 * step 33, telling listeners at start and end. setProgress clamps to max and schedules a redraw.
 */
package com.cyvotor.calculator.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.cyvotor.calculator.R;

import java.util.ArrayList;
import java.util.List;

/** 具有圆弧转动的圆形进度条 **/
public class RotateCircleView extends View implements Runnable {
	/**
	 * Runs from 1 to 33; progress at step n is targetProgress * n / 33.
	 */
	protected int animStep = 0;
	protected int progress;
	protected int targetProgress;

	public interface ProgressListener {
		void onAnimationStart();
		void onAnimationEnd();
	}

	protected List<ProgressListener> listeners = new ArrayList<>();
	/**
	 * animState 1000 means an animation is running; advanceAnimation does nothing in any other
	 * state, including the initial 1001.
	 */
	protected int max, delay = 10, animState = 1001;

	protected int circleColor;
	protected int progressColor;
	protected float roundWidth;
	protected float progressWidth;
	protected int textColor;
	protected float textSize;
	protected boolean showText;

	/**
	 * 0 draws an arc with the percentage, 1 a filled wedge; any other value only the ring.
	 */
	protected int style;
	protected int bound;
	protected int padding;
	protected int backgroundColor;
	protected int gap;
	protected Paint circlePaint = new Paint();
	protected Paint tickPaint = new Paint();

	public RotateCircleView(Context context) {
		this(context, null);
	}

	public RotateCircleView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RotateCircleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// 获取自定义属性和默认值
		TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.RotateCircleView);
		circleColor = mTypedArray.getColor(R.styleable.RotateCircleView_circleColor, Color.RED);
		progressColor = mTypedArray.getColor(R.styleable.RotateCircleView_progressColor, Color.GREEN);
		textColor = mTypedArray.getColor(R.styleable.RotateCircleView_circleTextColor, Color.GREEN);
		textSize = mTypedArray.getDimension(R.styleable.RotateCircleView_circleTextSize, 15);
		roundWidth = mTypedArray.getDimension(R.styleable.RotateCircleView_roundWidth, 5);
		progressWidth = mTypedArray.getDimension(R.styleable.RotateCircleView_progressWidth, 5);
		max = mTypedArray.getInteger(R.styleable.RotateCircleView_maxProgress, 100);
		showText = mTypedArray.getBoolean(R.styleable.RotateCircleView_showPercent, true);
		style = mTypedArray.getInt(R.styleable.RotateCircleView_circleStyle, 0);
		bound = mTypedArray.getInt(R.styleable.RotateCircleView_bound, 100);
		padding = mTypedArray.getInt(R.styleable.RotateCircleView_circlePadding, dpToPx(context, 10));
		backgroundColor = mTypedArray.getInt(R.styleable.RotateCircleView_circleBackgroundColor, 0xFFFFFF);
		gap = mTypedArray.getInt(R.styleable.RotateCircleView_gap, dpToPx(context, 2));
		mTypedArray.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The same value serves as the centre's x and y, so the ring sits in the top square of the
		// view, sized by its width.
		int centre = getWidth() / 2; // 获取圆心的x坐标
		// Leaves room inside the view for the wider of the two strokes.
		int radius = (int) (centre - Math.max(roundWidth, progressWidth)); // 圆环的半径

		circlePaint.setColor(circleColor);
		circlePaint.setStyle(Paint.Style.STROKE);
		circlePaint.setStrokeWidth(roundWidth);
		circlePaint.setAntiAlias(true);  //消除锯齿
		canvas.drawCircle(centre, centre, radius, circlePaint); //画一个圆


		circlePaint.setStrokeWidth(0);
		circlePaint.setColor(textColor);
		circlePaint.setTextSize(textSize);
		circlePaint.setTypeface(Typeface.DEFAULT_BOLD); //设置字体
		// E.g. 2 of 3 gives 66. With max 0 progress is clamped to 0, 0f / 0f is NaN and the cast
		// gives 0, so no text shows.
		int percent = (int)(((float)progress / (float)max) * 100);  //中间的进度百分比，先转换成float在进行除法运算，不然都为0
		float textWidth = circlePaint.measureText(percent + "%");   //测量字体宽度，我们需要根据字体的宽度设置在圆环中间
		if(showText && percent != 0 && style == 0){
			// The baseline is moved down half the text size so the digits sit roughly centred
			// vertically.
			canvas.drawText(percent + "%", centre - textWidth / 2, centre + textSize / 2, circlePaint); //画出进度百分比
		}

		circlePaint.setStrokeWidth(progressWidth); //设置圆环的宽度
		circlePaint.setColor(progressColor);  //设置进度的颜色
		// Same bounds as the ring, so the arc lies on it.
		RectF oval = new RectF(centre - radius, centre - radius, centre + radius, centre + radius);  //用于定义的圆弧的形状和大小的界限

		switch (style) {
			case 0:{
				circlePaint.setStyle(Paint.Style.STROKE);
				// Integer arithmetic: progress 1 of max 7 gives 360 / 7 = 51 degrees, drawn
				// clockwise from 6 o'clock; a max of 0 draws no arc.
				float angle = max == 0 ? 0 : progress * 360 / max;
				canvas.drawArc(oval, 90, angle, false, circlePaint);
				break;}
			case 1: 
				circlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
				if(progress!=0)
					canvas.drawArc(oval, 90, 360 * progress / max, true, circlePaint);  //根据进度画圆弧
				break;
			default:
				break;
		}

	}

	public void startAnimation(int targetProgress) {
		// A step still posted by an earlier animation is dropped, so only one chain runs.
		removeCallbacks(this);
		this.targetProgress = targetProgress;
		animState = 1000;
		animStep = 1;

		for (ProgressListener listener : listeners) {
			listener.onAnimationStart();
		}
		advanceAnimation();
	}

	private void advanceAnimation() {
		if(animState != 1000){
			return;
		}
		// Multiplied in long because of 33L; target 100 gives 3 at step 1, 48 at step 16 and
		// exactly 100 at step 33. setProgress clamps the value to max and throws for a negative
		// target.
		setProgress((int) (targetProgress * animStep / 33L));
		if (animStep < 33L) {
			// Posts this view, whose run method calls back here, so 33 steps take 32 delays of 30
			// ms, about a second.
			postDelayed(this, 30);
		} else {
			for (ProgressListener listener : listeners) {
				listener.onAnimationEnd();
			}
		}
		// Raised before the posted step runs, since postDelayed runs it later on the view's
		// thread.
		++animStep;
	}

	public synchronized int getMax() {
		return max;
	}

	/**
	 * Changing max neither reclamps the current progress nor redraws.
	 */
	public synchronized void setMax(int max) {
		if(max < 0) {
			throw new IllegalArgumentException("max not less than 0");
		}
		this.max = max;
	}

	public synchronized int getProgress() {
		return progress;
	}

	public synchronized void setProgress(int progress) {
		if(progress < 0){
			throw new IllegalArgumentException("progress can not less than 0");
		}
		if(progress > max){
			progress = max;
		}
		// After clamping this always holds, so every non-negative value is stored; postInvalidate
		// may be called from a thread other than the UI thread.
		if(progress <= max){
			this.progress = progress;
			postInvalidate();
		}
	}

	public int getCricleColor() {
		return circleColor;
	}

	/**
	 * This and the other color, text and width setters only store the value, which shows at the
	 * next redraw.
	 */
	public void setCricleColor(int cricleColor) {
		this.circleColor = cricleColor;
	}

	public int getCricleProgressColor() {
		return progressColor;
	}

	public void setCricleProgressColor(int cricleProgressColor) {
		this.progressColor = cricleProgressColor;
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public float getTextSize() {
		return textSize;
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

	public float getRoundWidth() {
		return roundWidth;
	}

	public void setRoundWidth(float roundWidth) {
		this.roundWidth = roundWidth;
	}

	// 下面都是工具函数。
	public static int dpToPx(Context context, float dp) {
		// Adding 0.5 before truncating rounds to nearest; 10 dp at density 2.75 gives 28 px.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	@Override
	public void run() {
		// Each posted callback moves the animation one step.
		advanceAnimation();
	}
}
