/*
 * Turns touches into a pair of X and Y values, like a two-axis joystick built on a FrameLayout.
 * The constructors inflate the child views. setLayoutParams then sizes the thumb, the track, the
 * point and the labels from an explicit pixel size and knobScale, so the geometry fields hold only
 * their default sizes until it runs with real numbers. onTouchEvent decides on ACTION_DOWN whether
 * a touch is accepted and feeds accepted positions to updateThumb. updateThumb clamps the touch
 * vector to an ellipse, converts it to currentX and currentY, snaps those to the dead zone, then
 * moves and rotates the images and rewrites the labels. On release the thumb returns to its
 * resting spot and refresh recentres the axes whose keepCenter flag is set; the listener gets
 * DOWN, MOVE, UP and, from setPosition, SET.
 */
package com.aldeza.fldpublic.myview;

import android.content.Context;
import android.graphics.RectF;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldeza.fldpublic.R;

import java.util.Locale;

import unnamed.Dimension;
import unnamed.HraeSliderListener;
import unnamed.TouchAction;

public class lxHraeSlider extends FrameLayout {
    private final String logTag = "lgHraeSlider";

    public HraeSliderListener listener = null;
    public boolean debugDots = true;
    public boolean keepCenterX = true;
    public boolean keepCenterY = true;
    public boolean touchEnabled = true;
    public boolean deferUpdate = false;
    public boolean showValues = true;
    public boolean upTouchHidden = true;
    public String  xLabel = "RUDD";
    public String yLabel = "LEVE";
    public float xMax = 100;
    public float xMin = 0;
    public float yMax = 100;
    public float yMin = 0;
    public float spareOffset = 0;
    public float knobScale = 0.5f; //knobSize = min(wi, hi)*knobScale (0~1)
    //slvgap = knobSize*slvRatio
    public float slvRatio = 0;

    /**
     * Only stores the scale; thumb, track and point sizes are recomputed from it at the next
     * setLayoutParams call.
     */
    public void setSlvSel(float selected_KnobScale){
        this.knobScale = selected_KnobScale;
    }

    /**
     * While true, a touch down anywhere outside the margin band moves the thumb under the finger;
     * while false, only touches inside the visible track are accepted.
     */
    private boolean hidden = true;
    /**
     * Same gap as slvgap in setLayoutParams, because the thumb is square (width equals height).
     */
    private float getSlvPa(){
        return thumbSize.width*slvRatio;
    }

    /**
     * Evaluated once with the default 0..100 range, giving 50; later range changes don't move it
     * until setLayoutParams, refresh or an update clamps it.
     */
    private float currentX = ((xMax-xMin)/2 + xMin);
    private float currentY = ((yMax-yMin)/2 + yMin);

    /**
     * All edges start disabled, so clampTouch leaves touches untouched until setEnMg enables some.
     */
    private final EnableMask enabledEdges = new EnableMask(false, false, false, false);
    /**
     * Distances in pixels from each view edge; consulted only while hidden is true.
     */
    private final RectF margin = new RectF(0, 0, 0, 0);
    /**
     * Measured in thumb widths on both axes; the height is also multiplied by thumbSize.width
     * where it is used.
     */
    private final Dimension offset = new Dimension(0, 0);
    /**
     * Fraction of each axis's half range around the middle that snaps to the middle.
     */
    private final Dimension deadZone = new Dimension(0.2f, 0.2f);
    private final Dimension viewSize = new Dimension(100,100);
    private final Dimension thumbSize = new Dimension(100,100);
    private final Dimension trackSize = new Dimension(100,100);
    private final Dimension pointSize = new Dimension(40,40);
    private View rootView = null;
    private FrameLayout bgFrame = null;
    private FrameLayout sliderFrame =null;
    private ImageView bgImage = null;
    private ImageView thumbImage = null;
    private ImageView pointView = null;
    private TextView xText = null;
    private TextView yText = null;
    private ImageView debugPx = null;
    private ImageView debugPy = null;
    private ImageView debugPp = null;
    private Dimension scratchPoint = new Dimension();

