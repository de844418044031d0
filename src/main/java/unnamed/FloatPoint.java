/*
 * Mutable float x/y pair; half() returns a new point with both coordinates halved, leaving this
 * one unchanged.
 */
package unnamed;

public class FloatPoint {
    public float x;
    public float y;

    public FloatPoint(){
        x = 0;
        y = 0;
    }

    public FloatPoint(float _x, float _y){
        x = _x;
        y = _y;
    }

    public void set(float _x, float _y){
        x = _x;
        y = _y;
    }

    public FloatPoint half(){
        return new FloatPoint(x / 2, y / 2);
    }
}
