/*
 * Mutable float x/y pair used for sizes and focus points; half() returns a new halved copy.
 */
package unnamed;

public class Vec2F {
    public float x;
    public float y;

    public Vec2F(){
        x = 0;
        y = 0;
    }

    public Vec2F(float _x, float _y){
        x = _x;
        y = _y;
    }

    public void set(float _x, float _y){
        x = _x;
        y = _y;
    }

    public Vec2F half(){
        return new Vec2F(x / 2, y / 2);
    }
}
