/*
 * Custom view that draws a circular progress ring: a full background circle, then an arc that
 * starts at twelve o'clock and grows with the percentage. Colours, the width divisor and the
 * gradient mode come from XML attributes in the two-argument constructor, or from the setters.
 * onSizeChanged rebuilds the gradient and drops the cached bounding rectangle, and onDraw
 * recreates that rectangle when it next needs it, so size-dependent state follows the view's size.
 */
package com.sydarex.trusteeshiplib;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressBarView extends View {

    /** 最大进度   **/
    public static final int MAX = 100;

    /** 圆弧宽度占半径的8分之一 **/
    public static final int WIDTH_RADIUS_RATIO = 8;

    private Paint mPaint;
    /** 该view已经完成百分比    **/
    private float mProgress;

    // 背景颜色
    private int bgColor;
    // 圆弧颜色
    private int progressColor;
    // 外接矩形
    private RectF rectF;
    // 圆宽度占半径的多少分之一
    private int radius;

    /**
     * When true, the arc is painted with gradient, a vertical LinearGradient from startColor at
     * the top to endColor at the bottom. When false, it is painted with progressColor.
     */
    private boolean isGradient;
    private int startColor;
    private int endColor;
    private LinearGradient gradient;

    public CircleProgressBarView(Context context) {
        super(context);
        init();
    }

    public CircleProgressBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressBarView);
        bgColor = ta.getColor(R.styleable.CircleProgressBarView_progressCircleBgColor, getResources().getColor(R.color.shadow_color));
        progressColor = ta.getColor(R.styleable.CircleProgressBarView_progressCircleProgressColor, getResources().getColor(R.color.white));
        // radius is a divisor, not a length. It must not be zero, because onDraw divides half the
        // width by it.
        radius = ta.getInt(R.styleable.CircleProgressBarView_progressCircleRadius, WIDTH_RADIUS_RATIO);

        isGradient = ta.getBoolean(R.styleable.CircleProgressBarView_progressCircleIsGradient, false);

        startColor = ta.getColor(R.styleable.CircleProgressBarView_progressCircleStartColor, getResources().getColor(R.color.white));
        endColor = ta.getColor(R.styleable.CircleProgressBarView_progressCircleEndColor, getResources().getColor(R.color.white));

        ta.recycle();
        init();
    }

    public CircleProgressBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        //自定义绘图区域，这里简单设置为渐变
        gradient = new LinearGradient(getWidth(), 0, getWidth(), getHeight(), startColor, endColor, Shader.TileMode.MIRROR);
        // The rectangle depends on the width, so it is cleared here and rebuilt at the next draw.
        rectF = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Only the width is used, so the ring assumes a square view. A taller view leaves empty
        // space below the ring; a wider one has the ring cut off at the bottom.
        final int halfWidth = getWidth() / 2;

        // 设定圆弧属性
        int strokeWidth = halfWidth / radius;

        // 先画背景 圆
        mPaint.setShader(null);
        // The shader is cleared before drawing the background, so a gradient left on the paint by
        // the previous arc does not tint the background circle.
        mPaint.setStrokeWidth(strokeWidth );
        mPaint.setColor(bgColor);
        // getWidth() / 2减去画笔宽度的一半，就是半径
        canvas.drawCircle(halfWidth, halfWidth, halfWidth - strokeWidth / 2, mPaint);

        // 再画圆弧
        // 在360度的圆中，mProgress/MAX的比的值，就是该圆弧占圆的比例。100/100
        float sweepAngle = mProgress * 3.6f;

        // 绘制时，用getWidth()/2 - strokeWidth/2作为半径
        // 外接矩形就是画圆时，圆的外切正方形
        if (rectF == null) {
            // Insetting by half the stroke keeps the whole stroke inside the view. For example,
            // with width 200 and stroke 12 the rectangle spans 6 to 194.
            rectF = new RectF(strokeWidth / 2, strokeWidth / 2, halfWidth * 2 - strokeWidth / 2, halfWidth * 2 - strokeWidth / 2);
        }
        if (isGradient) {
            mPaint.setShader(gradient);
        } else {
            mPaint.setColor(progressColor);
        }
        // -90 degrees puts the start at the top, and the arc sweeps clockwise. mProgress is
        // measured against MAX = 100, so 25 sweeps 25 × 3.6 = 90 degrees, and any value of 100 or
        // more draws a full ring.
        canvas.drawArc(rectF, -90, sweepAngle, false, mPaint);
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        // 防锯齿
        mPaint.setAntiAlias(true);
    }
    // 向外部提供一个方法，用于设定百分比
    public void setPercentage(float value) {
        // Redraws only when the value actually changes, so repeating the same value costs nothing.
        if(mProgress!=value) {
            this.mProgress = value;
            invalidate();
        }
    }

    // 设置半径比值
    public void setRadius(int value) {
        // Clearing rectF makes onDraw rebuild it with the new stroke width. No invalidate is
        // called here or in the colour setters, so the change shows at the next redraw.
        radius = value;
        rectF = null;
    }

    // 设置背景颜色
    public void setBgColor(int color) {
        bgColor = color;
    }

    // 设置前景颜色
    public void setProgressColor(int color) {
        progressColor = color;
    }

    public void setStartColor(int startColor) {
        this.startColor = startColor;
        // The gradient is rebuilt from the current size. Before layout the size is 0, but
        // onSizeChanged rebuilds the gradient once the view has a size.
        gradient = new LinearGradient(getWidth(), 0, getWidth(), getHeight(), startColor, endColor, Shader.TileMode.MIRROR);
    }

    public void setEndColor(int endColor) {
        this.endColor = endColor;
        gradient = new LinearGradient(getWidth(), 0, getWidth(), getHeight(), startColor, endColor, Shader.TileMode.MIRROR);
    }

    public void setGradient(boolean gradient) {
        isGradient = gradient;
    }
}