    public boolean debugLog = false;
    /**
     * Remember the last logged values so getXPercent and getYPercent log only when a value
     * changes.
     */
    private float lastLoggedX = 0;
    private float lastLoggedY = 0;

    /**
     * Holds x in width and y in height; clampTouch edits and returns this same object.
     */
    private Dimension touchPoint = new Dimension();
    /**
     * Top-left corner of bgFrame in this view's coordinates, passed to updateThumb as its offset.
     */
    private Dimension thumbPos = new Dimension();
    private boolean inTouch = false;
    private float spare = 0;

    /**
     * Edges the thumb may not cross while touched.
     */
    public static class EnableMask {
        public boolean left, top, right, bottom;

        public EnableMask(boolean left, boolean top, boolean right, boolean bottom) {
            this.left = left; this.top = top; this.right = right; this.bottom = bottom;
        }

        /**
         * Copies the four flags so the caller's mask can be changed later without affecting this
         * view.
         */
        public void set(EnableMask m) {
            left = m.left; top = m.top; right = m.right; bottom = m.bottom;
        }
    }

    public lxHraeSlider(@NonNull Context context) {
        super(context);
        inflateViews(context);
    }

    public lxHraeSlider(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflateViews(context);
    }

    public lxHraeSlider(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateViews(context);
    }

    /**
     * Runs from every constructor, so all child references exist before any setter or touch
     * handler uses them.
     */
    private void inflateViews(Context context){
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        rootView = layoutInflater.inflate(R.layout.lx_hraeslider, this, true);

        //获取子view
        bgFrame = rootView.findViewById(R.id.HraeBgView);
        sliderFrame = rootView.findViewById(R.id.HraeSlView);
        bgImage = rootView.findViewById(R.id.HraeBgImg);
        thumbImage = rootView.findViewById(R.id.HraeThImg);
        pointView = rootView.findViewById(R.id.HraePtView);
        xText = rootView.findViewById(R.id.HraeXtext);
        yText = rootView.findViewById(R.id.HraeYtext);

        debugPx = rootView.findViewById(R.id.HraexDbugPx);
        debugPy = rootView.findViewById(R.id.HraexDbugPy);
        debugPp = rootView.findViewById(R.id.HraexDbugPp);

        pointView.setVisibility(GONE);
        // Applies the starting visibility: hidden and upTouchHidden both default to true, so
        // bgFrame starts GONE.
        this.setEnableUpTouchHidden(this.upTouchHidden);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // MATCH_PARENT and WRAP_CONTENT are negative constants, so geometry is computed only when
        // explicit pixel sizes are given.
        if(params.width<0 || params.height<0) return; //wrap_content or match_parent

        //--------------------update param------//
        this.viewSize.setSize(params.width, params.height);
        // Example: a 400x300 view with knobScale 0.5 gives knobSize 150; with slvRatio 0.1 the gap
        // is 15 and the track is 120 square.
        float knobSize = Math.min(viewSize.width, viewSize.height)*this.knobScale;
        float slvgap = slvRatio*knobSize;
        this.thumbSize.setSize(knobSize, knobSize);
        this.trackSize.setSize(knobSize-slvgap*2, knobSize-slvgap*2);
        // Centres the thumb in the view and shifts it by offset times the thumb width, the same
        // resting spot ACTION_UP restores.
        this.thumbPos.setSize((viewSize.width -thumbSize.width)/2 + offset.width*thumbSize.width,
                (viewSize.height -thumbSize.height)/2 + offset.height*thumbSize.width);
        float bigSize = trackSize.height;
        float smlSize = trackSize.width;
        float tsize = Math.min(trackSize.height, trackSize.width)/10;
        // With a 120 track the point is 30x30, which leaves 90 pixels of travel for its centre on
        // each axis.
        pointSize.setSize(trackSize.width/4, trackSize.height/4);
        layoutView(thumbPos.width, thumbPos.height, thumbSize.width, thumbSize.height, bgFrame);
        layoutView(slvgap, slvgap, trackSize.width, trackSize.height, pointView);
        layoutView(slvgap, slvgap, trackSize.width, trackSize.height, sliderFrame); //slv = for scratch pad, children(bg and pt)
        layoutView(0 , 0, trackSize.width, trackSize.height, bgImage);
        // The rotated y label runs vertically along the left edge of the track.
        yText.setRotation(-90);
        layoutView(0, 0, smlSize, tsize, xText);//width, height
        xText.setTextSize(TypedValue.COMPLEX_UNIT_PX, tsize/2);
        // Rotation turns about the view's centre, hence these margins. Example: track 120 and
        // tsize 12 give left -54 and top 54, so the rotated 120x12 box covers x 0..12 and y
        // 0..120.
        layoutView(-(bigSize - tsize)/2, (trackSize.height - tsize)/2, bigSize, tsize, yText);
        yText.setTextSize(TypedValue.COMPLEX_UNIT_PX, tsize/2);
        //--------------------verify range------//
        currentX = ((xMax-xMin)/2 + xMin);
        currentY = ((yMax-yMin)/2 + yMin);
        // false keeps this internal reset from sending a SET event to the listener.
        updateValue(currentX, currentY, false);
    }

