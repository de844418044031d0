/*
 * Shows media files as a grid of thumbnail cards and keeps the shown list in step with deletions
 * on disk. Callers hand a raw list to setItems (or fill filterModeList), then call filter, which
 * packs the mode and type into a JSON string. ItemFilter picks the list by mode, keeps pictures,
 * videos or everything by type, and publishes the result into items, sorted, before notifying the
 * grid and reporting the new count to the listener. getView builds one ItemViewHolder per recycled
 * cell, sized from the grid width, and bind draws the item's thumbnail, duration and time title.
 * Checks, select mode and deletes work on items under its lock, and each delete reruns the last
 * filter so the grid is rebuilt from the raw list.
 */
package com.aldeza.fldpublic;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldeza.fldpublic.myview.lxImg;
import com.tools.lgUtil;

import com.bumptech.glide.Glide;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributeView;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import unnamed.Device;
import unnamed.FileUtil;
import unnamed.ViewFactory;

public class MediaGridAdapter extends BaseAdapter implements Filterable {
    /**
     * As with any android.widget.Filter, performFiltering runs on a worker thread and
     * publishResults on the UI thread, so items is only rebuilt on the UI thread while the raw
     * list is read under its own lock.
     */
    public class ItemFilter extends Filter {

        @Override
        public void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Holding the items lock makes the clear, refill and sort look like one step to the
            // other methods that lock items.
            synchronized (items) {
                items.clear();

                if (filterResults != null && filterResults.count > 0) {
                    // When no type filtering applied, values is the raw list itself; addAll copies
                    // its entries, so later removals from items leave the raw list alone.
                    items.addAll((Collection<? extends MediaItem>) filterResults.values);
                }
                // Sorting after every publish means the order of the raw list never matters to the
                // grid.
                Collections.sort(items);
            }
            notifyDataSetChanged();
            // The count is reported even when it is 0, so the listener also learns when the list
            // becomes empty.
            if (listener != null) {
                listener.onCountChanged(MediaGridAdapter.this, items.size());
            }

        }

