package unnamed;

import com.aldeza.fldpublic.ActBasic;

import java.text.SimpleDateFormat;

/**
 * Names of saved photos and recordings. The name starts with the 14-digit time stamp the albums
 * read back as the date.
 */
public class FileNames {
    public static final SimpleDateFormat timestampFormat = ActBasic.stampFormat;
}
