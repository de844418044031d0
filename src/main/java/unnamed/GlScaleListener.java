/*
 * Turns pinch gestures into incremental zoom on an lxGlView around the pinch focus, refreshing
 * after each step.
 */
package unnamed;

import android.view.ScaleGestureDetector;

import com.lxGlView.lxGlView;

public class GlScaleListener implements ScaleGestureDetector.OnScaleGestureListener {
    final lxGlView view;

    Vec2F focus;
    float startSpan;

    private GlScaleListener(lxGlView view) {
        this.view = view;
        startSpan = 0;
        focus = new Vec2F();
    }

    public GlScaleListener(lxGlView view, FormatSwitchMap tag) {
        this(view);
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // 去取新视图的宽高中点
        startSpan = detector.getCurrentSpan();
        Vec2F half = lxGlView.getViewSize(view).half();
        // Focus is measured from the view center with y pointing up: a 1080×1920 view pinched at
        // (540, 400) gives (0, 560).
        focus.set(detector.getFocusX() - half.x, half.y - detector.getFocusY());
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float currentSpan = detector.getCurrentSpan();
        float scaleChange = currentSpan - startSpan;
        // Only the span change since the last call is applied, divided by 200: going from 300 to
        // 340 px scales by 0.2.
        view.scale(scaleChange / 200, focus);
        startSpan = currentSpan;
        view.refresh();
        return false;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {

    }
}
