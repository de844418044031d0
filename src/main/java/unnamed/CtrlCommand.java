/*
 * Plain command record in two forms: type 1 carries a key code in value, and type 2 carries a text
 * command plus a value.
 */
package unnamed;

public class CtrlCommand
{
    public int type = 0;
    public String text = null;
    public int value = 0;
    public boolean flag = false;
    public CtrlCommand( int key )
    {
        this.type = 1;
        this.text = null;
        this.value = key;
    }
    public CtrlCommand( String cmd, int value )
    {
        this.type = 2;
        this.text = cmd;
        this.value = value;
    }
}
