/*
 * Turns pinch gestures into incremental zoom on an lgXxhView around the pinch focus, refreshing
 * after each step.
 */
package unnamed;

import android.view.ScaleGestureDetector;

import com.lxGlView.lgXxhView;

public class LgXxhScaleListener implements ScaleGestureDetector.OnScaleGestureListener {
    final lgXxhView view;

    FloatPoint offset;
    float lastSpan;

    private LgXxhScaleListener(lgXxhView view){
        this.view = view;
        lastSpan = 0;
        offset = new FloatPoint();
    }

    public LgXxhScaleListener(lgXxhView view, Object tag){
        this(view);
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // 去取新视图的宽高中点
        lastSpan = detector.getCurrentSpan();
        FloatPoint half = lgXxhView.getViewSize(view).half();
        // Focus is measured from the view center with y pointing up: a 1080×1920 view pinched at
        // (540, 400) gives (0, 560).
        offset.set( detector.getFocusX() - half.x, half.y - detector.getFocusY() );
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float currentSpan = detector.getCurrentSpan();
        float scaleChange = currentSpan - lastSpan;
        // Each call applies only the span change since the previous call, over 200, so spans of
        // 300 then 340 scale by 0.2.
        view.scale(scaleChange / 200, offset);
        lastSpan = currentSpan;
        view.refresh();
        return false;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {

    }
}
