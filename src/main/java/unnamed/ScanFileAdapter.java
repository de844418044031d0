/*
 * Grid adapter for a gallery of captured files. setFiles turns paths into ScanItem records,
 * getView builds each cell from an XML layout sized to fit the grid's column count, and bindView
 * loads a thumbnail with Glide and fills in the labels. Check mode shows tick icons, and the
 * items' selection flags drive getSelectedPaths, deleteSelected and removeFiles; the last two
 * delete files from storage as well as from the list. Videos (mp4, mov, avi) take their thumbnail
 * from a sibling file with a .pic suffix, which is deleted along with the video. Methods that
 * change or scan the list lock on it, and those that change it call notifyDataSetChanged after
 * releasing the lock.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldeza.fldpublic.R;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@SuppressLint("Instantiatable")
public class ScanFileAdapter extends BaseAdapter {
    /**
     * Builds a display date from the first run of digits in the file's base name, e.g.
     * "VID_12345678901234.mp4" gives "1234-56-78 90:12:34". Directories are stripped with
     * File.getName, null returns null, and digits beyond the first 14 are ignored.
     */
    public static String parseDateFromName( String name ) {
        if( name == null ) {
            return null;
        }
        // 解析文件名
        File spider_file = new File( name );
        name = spider_file.getName();
        StringBuilder timeString = new StringBuilder();
        boolean found_string = false;
        char c;
        // Only the first contiguous digit run is collected: leading non-digits are skipped, and
        // the first non-digit after a digit ends the scan.
        for( int i=0; i < name.length(); ++i ) {
            c = name.charAt( i );
            if( c >= '0' && c <= '9' ) {
                timeString.append( c );
                found_string = true;
            }
            else
            if( found_string ) {
                break;
            }
        }
        // The template string only supplies the required length of 14; a shorter run, e.g. from
        // "A12.jpg", falls back to the bare file name.
        if( timeString.length() < "yyyymmddhhMMss".length() ) {
            return name;
        }
        return   timeString.substring( 0, 4 ) + '-'
                + timeString.substring( 4, 6 ) + '-'
                + timeString.substring( 6, 8 ) + ' '
                + timeString.substring( 8, 10 ) + ':'
                + timeString.substring( 10, 12 ) + ':'
                + timeString.substring( 12, 14 )
        ;
    }
    //////////////////////////////////////////////////////////////////////////////////
    private Context context = null; // < 确认数据适配器所属的Activity
    /**
     * Supplies column count and spacing for cell sizing, and its visible children are searched by
     * refreshItem.
     */
    private GridView grid = null; // < 数据适配器所属的组件
    /**
     * Final, so the lock object is the same for every synchronized block.
     */
    private final List<ScanItem> items = new ArrayList<>();
    /**
     * Used when the parent has not been laid out yet (width below 1 px) at the moment a cell is
     * first built.
     */
    private float fallbackWidth = 1000.f;
    private boolean checkMode = false;
    //////////////////////////////////////////////////////////////////////////////
    public ScanFileAdapter( Context activity, GridView grid )
    {
        this.context = activity;
        this.grid = grid;
    }

    public boolean isCheckMode() {
        return checkMode;
    }
    /**
     * Switching mode in either direction clears every selection, so each check session starts
     * empty; setAllSelection has already notified, so the grid is notified twice.
     */
    public void setCheckMode( boolean checkMode ) {
        this.checkMode = checkMode;
        setAllSelection( 0 );
        notifyDataSetChanged();
    }
    /**
     * 0 clears all and 1 selects all; any other value, not only -1, inverts each item's flag.
     */
    public void setAllSelection( int selected ) { // -1 全切换
        synchronized( items ) {
            for( ScanItem item : items ) {
                if( selected == 0 ) {
                    item.selected = false;
                }
                else
                if( selected == 1 ) {
                    item.selected = true;
                }
                else {
                    item.selected = !item.selected;
                }
            }
        }
        notifyDataSetChanged();
    }
    /**
     * Replaces the whole list, and null yields an empty grid. Each ScanItem reads file metadata in
     * its constructor, so this does disk I/O for every video path while holding the lock.
     */
    public void setFiles( List<String> list ) {
        synchronized( items ) {
            items.clear();
            if( list != null ) {
                for( String path : list ) {
                    items.add( new ScanItem( this, path ) );
                }
            }
        }
        notifyDataSetChanged();
    }
    /**
     * Copies the matching paths into a new array under the lock, so the caller keeps a stable
     * result after the list changes; an empty array means nothing is selected.
     */
    public String[] getSelectedPaths() {
        List<String> list = new ArrayList<>();
        synchronized( items ) {
            for( ScanItem item : items ) {
                if( item != null && item.selected ) {
                    list.add( item.path );
                }
            }
        }
        return list.toArray( new String[0] );
    }
    /////////////////////////////////////////////////////////////////////////////////
    // ListView接口函数
    @Override public int getCount()
    {
        return items.size(); // < 链接所有的列表
    }
    @Override public Object getItem( int position )
    {
        if( position >= 0 && position < items.size() ) {
            return items.get( position );
        }
        return null;
    }
    @Override public long getItemId( int position )
    {
        // Every cell shares id 0.
        return 0; // < 实现如何获取每条数据的Id
    }
    /////////////////////////////////////////////////////////////////////////////////////////////
    // 单元选中操作
    public boolean hasSelection() {
        synchronized( items ) {
            for( ScanItem item : items ) {
                if( item == null ) {
                    continue;
                }
                if( item.selected ) {
                    return true;
                }
            }
        }
        return false;
    }
    public void deleteSelected() {
        synchronized( items ) {
            // The iterator's remove lets items be dropped while walking the list; each selected
            // file, and for a video its .pic thumbnail, is deleted from storage before the item
            // leaves the list.
            Iterator<ScanItem> iterator = items.iterator();
            while( iterator.hasNext() ) {
                ScanItem item = iterator.next();
                if( item.selected ) {
                    deleteFile( item.path );
                    iterator.remove();
                }
            }
        }
        notifyDataSetChanged();
    }
    /**
     * A null or empty path is ignored. Only the three video extensions have a companion thumbnail
     * to remove.
     */
    public void deleteFile( String path ) {
        if( TextUtils.isEmpty( path ) ) {
            return;
        }
        FileUtil.deleteFile( context, path );
        if( LayoutUtil.isFileType( path, "mp4", "mov", "avi" ) ) {
            FileUtil.deleteFile( context, path + ".pic" );
        }
    }
    /**
     * For each given path, only the first item with exactly that path is deleted and removed, then
     * the search moves to the next path; paths not in the list are skipped, and a null array does
     * nothing.
     */
    public void removeFiles( String[] paths ) {
        if( paths == null ) {
            return;
        }
        synchronized( items ) {
            for( String path : paths ) {
                Iterator<ScanItem> iterator = items.iterator();
                while( iterator.hasNext() ) {
                    ScanItem item = iterator.next();
                    if( path.equals( item.path ) ) {
                        deleteFile( item.path );
                        iterator.remove();
                        break;
                    }
                }
            }
        }
        notifyDataSetChanged();
    }
    /**
     * Affects only cells built after the call.
     */
    public void setFallbackWidth( float fallbackWidth ) {
        this.fallbackWidth = fallbackWidth;
    }
    @SuppressLint({"InflateParams", "ResourceAsColor"})
    @Override public View getView( int position, View view, ViewGroup parent )
    {
        ScanViewHolder holder;
        if( view == null ) {
            holder = new ScanViewHolder();
            view = LayoutInflater.from( context ).inflate( R.layout.imagelayout, null );
            holder.snapshot = (ImageView)view.findViewById( R.id.snapshot_image );
            holder.checkIcon = (ImageView)view.findViewById( R.id.check_image );
            holder.flagIcon = (ImageView)view.findViewById( R.id.flag_image );
            holder.timeText = (TextView)view.findViewById( R.id.timeText );
            holder.titleText = (TextView)view.findViewById( R.id.titleText );
            float width = parent.getWidth();
            float hspace = grid.getHorizontalSpacing();
            int gridNum = grid.getNumColumns();
            if( width < 1.f ) {
                width = fallbackWidth;
            }
            // Parent width minus the gaps between columns, split evenly: e.g. 1000 px, 10 px
            // spacing and 3 columns give (1000 − 20) / 3 ≈ 326.7 px.
            width = (width - hspace * (gridNum - 1)) / gridNum;
            // Cells are 0.6 times as tall as wide, about 196 px in the example, and the icons and
            // text strips below scale from that height.
            float height = width * 0.6f;
            float btnSize = height * 0.17f;
            float markerSize = height * 0.3f;
            float timeHeight = height * 0.25f;
            LayoutUtil.setListItemLayout( 0, 0, width, height, view );
            LayoutUtil.setLayout( 0, 0, width, height, holder.snapshot );
            // Check icon sits in the top-right corner with a 5 px inset.
            LayoutUtil.setLayout( width - btnSize - 5, 5, btnSize, btnSize, holder.checkIcon );
            // Play marker is centered in the cell.
            LayoutUtil.setLayout( (width-markerSize)/2, (height-markerSize)/2, markerSize, markerSize, holder.flagIcon );
            // Duration strip along the bottom and title strip along the top, each a quarter of the
            // cell height.
            LayoutUtil.setLayout( 0, height - timeHeight, width, timeHeight, holder.timeText );
            LayoutUtil.setLayout( 0, 0, width, timeHeight, holder.titleText );
            // Text is half the strip height, given in pixels.
            holder.timeText.setTextSize( TypedValue.COMPLEX_UNIT_PX, timeHeight * 0.5f );
            holder.titleText.setTextSize( TypedValue.COMPLEX_UNIT_PX, timeHeight * 0.5f );

            view.setTag( holder );
            Log.e( "ScanAdapter", "getView: " + position + "  " + view );
        }
        else {
            holder = (ScanViewHolder)view.getTag();
        }
        // Binding runs for new and reused cells alike; an out-of-range position gives null, and
        // bindView then leaves the cell unchanged.
        bindView( holder, (ScanItem)getItem( position ) );
        return view;
    }
    public void bindView( ScanViewHolder holder, ScanItem item ) {
        if( holder == null || item == null ) {
            return;
        }
        // Recording the item in the holder is what lets refreshItem find this cell later.
        holder.item = item;
        // Videos load the .pic thumbnail and show the play marker and duration; other files load
        // the file itself and hide both.
        boolean shortCut = LayoutUtil.isFileType( item.path, "mp4", "mov", "avi" );
        Glide.with( context )
                .load( shortCut ? item.path + ".pic" : item.path )
                .into( holder.snapshot )
        ;
        holder.flagIcon.setVisibility( shortCut ? View.VISIBLE : View.GONE );
        holder.checkIcon.setVisibility( checkMode ? View.VISIBLE : View.GONE );
        holder.checkIcon.setImageResource( item.selected ? R.drawable.check_sel : R.drawable.check_nor );
        holder.timeText.setVisibility( shortCut ? View.VISIBLE : View.GONE );
        holder.timeText.setText( item.duration );
        holder.titleText.setText( item.dateText );
    }
    /**
     * Rebinds just the on-screen cell for this item, matched among the grid's child views by
     * identity or equal path, without a full dataset change notice; if the item is not visible,
     * nothing happens.
     */
    public void refreshItem( ScanItem item ) {
        if( grid == null || item == null ) {
            return;
        }
        for( int i=0; i < grid.getChildCount(); ++i ) {
            final View childView = grid.getChildAt( i );
            Object childTag = childView == null ? null : childView.getTag();
            if( childTag instanceof ScanViewHolder ) {
                ScanViewHolder viewHolder = (ScanViewHolder)childTag;
                if( viewHolder.item == item || viewHolder.item.path.equals( item.path ) ) {
                    this.bindView( viewHolder, item );
                    return;
                }
            }
        }
    }
    /////////////////////////////////////////////////////////////////////////////////
}
