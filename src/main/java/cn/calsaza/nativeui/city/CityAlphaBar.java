/*
 * Draws index letters down a strip and reports the one under the finger. updateBar replaces the
 * letters and redraws. onDraw and onTouchEvent both divide the height evenly by the letter count,
 * so a touch maps to the letter drawn there.
 */
package cn.calsaza.nativeui.city;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.calsaza.function.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/** 城市首字母索引栏: the letters top to bottom, each in an equal share of the height. */
public class CityAlphaBar extends View {

    public interface OnCityAlphaBarTouchListener {
        void onCityAlphaBarTouch(int position, String alpha);
    }

    private final List<String> mAlphabet = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnCityAlphaBarTouchListener mListener;

    public CityAlphaBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(DensityUtil.dip2px(context, 12f));
    }

    public void setCityAlphaBarTouchListener(OnCityAlphaBarTouchListener listener) {
        mListener = listener;
    }

    public void updateBar(List<String> alphabet) {
        mAlphabet.clear();
        mAlphabet.addAll(alphabet);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellHeight = (float) getHeight() / mAlphabet.size();
        // ascent is negative and descent positive, so their mean is the glyph centre's offset from
        // the baseline; subtracting it centres each letter in its cell.
        float baseline = cellHeight / 2 - (mPaint.ascent() + mPaint.descent()) / 2;
        for (int i = 0; i < mAlphabet.size(); i++) {
            canvas.drawText(mAlphabet.get(i), getWidth() / 2f, cellHeight * i + baseline, mPaint);
        }
    }

    // A touch or move calls the listener with the letter under the finger.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) && !mAlphabet.isEmpty()) {
            // For example, 10 letters on a 200 px bar: y = 30 gives 1.5, so index 1. The clamp
            // maps touches above or below the bar to the end letters.
            int index = (int) (event.getY() * mAlphabet.size() / getHeight());
            index = Math.max(0, Math.min(mAlphabet.size() - 1, index));
            mListener.onCityAlphaBarTouch(index, mAlphabet.get(index));
        }
        // Consuming every event keeps the MOVE events that follow a DOWN coming to this view.
        return true;
    }
}