    public boolean getbHidden() {
        return this.hidden;
    }

    /**
     * Reapplies bgFrame visibility because it depends on both hidden and upTouchHidden.
     */
    public void setbHidden(boolean bHidden) {
        this.hidden = bHidden;
        this.setEnableUpTouchHidden(this.upTouchHidden);
    }

    public void setBgImg(int resImg) {
        this.bgImage.setBackgroundResource(resImg);
    }

    public void setEnMg(EnableMask eFlags) {
        if(eFlags != null) this.enabledEdges.set(eFlags);
    }

    public void setMargin(RectF set_margin) {
        if(set_margin != null) this.margin.set(set_margin);
    }

    /**
     * Takes effect the next time the resting position is computed, in setLayoutParams or on
     * ACTION_UP.
     */
    public void setOfst(Dimension set_offset) {
        this.offset.setSize(set_offset.width, set_offset.height);
    }

    /**
     * Negative sizes become 0, which turns snapping off on that axis.
     */
    public void setVirtual(Dimension deadPt) {
        this.deadZone.setSize(deadPt.width>=0? deadPt.width:0,
                deadPt.height>=0? deadPt.height:0);
    }

    /**
     * The arguments may come in either order; currentX is not re-clamped until the next update.
     */
    public void setRangeX(float x_Max, float x_Min){
        this.xMax = Math.max(x_Max, x_Min);
        this.xMin = Math.min(x_Max, x_Min);
    }

    public void setRangeY(float y_Max, float y_Min){
        this.yMax = Math.max(y_Max, y_Min);
        this.yMin = Math.min(y_Max, y_Min);
    }

    /**
     * bgFrame is GONE only when both upTouchHidden and hidden are true.
     */
    public void setEnableUpTouchHidden(boolean bUpTchhide){ //hides bgFrame while hidden
        this.upTouchHidden = bUpTchhide;
        this.bgFrame.setVisibility((this.upTouchHidden && this.hidden)?GONE:VISIBLE);
    }
    //----------------------Get------------------------//
    public float getXPercent() {
        // Maps currentX to 0..1 with the dead zone removed from the travel. Example: range 0..100
        // and deadZone 0.2 give mid 50 and virMid 10; x 80 gives offset 20, pct 20/40 = 0.5 and a
        // return of 0.75, while any x from 40 to 60 returns 0.5.
        float percent = (currentX - xMin)/(xMax - xMin);
        float xMid = (xMax - xMin)/2 + xMin;
        float virMid = Math.abs(((xMax - xMin)/2) * deadZone.width);
        float offset = Math.abs(currentX - xMid) - virMid;
        if(offset < 0) offset = 0;
        float pct = offset/((xMax - xMin)/2 - virMid);
        float realPct = pct/2;
        float retPct;
        if((currentX - xMid) < 0) retPct = 0.5f - realPct;
        else retPct = 0.5f + realPct;
        //------------------------log------------------//
        if(debugLog && lastLoggedX!=currentX){
            lastLoggedX = currentX;
            Log.i(logTag, String.format(Locale.ENGLISH,
                    "xPrecent: midx:%6.1f,  vx:%6.1f,  virx:%6.1f,  ofsx:%6.1f,  pctx:%6.2f,  retx:%6.2f,  perc:%6.2f         ",
                    xMid, currentX, virMid, offset, realPct, retPct, percent));
        }
        return retPct;
    }