        /**
         * The query is expected to be the JSON built by filter. An empty or unparsable query
         * leaves mode false and type -1, which lets the source list through unfiltered.
         */
        @Override
        public FilterResults performFiltering(CharSequence p1) {
            boolean fm=false;
            int ft=-1;
            try {
                JSONObject json = new JSONObject(p1.toString());
                if(json.has("FilterType")&&!json.isNull("FilterType"))
                    ft=json.getInt("FilterType");
                if(json.has("FilterMode")&&!json.isNull("FilterMode"))
                    fm=json.getBoolean("FilterMode");
            } catch (Exception e) {

            }

            List<?> lt = getList(fm);
            int type=ft;

            long time_start = System.currentTimeMillis();
            FilterResults fr = new FilterResults();

            List<MediaItem> ropItems;
            ropItems = new ArrayList<>();
            try {
                // Type -1 skips the loop and ropItems becomes the chosen raw list itself, not a
                // copy.
                if (!TextUtils.isEmpty(p1) && type != -1) {
                    if (lt != null) {
                        // removeItem locks the same list, so a deletion cannot change it while
                        // this loop walks it.
                        synchronized (lt) {
                        for (MediaItem _item : (List<MediaItem>) lt) {
                            // type 0 keeps pictures, type 1 keeps videos, other types keep everything
                            if (type == 0 ? _item.getPicFlag() != 1 : type == 1 && _item.getVideoFlag() != 1) {
                                continue;
                            }

                            ropItems.add(_item);
                        }
                        }
                    }
                    lt = ropItems;
                }
                ropItems = (List<MediaItem>) lt;

            } catch (Exception e) {
                e.printStackTrace();
            }
            time_start = System.currentTimeMillis() - time_start;
            fr.count = ropItems.size();
            fr.values = ropItems;
            return fr;
        }
    }

    /**
     * onCountChanged fires after every published filter result; onItemClick2 fires when a cell is
     * tapped, through clickListener.
     */
    public interface AdapterListener {
        void onCountChanged(MediaGridAdapter adapter, int count);

        void onItemClick2(MediaGridAdapter adapter, ItemViewHolder itemHolder);
    }

    /**
     * Holds one file's path plus values worked out once in the constructor: type, file name,
     * display title and, for videos, duration text. checked is the per-item selection that
     * applySelection sets and deleteSelected reads.
     */
    public static class MediaItem implements Comparable<Object> {
        public String path;
        public String fileName;
        public boolean checked;
        public String durationText, displayTime;
        public boolean infoLoaded;
        public com.tools.FileType mediaType;

        public boolean isSelectable() {
            return false;
        }

        /**
         * Nil gives -1, so under type 0 or type 1 such items are dropped along with every other
         * item whose flag is not 1.
         */
        public int getPicFlag() {
            if (mediaType == com.tools.FileType.Nil) {
                return -1;
            }

            if (mediaType == com.tools.FileType.PIC) {
                return 1;
            }

            return 0;
        }

        public int getVideoFlag() {
            if (mediaType == com.tools.FileType.Nil) {
                return -1;
            }

            if (mediaType == com.tools.FileType.MOV) {
                return 1;
            }

            return 0;
        }

        /**
         * Reads the file through initInfo while constructing, so building an item touches the disk
         * for video types.
         */
        public MediaItem(String path) {
            this.path = path;
            this.checked = false;
            this.durationText = null;
            this.displayTime = null;
            this.infoLoaded = false;
            this.mediaType = lgUtil.getFileType(path);

            fileName = readFileName();

            this.displayTime = getDisplayName(path);

            initInfo();
        }

        public static Device.Info getThumbInfo(MediaItem item) {
            return null;
        }

        public static com.tools.FileType getMediaType(MediaItem item) {
            return item.mediaType;
        }

        /**
         * For anything but an existing MOV-type file, durationText stays null, and bind then shows
         * empty text in the duration label.
         */
        public void initInfo() {
            if (this.mediaType == com.tools.FileType.MOV && isExistingFile()) {
                String[] ss = new String[1];
                durationText = loadMediaInfo(path, ss);
                String.format(Locale.ENGLISH, "getVideoTimes sd: [%20s][%s] %s path:%s",
                        displayTime, ss[0], durationText, path);
            }
        }

        /**
         * A null path makes new File throw NullPointerException, which is caught and reported as
         * false.
         */
        public boolean isExistingFile() {
            try {
                File f = new File(path);
                return f.isFile() && f.exists();
            } catch (Exception ex) {
                return false;
            }
        }

        /**
         * Returns the last element of the path, or null when the path is null.
         */
        public final String readFileName() {
            try {
                final File f = new File(path);
                return f.getName();
            } catch (Exception ex) {
                return null;
            }
        }

        // Returns the video duration as mm:ss and stores the creation (or last modified) time in outCreateTime[0].
        public String loadMediaInfo(String path, String[] outCreateTime) {
            // A null, empty or missing path returns null without writing outCreateTime.
            File f = !TextUtils.isEmpty(path) ? new File(path) : null;
            if (f == null || !f.isFile() || !f.exists())
                return null;

            try {
                String desc = null;
                String duration = null;
                String bitRate = null;
                String format = null;

                // For pictures desc stays null; only the creation time is produced.
                if (lgUtil.hasExtension(path, "jpg", "png", "jpeg")) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(path, options);
                } else if (lgUtil.hasExtension(path, "mov", "avi", "mp4")) {
                    MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                    try {
                        mmr.setDataSource(f.getAbsolutePath());
                        String width = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                        String height = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                        duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        bitRate = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
                        format = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        try {
                            mmr.release();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    // A duration of "125400" ms gives 125 s, which is 2 min and 5 s, so result is
                    // "02:05". Non-numeric metadata throws NumberFormatException, which the outer
                    // catch turns into a null return with outCreateTime left unset.
                    int totalTimeSeconds = duration != null ? Integer.parseInt(duration) / 1000 : 0;
                    int totalTimeMinutes = totalTimeSeconds / 60;
                    int remainingTimeSeconds = totalTimeSeconds % 60;

                    int _bitRate = bitRate != null ? Integer.parseInt(bitRate) : 0;
                    // Minutes are not folded into hours: 3725 s prints as "62:05".
                    String result = String.format(Locale.ENGLISH, "%02d:%02d", totalTimeMinutes, remainingTimeSeconds);

                    String details = "Duration:" + result
                            + "\nBitrate:" + lgUtil.formatFileSize(_bitRate) + "/s"
                            + "\nFormat:" + (format != null ? format : "*")
                            + "\n";
                    desc = result;
                }

                Path filePath = f.toPath();
                // NOFOLLOW_LINKS reads the attributes of a symbolic link itself rather than its
                // target.
                BasicFileAttributes attrs = Files.getFileAttributeView(filePath, BasicFileAttributeView.class, LinkOption.NOFOLLOW_LINKS).readAttributes();
                String create = lgUtil.formatDate(null, attrs.creationTime().toMillis());
                String lastModify = lgUtil.formatDate(null, attrs.lastModifiedTime().toMillis());

                outCreateTime[0] = TextUtils.isEmpty(create) ? lastModify : create;

                return desc;
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return null;
        }

        /**
         * Comparing with anything other than a MediaItem throws ClassCastException.
         */
        @Override
        public int compareTo(Object o) {

            return compareByPath(((MediaItem) o));
        }

        // Longer paths first, then reverse lexical order.
        public int compareByPath(MediaItem o1) {
            // An item with an empty path compares equal to every other item.
            if (TextUtils.isEmpty(path)) {
                return 0;
            }

            // With this path "a/9.jpg" (7 chars) and the other "a/10.jpg" (8 chars), diff is 1 and
            // this sorts after. With equal lengths, this "a.jpg" against "b.jpg" gives
            // "b".compareTo("a") = 1, so "b.jpg" comes first.
            int diff = Integer.valueOf(o1.path.length()).compareTo(TextUtils.isEmpty(path) ? 0 : path.length());
            return diff == 0 ? o1.path.compareTo(path) : diff;
        }
    }

    /**
     * One holder per inflated cell, stored as the tag of both the cell view and downloadButton.
     * getView reuses it for recycled views, refills item, selected and position, then calls bind.
     */
    public static class ItemViewHolder implements View.OnClickListener {
        public Context context;
        public View itemView;
        public ImageView snapshotImage, checkImage, flagImage;
        public ViewGroup downloadMainView;
        public ViewGroup downloadingView;
        public TextView downloadText;
        public lxImg downloadButton;
        public ImageView tfIcon;
        public TextView titleText, timeText;
        public MediaItem item;
        public boolean selected;
        public int position;
        public GridView gridView;
        public float cardWidth, cardHeight, progressWidth, progressHeight;

        public int downloadState = -1;
        public final Handler mainHandler = new Handler(Looper.getMainLooper());
        public boolean downloading = false;

        /**
         * layoutViews runs last because it needs the views looked up above, and it sets
         * progressWidth and progressHeight, which setProgress relies on.
         */
        public ItemViewHolder(GridView gridView, Context context, View view, float cardWidth, float cardHeight) {
            this.cardWidth = 240;
            this.cardHeight = 240;

            this.progressWidth = 150;
            this.progressHeight = 30;

            this.gridView = null;

            this.item = null;
            this.selected = false;
            this.position = -1;

            this.downloadState = -1;

            this.context = context;
            this.itemView = view;
            this.gridView = gridView;

            this.snapshotImage = itemView.findViewById(R.id.snapshot_image);
            this.checkImage = itemView.findViewById(R.id.check_image);
            this.flagImage = itemView.findViewById(R.id.flag_image);
            this.timeText = itemView.findViewById(R.id.timeText);
            this.titleText = itemView.findViewById(R.id.titleText);
            this.downloadMainView = itemView.findViewById(R.id.dl_mainview);
            this.downloadingView = itemView.findViewById(R.id.dling_view);
            this.downloadText = itemView.findViewById(R.id.dl_Text);
            this.tfIcon = itemView.findViewById(R.id.tficon_image);
            this.downloadButton = itemView.findViewById(R.id.donload_image);
            this.downloadButton.setStateImages(false
                    , R.drawable.album_download_nor, R.drawable.album_download_sel);
            this.downloadButton.setTag(this);
            this.downloadButton.setOnClickListener(this);

            layoutViews(cardWidth, cardHeight);
        }


        public void bind() {
            if (this.item == null)
                return;

            boolean isVideo = MediaItem.getMediaType(this.item) == com.tools.FileType.MOV;
            Device.Info thumbInfo = MediaItem.getThumbInfo(this.item);

            // Videos show a sidecar image at path + ".pic"; deleteFile removes that file together
            // with the video.
            if (this.item.isExistingFile()) {
                Glide.with(context)
                        .load(isVideo ? this.item.path + ".pic" : this.item.path)
                        .into(snapshotImage);
            } else {
                Glide.with(context)
                        .load("")
                        .into(snapshotImage);
            }

            // The check overlay appears only in select mode, and its image shows the item's
            // checked state.
            checkImage.setVisibility(this.selected ? View.VISIBLE : View.GONE);
            tfIcon.setVisibility(View.GONE);
            // The duration label and flag appear only for video files that still exist.
            timeText.setVisibility(isVideo && this.item.isExistingFile() ? View.VISIBLE : View.GONE);
            flagImage.setVisibility(isVideo && this.item.isExistingFile() ? View.VISIBLE : View.GONE);
            downloadButton.setVisibility(View.GONE);
            downloadMainView.setVisibility(View.GONE);
            checkImage.setImageResource(this.item.checked ? R.drawable.check_sel : R.drawable.check_nor);
            downloadButton.setSel(item.isSelectable());
            timeText.setText(this.item.durationText);
            titleText.setText(this.item.displayTime);

            // Resets the progress bar and its percent text to 0 for the newly bound item.
            setProgress(0);
        }

        /**
         * All sizes scale with cardHeight. For a 300 x 180 card, checkSize is 30.6, flagSize 54
         * and titleHeight 45, so the title takes the top 45 px band and the time the bottom one.
         */
        public void layoutViews(float cardWidth, float cardHeight) {
            final float margin = 5;
            final float checkSize = cardHeight * 0.17f;
            final float flagSize = cardHeight * 0.3f;
            final float titleHeight = cardHeight * 0.25f;

            lgUtil.setAbsLayoutSize(cardWidth, cardHeight, this.itemView);

            lgUtil.setViewMargins(0, 0, cardWidth, cardHeight, this.snapshotImage);

            lgUtil.setViewMargins(cardWidth - checkSize - margin, margin, checkSize, checkSize, checkImage);

            lgUtil.setViewMargins((cardWidth - flagSize) / 2, (cardHeight - flagSize) / 2, flagSize, flagSize, flagImage);
            lgUtil.setViewMargins((cardWidth - flagSize) / 2, (cardHeight - flagSize) / 2, flagSize, flagSize, downloadButton);
            lgUtil.setViewMargins(cardWidth - flagSize, cardHeight - flagSize, flagSize, flagSize, tfIcon);

            lgUtil.setViewMargins(0, cardHeight - titleHeight, cardWidth, titleHeight, timeText);
            lgUtil.setViewMargins(0, 0, cardWidth, titleHeight, titleText);

            // In the same 300 x 180 card, dlw = (300 - 108) * 0.9 = 172.8 and dlh = 24.3. The pill
            // is centred horizontally in the bottom flag band at y = 126 + 14.85, and the progress
            // area inside it is 168.8 x 22.3.
            final float dlw = (cardWidth - flagSize * 2) * 0.9f;
            final float dlh = cardHeight * 0.135f;

            this.progressWidth = dlw - 4;
            this.progressHeight = dlh - 2;

            ViewFactory.setFrame((cardWidth - dlw) / 2, (cardHeight - flagSize) + ((flagSize - dlh) / 2), dlw, dlh, downloadMainView);
            ViewFactory.setFrame(0, 0, dlw, dlh, downloadText);
            // A corner radius of half the height gives the pill rounded ends.
            lgUtil.setRoundedBackground(0, 1, Color.WHITE, dlh / 2, downloadMainView);
            lgUtil.setRoundedBackground(0xFF62B3D1, 0, Color.TRANSPARENT, this.progressHeight / 2, downloadingView);

            // Text is set in pixels at half of its band's height, so it scales with the card.
            timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleHeight * 0.5f);
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleHeight * 0.5f);
            downloadText.setTextSize(TypedValue.COMPLEX_UNIT_PX, dlh * 0.5f);
        }

        /**
         * Progress is clamped to 0..1. The bar stays as tall as it is wide until it reaches
         * progressHeight, so it starts as a small centred dot. With width 168.8, height 22.3 and
         * progress 0.05, the bar is 8.44 x 8.44 at y = 1 + 6.93, and the text reads "5%".
         */
        public void setProgress(float progress) {
            progress = progress > 1.0f ? 1.0f : progress < 0 ? 0 : progress;
            float p = progressWidth * progress;
            float vh = Math.min(p, progressHeight);
            ViewFactory.setFrame(2, 2 - 1 + (progressHeight - vh) / 2, progressWidth * progress, vh, downloadingView);
            downloadText.setText(String.format(Locale.ENGLISH, "%.0f%%", progress * 100f));
        }

        @Override
        public void onClick(View view) {
            // Only the download button has this holder as its click listener, set in the
            // constructor.
            if (view == this.downloadButton) {
                boolean selected = !downloadButton.getSel();
                onSelectionChanged(selected);
            }
        }

        public final void onSelectionChanged(boolean selected) {
        }

        public boolean setSelectedState(boolean selected) {
            this.selected = selected;
            return selected;
        }
    }

    /**
     * The filtered, sorted list the grid shows. Only publishResults refills it. Code that also
     * locks the raw lists takes this lock first, as deleteSelected does.
     */
    public final List<MediaItem> items = new ArrayList<>();
    /**
     * Both raw lists must hold MediaItem entries, because the filter and removeItem cast them.
     * getList chooses between them by filter mode.
     */
    public List sourceList = null;
    public List filterModeList = null;

    public Context context = null;
    public GridView gridView = null;
    public LayoutInflater inflater = null;
    /**
     * Used by getView as the parent width when the parent has not been measured yet (width below
     * 1).
     */
    public float defaultWidth = 1000f;

    /**
     * Select mode: while true, bind shows the check overlay on every cell.
     */
    public boolean editMode = false;
    public AdapterListener listener = null;

    /**
     * Shared by every cell, and it relies on each cell view's tag being its ItemViewHolder.
     */
    public final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object o = v.getTag();
            if (o instanceof ItemViewHolder) {
                ItemViewHolder vh = (ItemViewHolder) o;
                if (listener != null) {
                    listener.onItemClick2(MediaGridAdapter.this, vh);
                }
            }
        }
    };

    public MediaGridAdapter(Context context, GridView gridView, AdapterListener listener) {
        this.context = context;
        this.gridView = gridView;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        if (position >= 0 && position < items.size())
            return items.get(position);

        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder vh;
        if (convertView == null) {
            int spacing = gridView.getHorizontalSpacing();

            float thumbWidth = parent.getWidth();
            thumbWidth=thumbWidth<1?defaultWidth:thumbWidth;

            int columns = gridView.getNumColumns();
            thumbWidth = (thumbWidth - (columns - 1) * spacing) / columns;
            float thumbHeight = thumbWidth * 0.6f;

            View itemView = inflater.inflate(R.layout.imagelayout, parent, false);
            vh = new ItemViewHolder(gridView, context, itemView, thumbWidth, thumbHeight);
            itemView.setTag(vh);
            convertView = itemView;

            itemView.setOnClickListener(clickListener);
        } else {
            vh = (ItemViewHolder) convertView.getTag();
        }
        vh.item = (MediaItem) getItem(position);
        // Every cell gets the adapter-wide select mode, not a per-item value.
        vh.setSelectedState(editMode);
        vh.position = position;
        MediaItem.getThumbInfo(vh.item);

        vh.bind();
        return convertView;
    }



    public boolean isSelectMode() {
        return editMode;
    }

    // op 0 clears all checks, 1 checks all, anything else toggles each item
    public void applySelection(int op) {
        synchronized (items) {
            boolean value = false;
            for (MediaItem item : items) {
                if (op == 0)
                    value = false;
                else if (op == 1)
                    value = true;
                else
                    value = !item.checked;

                item.checked = value;
            }
        }

        // Notifying makes the bound cells redraw their check images.
        notifyDataSetChanged();
    }

    /**
     * Entering or leaving select mode clears all checks.
     */
    public void setSelectMode(boolean b) {
        editMode = b;
        applySelection(0);
    }

    /**
     * Only stores the list. Nothing is shown until filter runs.
     */
    public void setItems(List<?> lt) {
        this.sourceList = lt;
    }

    /**
     * Only cells inflated afterwards use the new width; existing cells keep their size.
     */
    public void setItemWidth(float w){
        this.defaultWidth = w;
    }

    /**
     * A null array does nothing. Each path removes at most its first match in items and in the
     * source list, and its file is deleted. The filter then reruns with the last mode and type.
     */
    public void removePaths(String[] paths) {
        if (paths == null) return;

        synchronized (items) {
            for (String s : paths) {
                for (Iterator<MediaItem> iterator = items.iterator(); iterator.hasNext(); ) {
                    MediaItem item = iterator.next();
                    if (s.equals(item.path)) {
                        // The item leaves the raw lists and the disk before the iterator drops it
                        // from items. iterator.remove is used because removing through the list
                        // during this loop would throw ConcurrentModificationException.
                        removeItem(item.path);
                        deleteFile(item.path);
                        iterator.remove();
                        break;
                    }
                }
            }
        }
        filter(fm, ft);
    }

    public void deleteSelected() {
        // Locks items, then sourceList and filterModeList through removeItem. Other code taking
        // these locks should use the same order.
        synchronized (items) {
            for (Iterator<MediaItem> iterator = items.iterator(); iterator.hasNext(); ) {
                MediaItem item = iterator.next();

                if (item.checked) {
                    removeItem(item.path);
                    deleteFile(item.path);
                    iterator.remove();
                }
            }
        }
        // Refiltering rebuilds items from the raw list, which no longer holds the deleted paths,
        // and reports the new count.
        filter(fm, ft);
    }

    public void removeItem(String path) {
        // sourceList must have been set by setItems, because synchronizing on null throws
        // NullPointerException. A file deleted while the SD-card toggle is on leaves the SD-card
        // list too.
        removeItem(sourceList, path);
        if (filterModeList != null) removeItem(filterModeList, path);
    }

    /**
     * An empty path is ignored. The break is required because removing from the list and then
     * continuing the for-each loop would throw ConcurrentModificationException.
     */
    public void removeItem(List list, String path) {
        synchronized (list) {
            if (!TextUtils.isEmpty(path)) {
                for (MediaItem item : (List<MediaItem>) list) {
                    if (path.equals(item.path)) {
                        list.remove(item);
                        break;
                    }
                }
            }
        }
    }

    // Deletes the file and, for videos, its ".pic" thumbnail.
    public void deleteFile(String path){
        if (!TextUtils.isEmpty(path)) {
            FileUtil.delete(context, path);

            // These are the same extensions that loadMediaInfo treats as video.
            if (lgUtil.hasExtension(path, "mp4", "mov", "avi")) {
                FileUtil.delete(context, path + ".pic");
            }
        }
    }

    /**
     * Returns a snapshot of the shown paths in display order, skipping null entries; items
     * filtered out by type are not included.
     */
    public String[] getPaths() {
        List<String> ss = new ArrayList<>();
        synchronized (items) {
            for (MediaItem i : items) {
                if (i == null)
                    continue;

                File f = new File(i.path);
                Device.Info t = MediaItem.getThumbInfo(i);

                ss.add(i.path);
            }

            return ss.toArray(new String[0]);
        }
    }

    /**
     * The last mode and type passed to filter, reused by removePaths and deleteSelected. The
     * defaults select sourceList unfiltered.
     */
    public boolean fm=false;
    public int ft=-1;
    /**
     * Returns null when the chosen list was never set.
     */
    public List getList(boolean fm)
    {
        if(fm) {
            return filterModeList;
        }
        else
        {
            return sourceList;
        }
    }

    // Turns the first run of digits in the file name (yyyyMMddHHmmss) into "yyyy-MM-dd HH:mm:ss".
    public static String getDisplayName(String path) {
        // For a name that starts with "x11112233445566y.mp4", the digit run "11112233445566"
        // becomes "1111-22-33 44:55:66". Digits beyond 14 are dropped. Only the first run counts,
        // so "a1b22.jpg" stops after "1" and returns the full name.
        if (path == null) return null;

        File f = new File(path);
        String n = f.getName();
        int i;
        StringBuilder s = new StringBuilder();
        boolean ok = false;
        for (i = 0; i < n.length(); i++) {
            char ch = n.charAt(i);
            if (ch >= '0' && ch <= '9') {
                s.append(ch);
                ok = true;
            } else if (ok) {
                break;
            }
        }

        if (s.length() < 14)
            return n;


        return s.substring(0, 4) + "-" + s.substring(4, 6) + "-" + s.substring(6, 8) + " " +
                s.substring(8, 10) + ":" + s.substring(10, 12) + ":" + s.substring(12, 14);
    }

    /**
     * Created once by getFilter and then shared by all filter calls.
     */
    public ItemFilter filter = null;


    /**
     * Mode and type travel as JSON because Filter.filter takes only a CharSequence. Filtering is
     * asynchronous, so items is not yet updated when this returns.
     */
    public void filter(boolean fm, int ft) {
        this.fm = fm;
        this.ft = ft;
        try {
            JSONObject json = new JSONObject();
            json.put("FilterMode",fm);
            json.put("FilterType",ft);
            getFilter().filter(json.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public Filter getFilter() {
        if (this.filter == null) {
            this.filter = new ItemFilter();
        }
        return filter;

    }

    /**
     * Grid children are only the cells on screen, so an item off screen is skipped here and drawn
     * when it scrolls in. A cell matches by the same instance or the same path, and only the first
     * match is rebound.
     */
    public void updateItem(MediaItem item) {
        if (gridView == null || item == null)
            return;

        for (int i = 0; i < gridView.getChildCount(); i++) {
            View v = gridView.getChildAt(i);
            Object o = v != null ? v.getTag() : null;
            if (o instanceof ItemViewHolder) {
                ItemViewHolder vh = (ItemViewHolder) o;
                if (vh.item != item && !vh.item.path.equals(item.path))
                    continue;

                vh.bind();
                break;
            }
        }
    }

    /**
     * Only items currently shown count; a checked item hidden by the type filter is not seen.
     */
    public boolean hasSelected() {
        synchronized (items) {
            for (MediaItem item : items) {
                if (item == null || !item.checked)
                    continue;

                return true;
            }
        }
        return false;
    }
}
