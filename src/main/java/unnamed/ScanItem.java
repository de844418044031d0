/*
 * Record for one gallery entry: its path, a selection flag, a display date parsed from the file
 * name and, for videos, an mm:ss duration string. The constructor calls readMediaInfo for mov, avi
 * and mp4 files, reading metadata from disk right away. The file timestamp comes back through a
 * one-slot array and is only logged. readMediaInfo also measures images, but returns null for
 * them, so only videos get a duration.
 */
package unnamed;

import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributeView;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Locale;

public class ScanItem {
    final ScanFileAdapter owner;
    public String path = null;
    public boolean selected = false;
    public String duration = null;
    public String dateText = null;
    public ScanItem( ScanFileAdapter creator, String sourcePath ) {
        this.owner = creator;
        this.path = sourcePath;
        // Falls back to the bare file name when it holds no run of at least 14 digits.
        this.dateText = ScanFileAdapter.parseDateFromName( this.path );
        if( LayoutUtil.isFileType( this.path, "mov", "avi", "mp4" ) ) { // < m4v 不识别
            // One-element array used as an out parameter for the file date.
            String[] result = new String[1];
            this.duration = readMediaInfo( this.path, result );
            Log.d( "ScanAdapter", "getVideoTimes: [" + this.dateText + "][" + result[0] + "] " + this.duration + "  " + this.path );
        }
    }
    // 读取媒体信息, 文件时间从参数2中返回
    // 返回信息规则:
    // - 视频文件: 时长
    // - 其它文件: null
    public String readMediaInfo( String filePath, String[] modifyDate ) {
        // 1. 检查文件路径
        File file = null;
        // Returns null without touching modifyDate when the path is empty or does not name an
        // existing regular file.
        if( !TextUtils.isEmpty( filePath ) ) {
            file = new File( filePath );
        }
        if( file == null || !file.isFile() || !file.exists() ) {
            return null;
        }
        try {
            // 2. 加载本地文件
            String desc = null;
            String width = null, height = null, format = null;
            long duration = 0;
            int rate = 0;
            // 3. 识别文件类型
            if( LayoutUtil.isFileType( filePath, "jpg", "png", "jpeg" ) ) {
                // 4. 解码图片文件
                BitmapFactory.Options options = new BitmapFactory.Options();
                // A bounds-only decode fills outWidth and outHeight without allocating pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile( filePath, options );
                // 5. 识别图片尺寸
                width = "" + options.outWidth;
                height = "" + options.outHeight;
            } // < decode jpg
            else
            if( LayoutUtil.isFileType( filePath, "mov", "avi", "mp4" ) ) {
                // 6. 解码视频文件
                String durationStr = null;
                String rateStr = null;
                MediaMetadataRetriever retriever = null;
                try {
                    retriever = new MediaMetadataRetriever();
                    retriever.setDataSource( file.getAbsolutePath() );
                    // 7. 识别视频尺寸
                    width = retriever.extractMetadata( MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH );
                    height = retriever.extractMetadata( MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT );
                    // 8. 识别视频时长
                    durationStr = retriever.extractMetadata( MediaMetadataRetriever.METADATA_KEY_DURATION );
                    // 9. 识别视频码率
                    rateStr = retriever.extractMetadata( MediaMetadataRetriever.METADATA_KEY_BITRATE );
                    // 10. 识别视频格式
                    format = retriever.extractMetadata( MediaMetadataRetriever.METADATA_KEY_MIMETYPE );
                }
                catch( Exception ex ) {
                    // Metadata failures are printed and swallowed; the duration then stays 0 and
                    // formats as 00:00.
                    ex.printStackTrace();
                }
                finally {
                    // 11. 关闭视频解码器
                    if( retriever != null ) {
                        try {
                            // Release runs in finally, so the retriever is freed whether or not
                            // extraction threw.
                            retriever.release();
                        }
                        catch( Exception ex ) {
                            ex.printStackTrace();
                        }
                    }
                }
                // 12. 解析视频时长
                // 时长特殊处理，xxx毫秒转为分钟、秒表示
                long m_minuter = 0;
                long m_second = 0;
                if( durationStr != null ) {
                    // Milliseconds become whole seconds, e.g. "125400" gives 125 s, then 2 min 5
                    // s, shown as 02:05. A non-numeric string throws, and the outer catch turns
                    // that into a null result.
                    duration = Integer.parseInt( durationStr ) / 1000;
                }
                // 不足一秒的部分舍去
                m_minuter = duration / 60;
                m_second = duration % 60;
                // 13. 解析视频码率
                if( rateStr != null ) {
                    rate = Integer.parseInt( rateStr );
                }
                // 14. 生成时长描述
                desc = String.format( Locale.ENGLISH, "%02d:%02d", m_minuter, m_second );
                // Placeholder printed in the log when no MIME type was found.
                String blank = "*";
                Log.d( "ScanAdapter", "showFileInFoWindow: " +
                    "Duration:" + desc + '\n' +
                    "Bitrate:" + LayoutUtil.formatSize( rate ) + "/s\n" +
                    ("Format:" + (format != null ? format : blank)) + '\n' +
                    ""
                );
            } // < decode video
            // 15. 识别文件创建时间
            String cDate = null;
            String mDate = null;
            Path path = null;
            // On API 26 and newer, attributes are read without following symbolic links and the
            // creation time is available; older versions only offer the last-modified time.
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
                path = file.toPath();
                BasicFileAttributeView basicView = Files.getFileAttributeView( path, BasicFileAttributeView.class, LinkOption.NOFOLLOW_LINKS );
                BasicFileAttributes attributes = basicView.readAttributes();
                cDate = LayoutUtil.formatTime( null, attributes.creationTime().toMillis() );
                mDate = LayoutUtil.formatTime( null, attributes.lastModifiedTime().toMillis() );
            } // < 8.0 above
            else {
                mDate = LayoutUtil.formatTime( null, file.lastModified() );
            }
            // Creation time wins when it formats to a non-empty string; otherwise the modified
            // time is used.
            modifyDate[0] = !TextUtils.isEmpty( cDate ) ? cDate : mDate;
            // 16. 返回描述
            return desc;
        }
        catch( Exception ex ) {
            // Any exception here, including from reading attributes, makes the whole call return
            // null even if a duration was already computed.
            ex.printStackTrace();
        }
        return null;
    }
}
