/*
 * List adapter that shows each TextEntry as a centered label inside a fixed-height FrameLayout row
 * built in code rather than from XML. Rows are reused through a MusicViewHolder stored in the view
 * tag, and a new row is sized to the parent's width at the moment it is built. Disabled entries
 * are drawn at 30% alpha and reported as not enabled, so the list does not treat them as
 * clickable, and the selected entry's text is red.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MusicAdapter extends BaseAdapter {
    private Context context = null;
    private LayoutInflater layouInfater = null;
    private List<TextEntry> items = new ArrayList<TextEntry>();
    private int itemHeight = 60;
    public MusicAdapter( Context context, List<TextEntry> items, int itemHeight )
    {
        this.context = context;
        this.layouInfater = LayoutInflater.from( context );
        this.items = items;
        this.itemHeight = itemHeight;
    }
    @Override public int getCount()
    {
        // A null list is treated as empty.
        return this.items == null? 0 : this.items.size();
    }
    @Override public Object getItem( int position )
    {
        if( this.items == null || position < 0 || position >= this.items.size() ) {
            return null;
        }
        return this.items.get( position );
    }
    @Override public long getItemId( int position )
    {
        // Every row reports id 0, so ids cannot tell items apart.
        return 0;
    }
    @Override public boolean isEnabled( int position )
    {
        return this.items != null
                && position >= 0
                && position < this.items.size()
                && this.items.get( position ).enabled
        ;
    }
    @Override public View getView( int position, View view, ViewGroup parent )
    {
        MusicViewHolder holder;
        // Read on every call but used only when a new row is built; a reused row keeps the width
        // it was created with.
        float itemWidth = parent.getWidth();
        // 创建视图
        if( view == null ) {
            FrameLayout layout = new FrameLayout( this.context );
            view = layout;
            holder = new MusicViewHolder();
            // 媒体命名
            holder.label = new TextView( this.context );
            layout.addView( holder.label );
            holder.label.setTextColor( Color.BLACK );
            holder.label.setGravity( Gravity.CENTER );
            // 绑定视图
            view.setTag( holder );
            // 适配布局
            LayoutUtil.setListItemLayout( 0, 0, itemWidth, this.itemHeight, view );
            LayoutUtil.setLayout( 0, 0, itemWidth, this.itemHeight, holder.label );
            // Text size is in pixels at 40% of the row height, e.g. a 60 px row gets 24 px text.
            holder.label.setTextSize( TypedValue.COMPLEX_UNIT_PX, this.itemHeight / 2.5f );
        }
        else {
            holder = (MusicViewHolder)view.getTag();
        }
        // 更新视图
        Object item = this.getItem( position );
        // getItem returns null for out-of-range positions, and a reused row then keeps whatever
        // text it showed before.
        if( item instanceof TextEntry ) {
            TextEntry entry = (TextEntry)item;
            // 更新控件
            holder.label.setText( entry.text );
            holder.label.setAlpha( entry.enabled ? 1.0f : 0.3f );
            // 动态颜色
            int redLabel = 0xFFFF3333;
            int lightLabel = 0xFF333333;
            holder.label.setTextColor( entry.selected ? redLabel : lightLabel );
        }
        // 返回新视图
        return view;
    }
}