    /**
     * Works like getXPercent; the screen's downward y was already inverted in updateThumb, so yMax
     * still returns 1.
     */
    public float getYPercent() {
        float percent = (currentY - yMin)/(yMax - yMin);
        float yMid = (yMax - yMin)/2 + yMin;
        float virMid = Math.abs(((yMax - yMin)/2) * deadZone.height);
        float offset = Math.abs(currentY - yMid) - virMid;
        if(offset < 0) offset = 0;
        float pct = offset/((yMax - yMin)/2 - virMid);
        float realPct = pct/2;
        float retPct;
        if((currentY - yMid) < 0) retPct = 0.5f - realPct;
        else retPct = 0.5f + realPct;
        //------------------------log------------------//
        if(debugLog && lastLoggedY!=currentY){
            lastLoggedY = currentY;
            Log.d(logTag, String.format(Locale.ENGLISH,
                    "yPrecent: midy:%6.1f,  vy:%6.1f,  viry:%6.1f,  ofsy:%6.1f,  pcty:%6.2f,  rety:%6.2f,  perc:%6.2f       ",
                    yMid, currentY, virMid, offset, realPct, retPct, percent));
        }
        return retPct;
    }

    //----------------------Set------------------------//
    public void refresh(){
        // Clamps the stored values into range, then replaces each axis with its midpoint if its
        // keepCenter flag is set.
        float retX = currentX;
        float retY = currentY;
        if(currentX < xMin) retX = xMin;
        else if(currentX > xMax) retX = xMax;
        if(currentY < yMin) retY = yMin;
        else if(currentY > yMax) retY = yMax;
        retX = keepCenterX? ((xMax-xMin)/2 + xMin):retX;
        retY = keepCenterY? ((yMax-yMin)/2 + yMin):retY;
        updateValue(retX, retY, false);
    }

    public void setKeepCenterY(boolean keep) {
        this.keepCenterY = keep;
        // When centring is turned off, Y drops to yMin instead of staying put, like a throttle at
        // rest; with range 0..100 it becomes 0.
        float retY = keepCenterY? ((yMax-yMin)/2 + yMin):yMin;
        updateValue(this.currentX, retY, false);
    }

    /**
     * The one public setter that notifies the listener, with TouchAction.SET.
     */
    public void setPosition(float posX, float posY){
        updateValue(posX, posY, true);
    }

    /**
     * Converts the clamped values into an absolute touch position and lets updateThumb recompute
     * from it, so dead-zone snapping and drawing follow the same path as a real touch. Example:
     * range 0..100, gap 15, track 120 and point 30 give travel 90; x 100 gives floatX 15+90+15 =
     * 120, and y 100 gives floatY 30 because y is inverted.
     */
    private void updateValue(float posX, float posY, boolean bPosition){
        if(posX < xMin) posX = xMin;
        else if(posX > xMax) posX = xMax;
        if(posY < yMin) posY = yMin;
        else if(posY > yMax) posY = yMax;
        currentX = posX;
        currentY = posY;
        Dimension thumbRatio = new Dimension(trackSize.width - pointSize.width, trackSize.height - pointSize.height);
        float pdOffset = getSlvPa();
        float floatX = pdOffset + (this.currentX -xMin)/(xMax-xMin)*thumbRatio.width + pointSize.width/2;
        float floatY = pdOffset + ((yMax-yMin)-(this.currentY -yMin))/(yMax-yMin)*thumbRatio.height + pointSize.height/2;
        // thumbPos is added because updateThumb expects coordinates in this view, not in the
        // thumb.
        updateThumb(thumbPos.width + floatX, thumbPos.height + floatY, thumbPos);
        if(bPosition && listener != null) listener.onTouchAction(this, TouchAction.SET);
    }
    //--------------------Touch----------------------//
    private Dimension clampTouch(EnableMask enEg, Dimension touchp, Dimension slsize, Dimension bgz) {
        // Keeps the touch at least half a thumb from each enabled view edge. Example: a 150 thumb
        // in a 400-wide view clamps x to at least 75 on the left and at most 325 on the right.
        if(enEg == null || touchp == null || slsize == null || bgz == null) return touchp;
        Dimension pd = new Dimension(slsize.width / 2, slsize.height / 2);
        Dimension boundp = new Dimension(bgz.width - pd.width, bgz.height - pd.height);
        if (enEg.left) touchp.width = touchp.width < pd.width ? pd.width : touchp.width;
        if (enEg.top) touchp.height = touchp.height < pd.height ? pd.height : touchp.height;
        if (enEg.right) touchp.width = touchp.width > boundp.width ? boundp.width : touchp.width;
        if (enEg.bottom) touchp.height = touchp.height > boundp.height ? boundp.height : touchp.height;
        return touchp;
    }

