/*
 * Stand-in for the WaveLoadingView library (served by no registry here): a View that fills its height
 * from the bottom up to the progress level in the wave colour, as one flat wave, with the centre title
 * in the middle and the bottom title under it.
 */
package me.itangqi.waveloadingview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class WaveLoadingView extends View {
    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progressValue;
    private String centerTitle = "";
    private String bottomTitle = "";

    public WaveLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        wavePaint.setColor(Color.GRAY);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(18 * getResources().getDisplayMetrics().density);
    }

    public void setProgressValue(int progressValue) {
        this.progressValue = Math.max(0, Math.min(100, progressValue));
        invalidate();
    }

    public int getProgressValue() {
        return progressValue;
    }

    public void setWaveColor(int color) {
        wavePaint.setColor(color);
        invalidate();
    }

    public int getWaveColor() {
        return wavePaint.getColor();
    }

    public void setCenterTitle(String centerTitle) {
        this.centerTitle = centerTitle;
        invalidate();
    }

    public String getCenterTitle() {
        return centerTitle;
    }

    public void setBottomTitle(String bottomTitle) {
        this.bottomTitle = bottomTitle;
        invalidate();
    }

    public String getBottomTitle() {
        return bottomTitle;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        canvas.drawRect(0, height - height * progressValue / 100f, width, height, wavePaint);
        canvas.drawText(centerTitle, width / 2f, height / 2f, textPaint);
        canvas.drawText(bottomTitle, width / 2f, height / 2f + 2 * textPaint.getTextSize(), textPaint);
    }
}
