package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.lxGlView.lgXxhView;
import com.renberio.camtechfpv.ImagePagerVideo;

/**
 * A tap on the video shows or hides the bars. The video view still gets every touch, for its zoom
 * and drag; a drag is no tap.
 */
public class VideoTouchListener implements View.OnTouchListener {
    final ImagePagerVideo video;
    private float downX, downY;
    private boolean moved;

    public VideoTouchListener(ImagePagerVideo video) {
        this.video = video;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                moved = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                moved = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - downX) + Math.abs(event.getY() - downY) > 20) moved = true;
                break;
            case MotionEvent.ACTION_UP:
                if (!moved) ImagePagerVideo.accessToggleControlVisibility(this.video);
                break;
        }
        return !(v instanceof lgXxhView);
    }
}