    /**
     * True when the touch falls inside the margin band along any edge of the view; width is x and
     * height is y.
     */
    private boolean isInMargin(RectF margin, Dimension downp, Dimension bgz) {
        if(margin != null && downp != null){
            return (downp.height < margin.top
                    || downp.height > bgz.height - margin.bottom
                    || downp.width < margin.left
                    || downp.width > bgz.width - margin.right);
        }
        return false;
    }

    /**
     * Uses bgFrame's last laid-out bounds inset by the gap, so only the track area accepts a touch
     * down while the thumb is visible.
     */
    private  boolean isOutsideView(Dimension tppoint, View slview){
        if(tppoint == null || slview == null) return false;
        float offset = thumbSize.height*slvRatio;
        return tppoint.height > slview.getBottom() - offset
                || tppoint.height < slview.getTop() + offset
                || tppoint.width < slview.getLeft() + offset
                || tppoint.width > slview.getRight() - offset;
    }

    public boolean getInTouch(){
        return inTouch;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //init
        super.onTouchEvent(event);
        // Still returns true, so the view consumes touches even while they are ignored.
        if (!touchEnabled) return true;
        touchPoint.setSize(event.getX(), event.getY());
        TouchAction action = TouchAction.NULL;
        //action
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE: {
                // Moves are ignored unless the preceding down was accepted.
                if (inTouch) {
                    action = TouchAction.MOVE;
                    if(!this.deferUpdate) updateThumb(touchPoint.width, touchPoint.height, this.thumbPos);
                }
                break;
            }
            case MotionEvent.ACTION_DOWN:
                // Acceptance is decided once per gesture here and held in inTouch until up or
                // cancel.
                inTouch = (this.hidden)? !isInMargin(margin, touchPoint, viewSize) : !isOutsideView(touchPoint, bgFrame);
                if (inTouch) {
                    bgFrame.setVisibility(VISIBLE);
                    action = TouchAction.DOWN;
                    // Clamping comes before placing the thumb so that a thumb centred on the
                    // finger stays inside the enabled edges.
                    touchPoint = clampTouch(enabledEdges, touchPoint, thumbSize, viewSize);
                    // The thumb is centred on the finger, so the first update sees a zero vector
                    // and both values start at their midpoints.
                    if(this.hidden) thumbPos.setSize(touchPoint.width - thumbSize.width/2, touchPoint.height - thumbSize.height/2);
                    if(!this.deferUpdate) updateThumb(touchPoint.width, touchPoint.height, this.thumbPos);
                    pointView.setVisibility(VISIBLE);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (inTouch) {
                    action = TouchAction.UP;
                    // Puts the thumb back at the same resting spot setLayoutParams computes.
                    thumbPos.setSize((viewSize.width - thumbSize.width) / 2 + offset.width*thumbSize.width,
                            (viewSize.height - thumbSize.height) / 2 + offset.height*thumbSize.width);//thumb back to initial position
                    // With deferUpdate set, the values from the last move remain in place after
                    // release.
                    if(!this.deferUpdate) refresh();
                    pointView.setVisibility(GONE);
                    bgFrame.setVisibility(this.upTouchHidden && this.hidden? GONE:VISIBLE);
                }
                // Cleared even for rejected gestures, so a stray move can't drive the thumb.
                inTouch = false;
                break;
            default:
                break;
        }
        //return
        if(listener != null && action!=TouchAction.NULL) listener.onTouchAction(this, action);
        return true;
    }
    //------------------draw-----------------//
    private void updateThumb(float touchX, float touchY, Dimension offset){
        // thumbRatio is the span in pixels that the point's centre can travel inside the track.
        Dimension thumbRatio = new Dimension(trackSize.width - pointSize.width, trackSize.height - pointSize.height);
        float pdOffset = getSlvPa();
        float pointHfWid = pointSize.width/2;
        //center of the thumb
        Dimension trackpos = new Dimension(offset.width + thumbSize.width/2, offset.height + thumbSize.height/2);
        //touchpoint to center
        Dimension touchVec = new Dimension(touchX - trackpos.width, trackpos.height - touchY);
        // The touch vector always sets currentX and currentY. The debug markers are drawn only
        // when debugDots is set. The values are then snapped to the dead zone and redrawn below.
        {
            // Semi-axes of half the travel keep the vector inside an ellipse inscribed in the
            // travel area.
            Dimension limited = limitToTrack(touchVec, new Dimension(thumbRatio.width/2, thumbRatio.height/2));
            // These give the point's centre in track coordinates. trackpos minus offset is half
            // the thumb, and removing the gap leaves half the track. Example: track 80 and point
            // 20 give thumbRatio 60. A centred touch gives trackX 40, and (40-10)/60 = 0.5 of the
            // range.
            float trackX = limited.width + (trackpos.width - offset.width - pdOffset);
            // The sign is flipped because touchVec.height points up while screen y points down.
            float trackY = trackpos.height - offset.height - pdOffset - limited.height;
            //calculate new current [trackX,trackY]
            currentX = (trackX - pointHfWid)/thumbRatio.width * (xMax - xMin) + xMin;
            // Inverted so the top of the track gives yMax and the bottom gives yMin.
            currentY = (yMax - yMin) - (trackY - pointHfWid)/thumbRatio.height * (yMax - yMin) + yMin;
            //draw debug
            if(debugDots && debugPx.getVisibility() == VISIBLE)
                layoutView(limited.width + trackpos.width -3, trackpos.height-3, 6, 6, debugPx);       //px +side
            if(debugDots && debugPy.getVisibility() == VISIBLE)
                layoutView(trackpos.width-3, -limited.height + trackpos.height -3, 6, 6, debugPy);    //py -side
            if(debugDots && debugPp.getVisibility() == VISIBLE)
                layoutView(limited.width + trackpos.width-3, -limited.height + trackpos.height-3, 6, 6, debugPp);
        }
        //snap to the middle inside the dead zone
        float xMid = (xMax - xMin)/2 + xMin;
        float yMid = (yMax - yMin)/2 + yMin;
        // Any value within half the range times deadZone of the middle snaps to it. Example: range
        // 0..100 with 0.2 snaps everything from 40 to 60 to 50. A dead zone of 0 never snaps.
        currentX = (deadZone.width>0 && Math.abs(currentX - xMid) < Math.abs((xMax - xMin)/2*deadZone.width))? xMid:currentX;
        currentY = (deadZone.height>0 && Math.abs(currentY - yMid) < Math.abs((yMax - yMin)/2*deadZone.height))? yMid:currentY;
        //display position inside the track
        float dispX = (currentX - xMin)/(xMax - xMin)*thumbRatio.width + pointSize.width/2;
        float dispY = ((yMax - yMin) - (currentY - yMin))/(yMax - yMin)*thumbRatio.height + pointSize.height/2;
        //angle in degrees
        Dimension dispVec = new Dimension(dispX - trackSize.width/2, trackSize.height/2 - dispY);
        float plength = (float)Math.sqrt(Math.pow(dispVec.width,2) + Math.pow(dispVec.height,2));
        float rads = plength!=0? (float)(Math.asin(dispVec.height / plength) * (180 / Math.PI)) : 0;
        if(dispVec.width < 0) rads = 180 - rads;
        pointView.setRotation(360 - rads + 45);
        // Moves bgFrame to the offset, so in hidden mode the whole control jumps under the finger
        // on touch down.
        layoutView(offset.width, offset.height, thumbSize.width, thumbSize.height, bgFrame);
        // Places thumbImage with its centre at dispX, dispY.
        layoutView(dispX - pointSize.width/2, dispY - pointSize.height/2, pointSize.width, pointSize.height, thumbImage);
        //update labels
        updateLabels(currentX, currentY);
    }

