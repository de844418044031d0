/*
 * Callback receiving a changed float offset and the channel it belongs to.
 */
package unnamed;

public interface ValueListener
{
    public void onValueChanged( float offset, int channel);
}
