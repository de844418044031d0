/*
 * Tests where media files go and how they are named through FileUtil and FileNames, the hardware
 * encoder writing an mp4 both directly and through lxEglView, and the lxMvView panel's filter,
 * ripple and music controls. Each test gets a plain Activity built in setUp. The panel helper
 * places the panel over an lxEglView subclass that records each attached filter and counts render
 * requests, so tests see what the panel sends to the renderer. A static MediaPlayer create
 * listener collects each player's shadow, and filter settings are read from ShadowLxFilter records
 * found by the filter's native pointer.
 */
package com.aldeza.fldpublic;

import static com.aldeza.fldpublic.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.aldeza.fldpublic.lxCtrlView.lxMvView;
import com.briviLio.lxEglView;
import com.briviLio.lxFilter.lxFilter;
import com.lxMidea.lxHwEncoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import shadows.briviLio.lxFilter.ShadowLxFilter;
import unnamed.FileNames;
import unnamed.FileUtil;

/**
 * Photos, recordings and the MV panel: where files go and how they are named, the
 * encoder's output file, and the panel's filter and music choices reaching the renderer and player.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {
    private Application app;
    private Activity act;
    /**
     * Filters in the order the panel attached them to the render view.
     */
    private final List<lxFilter> attached = new ArrayList<>();
    /**
     * Render requests counted by the view subclass; a test resets it before the action it
     * measures.
     */
    private int renders = 0;
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    /** The phone's music as MediaStore lists it: two songs. */
    public static class AudioProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Selection, arguments and order are ignored. Each row's two values fill the
            // projection's columns in order, so the caller must ask for exactly two columns, an id
            // and then a name.
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[]{7L, "Song A"});
            c.addRow(new Object[]{9L, "Song B"});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        act = Robolectric.buildActivity(Activity.class).setup().get();
        // The listener is static in the shadow, which is why tearDown sets it back to null.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @After
    public void tearDown() {
        ShadowMediaPlayer.setCreateListener(null);
        Cleanup.closeAll();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Built as ActCtrlN builds it: the panel over the render view, given the screen size.
    private lxMvView panel() {
        lxEglView gl = new lxEglView(act) {
            @Override
            public int addFilter(lxFilter flt) {
                attached.add(flt);
                return super.addFilter(flt);
            }

            @Override
            public void requestRender() {
                renders++;
                super.requestRender();
            }
        };
        FrameLayout root = new FrameLayout(act);
        act.setContentView(root);
        lxMvView mv = new lxMvView(act);
        root.addView(mv);
        // By the time panel returns the looper has been idled once, and the tests expect the
        // lookup and ripple filters to be attached in that order by then.
        mv.setGlView(gl);
        mv.setLayoutParams(new FrameLayout.LayoutParams(1920, 1080));
        idle();
        return mv;
    }

    @Test
    public void everyFolderGetterGivesTheFolderTheAlbumsRead() {
        File pictures = app.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // All four getters must give the same folder, the app's external Pictures directory plus
        // the album name, and the PIC and REC folders must differ.
        for (String name : new String[]{"WiFi UAV PIC", "WiFi UAV REC", "WiFi UAV SDCar"}) {
            String dir = FileUtil.getDir(app, name);
            assertEquals(new File(pictures, name).getAbsolutePath(), dir);
            assertEquals(dir, FileUtil.getAlbumDir(app, name));
            assertEquals(dir, FileUtil.getDirPath(app, name));
            assertEquals(dir, FileUtil.getDirectory(app, name));
        }
        assertNotEquals(FileUtil.getDir(app, "WiFi UAV PIC"), FileUtil.getDir(app, "WiFi UAV REC"));
        assertTrue(FileUtil.ensureDir(FileUtil.getDir(app, "WiFi UAV REC")));
        assertTrue(new File(FileUtil.getDir(app, "WiFi UAV REC")).isDirectory());
        // ensureDir reports whether the directory exists afterwards; for an empty path it gives
        // false.
        assertFalse(FileUtil.ensureDir(""));
    }

    @Test
    public void fileNamesStartWithTheTimeTheAlbumsReadBack() {
        // Calendar months count from zero, so the 4 here becomes 05 in the expected prefix, which
        // packs year, month, day, hour, minute and second with no separators.
        Date taken = new GregorianCalendar(2024, 4, 6, 7, 8, 9).getTime();
        assertTrue(FileNames.timestampFormat.format(taken).startsWith("20240506070809"));
    }

    @Test
    public void encoderWritesTheRecordingIntoTheRecFolder() throws Exception {
        String dir = FileUtil.getDir(app, "WiFi UAV REC");
        FileUtil.ensureDir(dir);
        File out = new File(dir, FileNames.timestampFormat.format(new Date()) + ".mp4");
        lxHwEncoder enc = new lxHwEncoder(640, 480, null, out.getAbsolutePath());
        // The output file exists as soon as the encoder is constructed, before any frame is
        // encoded.
        assertTrue(out.isFile());
        assertEquals(0, enc.getRecTimeMs());
        // the muxer starts once the codec reports its output format
        for (int i = 0; i < 500 && enc.getRecState() != 2; i++) Thread.sleep(10);
        assertEquals(2, enc.getRecState());
        // idleFor advances the looper's clock, not wall time, and getRecTimeMs then reads exactly
        // 1500, so recording time is measured on that clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(1500, enc.getRecTimeMs());
        enc.release();
        // release drops the state back to 0 and leaves the file in place.
        assertEquals(0, enc.getRecState());
        assertTrue(out.isFile());
    }

    @Test
    public void recordingThroughTheViewLeavesTheMp4AndItsCover() throws Exception {
        lxEglView gl = new lxEglView(act);
        gl.set(Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888));
        String dir = FileUtil.getDir(app, "WiFi UAV REC");
        FileUtil.ensureDir(dir);
        String path = new File(dir, FileNames.timestampFormat.format(new Date()) + ".mp4").getAbsolutePath();
        final boolean[] stopped = {false};
        lxHwEncoder.HwEncoderCallback done = new lxHwEncoder.HwEncoderCallback() {
            @Override
            public void lgHwEncoderSpsPps(byte[] sps, byte[] pps, int width, int height) {
            }

            @Override
            public void lgHwEncoderH264(byte[] data, long pts, int flags) {
            }

            @Override
            public void lgHwEncoderStop() {
                stopped[0] = true;
            }
        };
        assertEquals(0, gl.startARecord(app, 640, 360, null, path, false, done, null));
        assertNotEquals(0, gl.getRecState());
        // A second start while one recording is running is refused with -1, and the first one
        // carries on.
        assertEquals(-1, gl.startARecord(app, 640, 360, null, path, false, done, null));
        // A frame set after the start gives the encoder input; the loop waits up to about 5 s for
        // the file to gain bytes.
        gl.set(Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 500 && new File(path).length() == 0; i++) Thread.sleep(10);
        // The snapshot taken while recording becomes the cover file next to the mp4.
        gl.snapshot(853, 480, 1, path + ".pic");
        assertEquals(0, gl.stopRecord());
        assertEquals(0, gl.getRecState());
        // The stop callback can arrive after stopRecord has returned, hence the wait on the flag;
        // a later stop with nothing recording gives -2.
        for (int i = 0; i < 500 && !stopped[0]; i++) Thread.sleep(10);
        assertTrue(stopped[0]);
        assertTrue(new File(path).length() > 0);
        assertTrue(new File(path + ".pic").length() > 0);
        assertEquals(-2, gl.stopRecord());
    }

    @Test
    public void encoderRefusesAnEmptyFrameSize() throws Exception {
        try {
            // Zero width must end in ArithmeticException. A normal return fails the test, and any
            // other exception escapes and fails it too.
            new lxHwEncoder(0, 480, null, new File(app.getCacheDir(), "x.mp4").getAbsolutePath());
        } catch (ArithmeticException e) {
            return;
        }
        throw new AssertionError("no error for a 0x480 recording");
    }

    @Test
    public void filterSelectionReachesTheView() {
        lxMvView mv = panel();
        assertEquals(2, attached.size());
        assertSame(mv.lookupFilter, attached.get(0));
        assertSame(mv.waterRippleFilter, attached.get(1));
        ShadowLxFilter.Filter lookup = ShadowLxFilter.get(mv.lookupFilter.getNativePtr());
        assertFalse(lookup.use);

        mv.filterButton.performClick();
        assertEquals(View.VISIBLE, mv.filterList.getVisibility());
        // The strip offers eight filter entries once the filter button is pressed.
        assertEquals(8, mv.filterList.getAdapter().getCount());
        idle();
        // a tap on the second cell of the strip, as a finger gives it
        View cell = mv.filterList.getChildAt(1);
        int[] at = new int[2];
        cell.getLocationOnScreen(at);
        // Reset just before the tap, so the single expected render request is the one the
        // selection causes.
        renders = 0;
        // The tap is aimed at the centre of the second cell in screen coordinates; the helper
        // turns it into the strip's own coordinates.
        tap(mv.filterList, at[0] + cell.getWidth() / 2f, at[1] + cell.getHeight() / 2f);
        assertTrue(lookup.use);
        // After the selection the lookup filter is on, holds a 512-wide bitmap and has strength
        // 0.8, and the strength bar is shown.
        assertEquals(512, lookup.bitmap.getWidth());
        assertEquals(0.8f, lookup.vl, 1e-6);
        assertEquals(View.VISIBLE, mv.intensitySeekBar.getVisibility());
        assertEquals(1, renders);

        // Moving the bar writes straight into the filter record's vl.
        mv.intensitySeekBar.setProgress(150);
        assertEquals(0f, lookup.vl, 1e-6);
        // Choosing position 0 directly, without a touch, turns the lookup filter off and hides the
        // strength bar.
        mv.onItemClick(mv.filterList, null, 0, 0);
        assertFalse(lookup.use);
        assertEquals(View.GONE, mv.intensitySeekBar.getVisibility());
    }

    @Test
    public void rippleButtonTurnsTheRippleOnAndOff() {
        lxMvView mv = panel();
        ShadowLxFilter.Filter ripple = ShadowLxFilter.get(mv.waterRippleFilter.getNativePtr());
        mv.waterRippleButton.performClick();
        assertTrue(ripple.use);
        assertTrue(mv.getWaterRippleFilter());
        // The speed given here is stored as the ripple record's phase.
        mv.setWaterRippleAddSpeed(0.1f);
        assertEquals(0.1f, ripple.phase, 1e-6);
        mv.waterRippleButton.performClick();
        assertFalse(ripple.use);
    }

    @Test
    public void scannedTrackIsPreviewedAndBecomesTheRecordingsMusic() {
        // Registered under the MediaStore authority, so the panel's scan reads the provider's two
        // rows.
        Robolectric.setupContentProvider(AudioProvider.class, MediaStore.AUTHORITY);
        lxMvView mv = panel();
        mv.scanMusic();
        // The scan completes through the looper, so the loop idles, then sleeps 10 ms, up to 500
        // times until mode is 1.
        for (int i = 0; i < 500 && mv.mode != 1; i++) {
            idle();
            if (mv.mode != 1) sleep();
        }
        assertEquals(1, mv.mode);
        assertEquals(2, mv.localMusic.size());
        assertEquals("Song B", mv.localMusic.get(1).getDisplayName());
        Uri song = mv.localMusic.get(1).getUri(app);
        // The song's address is the external audio content URI with the row id 9 appended.
        assertEquals(Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "9"), song);
        // The shadow player needs media info registered for a source before it can play it; this
        // gives that URI a 3000 ms track.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, song), new ShadowMediaPlayer.MediaInfo(3000, 0));
        assertNull(mv.getMusicUri());

        mv.musicButton.performClick();
        assertTrue(mv.popupWindow.isShowing());
        // Choosing list position 1 must close the popup, make Song B the recording's music, mark
        // the button selected and start a preview player.
        mv.musicListView.performItemClick(null, 1, 0);
        assertFalse(mv.popupWindow.isShowing());
        assertEquals(song, mv.getMusicUri());
        assertTrue(mv.musicButton.getSel());
        ShadowMediaPlayer preview = players.get(players.size() - 1);
        assertEquals(ShadowMediaPlayer.State.STARTED, preview.getState());

        mv.exitButton.performClick();
        // Leaving the panel takes the preview player to its end state.
        assertEquals(ShadowMediaPlayer.State.END, preview.getState());
    }

    @Test
    public void muteChoiceStopsThePreviewAndLeavesNoMusic() throws InterruptedException {
        lxMvView mv = panel();
        // opening the panel copies each built-in track from the assets into the music folder
        File music = app.getExternalFilesDir("music");
        // Entry 0 is left out of the wait; each other built-in track must appear in the music
        // folder with a non-zero size.
        for (lxMvView.Track t : mv.builtinMusic.subList(1, mv.builtinMusic.size())) {
            waitFor(() -> new File(music, t.name).length() > 0);
        }
        mv.musicButton.performClick();
        // Position 0 leaves no music chosen, clears the button's selection and creates no player
        // at all.
        mv.musicListView.performItemClick(null, 0, 0);
        assertNull(mv.getMusicUri());
        assertFalse(mv.musicButton.getSel());
        assertTrue(players.isEmpty());
    }

    /**
     * dispatchTouchEvent expects view-local coordinates, so the screen point is shifted by the
     * view's screen position; a point at screen x 300 over a view at x 100 arrives as x 200. Down
     * and up are sent, then 400 ms of looper time lets delayed click handling run.
     */
    private static void tap(View v, float x, float y) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent ev = MotionEvent.obtain(0, 0, action, x, y, 0);
            ev.offsetLocation(-at[0], -at[1]);
            v.dispatchTouchEvent(ev);
            ev.recycle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    private static void sleep() {
        // InterruptedException is rethrown unchecked so the polling loop in a test can call this
        // without declaring it.
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