    /**
     * Treats slsize as semi-axes a and b, and cp as the focal distance. A point is outside when
     * its distances to the two foci add up to more than the major axis; it is then pulled along
     * its own ray onto the ellipse. Example: a = b = 45 and (60, 80) give k = 4/3, x = 2025/75 =
     * 27 and y = 36, a length of 45.
     */
    private Dimension limitToTrack(Dimension ps, Dimension slsize){
        float cp = (float) Math.sqrt(Math.abs(
                Math.pow(slsize.width, 2)-Math.pow(slsize.height, 2)));
        float retx = ps.width;
        float rety = ps.height;
        // A wider ellipse has its foci on the x axis; a tall or circular one goes to the else
        // branch with foci on y.
        if(slsize.width > slsize.height) {
            if ((float) Math.sqrt(Math.pow(ps.width + cp, 2) + Math.pow(ps.height, 2)) +
                    (float) Math.sqrt(Math.pow(ps.width - cp, 2) + Math.pow(ps.height, 2))
                    > slsize.width * 2) {
                // A zero x would divide by zero in the slope, so a vertical vector only has its y
                // clamped to plus or minus b.
                if (ps.width != 0) {
                    float mark = ps.width > 0 ? 1 : -1;
                    // x = a*b/(b^2+(a^2)(k^2)) ^0.5  *sign, k = y/x
                    float lxm = (float) (slsize.width * slsize.height / Math.sqrt(Math.pow(slsize.height, 2) +
                            Math.pow(slsize.width, 2) * Math.pow(ps.height / ps.width, 2)) * mark);
                    float lym = ps.height / ps.width * lxm;
                    retx = lxm;
                    rety = lym;
                }
                //垂线
                else if(rety > slsize.height) rety = slsize.height;
                else if(rety < -slsize.height) rety = -slsize.height;
            }
        }else {
            if ((float) Math.sqrt(Math.pow(ps.width, 2) + Math.pow(ps.height + cp, 2)) +
                    (float) Math.sqrt(Math.pow(ps.width, 2) + Math.pow(ps.height - cp, 2))
                    > slsize.height * 2) {
                // A zero y is a horizontal vector, handled by clamping x to plus or minus a.
                if (ps.height != 0) {
                    float mark = ps.height > 0 ? 1 : -1;
                    // y = a*b/(a^2+(b^2)(k^2)) ^0.5  *sign, k = x/y
                    float lym = (float) (slsize.width * slsize.height / Math.sqrt(Math.pow(slsize.width, 2) +
                            Math.pow(slsize.height, 2) * Math.pow(ps.width / ps.height, 2)) * mark);
                    float lxm = ps.width / ps.height * lym;
                    retx = lxm;
                    rety = lym;
                }
                //水平线
                else if (retx > slsize.width) retx = slsize.width;
                else if (retx < -slsize.width) retx = -slsize.width;
            }
        }
        return new Dimension(retx, rety);
    }

    private void updateLabels(float xVal, float yVal) {
        // Locale.ENGLISH keeps a dot as the decimal mark, as in RUDD[50.0]; with showValues off
        // only the label names show.
        String xrets = showValues? String.format(Locale.ENGLISH, "[%.1f]", xVal):"";
        String yrets = showValues? String.format(Locale.ENGLISH, "[%.1f]", yVal):"";
        xText.setText(xLabel + xrets);
        yText.setText(yLabel + yrets);
    }

    /**
     * Positions a child by its top-left margins in new FrameLayout params; the float inputs are
     * truncated toward zero to whole pixels.
     */
    private static void layoutView(float left, float top, float width, float height, View item) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int)width, (int)height);
        params.setMargins((int)left,(int)top,0,0);
        item.setLayoutParams(params);
    }
}
