/*
 * Draws two filled sine waves by stroking vertical lines from the bottom edge up to each curve
 * every 5 pixels. Both paints use the same translucent white, so where the waves overlap the fill
 * looks denser. moveX shifts the phase of both waves; setMoveX only stores it, and nothing here
 * requests a redraw, so a new value shows on the next draw.
 */
package com.solvimex.bedding.smartbedwifi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public final class WaveView extends View {

    private int backWaveColor = 0x26FFFFFF;
    private int frontWaveColor = 0x26FFFFFF;
    private Paint frontPaint;
    private Paint backPaint;

    private int backgroundColor ;
    private float start = 0.4f;
    // 后波需要的字段
    private float backWaveStartHeight = 0.5f;
    // 前波需要的字段
    private float frontWaveStartHeight = -1f;

    private int backWaveCount = 2;
    private int frontWaveCount = 1;
    private float speed ;

    private float waveHeight = 0.2f;

    private boolean isMove;
    private float moveX = 0;

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }



    private void initView() {
        frontPaint = new Paint();
        frontPaint.setColor(frontWaveColor);
        frontPaint.setStyle(Paint.Style.FILL);
        frontPaint.setStrokeWidth(5);

        backPaint = new Paint();
        backPaint.setColor(backWaveColor);
        backPaint.setStyle(Paint.Style.FILL);
        backPaint.setStrokeWidth(5);

    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        {
            canvas.drawLine(0, height, 0, (start + waveHeight * 0.5f) * height, frontPaint);
            canvas.drawLine(0, height,0, 0, backPaint);
        }
        for (int i = 0; i < width; i += 5) {
            // Each wave has amplitude waveHeight * height around a baseline at (1 - start -
            // waveHeight) * height; with the defaults and height 100 the baseline is 40 and y
            // swings between 20 and 60. backWaveCount 2 gives one full period across the width,
            // frontWaveCount 1 half a period, and each unit of moveX advances the phase by pi/2.
            double backY = Math.sin((float) (backWaveCount * i * Math.PI / width + moveX * Math.PI * 0.5 - backWaveStartHeight * Math.PI)) * waveHeight * height + (1 - start - waveHeight) * height;
            double frontY = Math.sin(frontWaveCount * i * Math.PI / width - frontWaveStartHeight * Math.PI + moveX * Math.PI * 0.5) * waveHeight * height + (1 - start - waveHeight) * height;

            canvas.drawLine(i, height, i, (float) backY,frontPaint);
            canvas.drawLine(i, height, i, (float) frontY, backPaint);
        }
    }

    public void setMoveX(float x) {
        this.moveX = x;
    }
}
