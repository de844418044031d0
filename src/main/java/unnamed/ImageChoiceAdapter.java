/*
 * List adapter that shows CtrlCommand entries as image tiles and highlights the selected one. Each
 * command's value is used as a drawable resource id and its flag as the selection mark.
 * setSelectedItem sets the flag only on the item identical to the given one and clears the rest,
 * while getSelectedIndex finds the first flagged item. Both loop while holding the list's monitor.
 * getView builds a tile of highlight plus icon when none is passed in and reuses a passed-in tile
 * through the holder stored in its tag.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.aldeza.fldpublic.R;

import java.util.List;

// 图像选择适配器
public class ImageChoiceAdapter extends BaseAdapter {

    private Context context = null;
    private List<CtrlCommand> items = null;
    private int itemSize = 60;

    public void setSelectedItem( CtrlCommand item ) {

        if( items==null) {
            return;
        }

        synchronized ( items ) {
            for( CtrlCommand cur : items ) {
                // Compares identity, not equals: an equal but separate command is not selected,
                // and null clears every flag.
                cur.flag = (cur==item);
            }
        }

        // Views are redrawn so that the old and new highlights both update.
        notifyDataSetChanged();
    }

    public void setItems( List<CtrlCommand> cmds ) {

        // The caller's list object is kept and later locked, so changes to it show after the next
        // notify.
        items = cmds;
        this.notifyDataSetChanged();
    }

    public int getSelectedIndex() {

        if( items==null) {
            // Returns 0 both for no list and for nothing selected, the same as when the first item
            // is selected.
            return 0;
        }

        synchronized ( items ) {
            for( CtrlCommand cur : items ) {
                if( cur.flag ) {
                    return items.indexOf(cur);
                }
            }
        }

        return 0;
    }

    public ImageChoiceAdapter( Context cnx, List<CtrlCommand> objs) {

        context = cnx;
        items = objs;
    }


    @Override
    public int getCount() {
        return items==null? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {

        // Out-of-range positions give null, which getView then skips.
        if( items==null || position<0 || position >= items.size() ) {
            return null;
        }

        return items.get( position );
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ItemHolder holder = null;

        if( convertView == null ) {

            FrameLayout fl = new FrameLayout( context );

            // 背景 和 图标 视图
            holder = new ItemHolder();
            holder.highlight = new View( context );
            fl.addView( holder.highlight );
            holder.icon = new ImageView( context);
            fl.addView( holder.icon );
            holder.icon.setScaleType(ImageView.ScaleType.FIT_XY);

            fl.setTag( holder );
            convertView = fl;

            // Tile size comes from the parent's current height at a 1.6 width ratio; e.g. a 50 px
            // parent gives an 80 x 50 tile and a 72 x 42 icon inset 4 px on each side.
            float hg = parent.getHeight();
            float wh = hg * 1.6f;
            LayoutUtil.layoutFrame( 0, 0, wh, hg, fl );
            LayoutUtil.layoutView( 0, 0, wh, hg, holder.highlight );
            LayoutUtil.layoutView( 4, 4, wh-8, hg-8, holder.icon );
        }
        else {
            // Reused tiles keep the size they were given when first built.
            holder = (ItemHolder)convertView.getTag();
        }

        // 显示图标
        Object obj = getItem(position);
        if( obj != null && obj instanceof CtrlCommand) {

            CtrlCommand cmd = (CtrlCommand)obj;
            // The command's value is passed as a drawable resource id.
            holder.icon.setImageResource( cmd.value );

            // 显示高亮
            if( cmd.flag ) {
                // Both branches restyle the highlight on every bind, so a reused tile never keeps
                // a stale highlight.
                LayoutUtil.applyStyle( -R.anim.abc_fade_in, 4, Color.RED, 0, holder.highlight );
            }
            else {
                LayoutUtil.applyStyle( 0, 0, Color.TRANSPARENT, 0, holder.highlight );
            }

        }

        return convertView;
    }
}
