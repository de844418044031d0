/*
 * Runs the album screens under Robolectric against real files. setUp writes two pictures and one
 * recording into the app's picture and recording folders. Each test starts an activity, clicks its
 * views and idles the main looper so posted work runs. Scans and grid filtering finish on worker
 * threads, so the tests poll with waitFor instead of asserting right after a click. Hand-offs
 * between screens are checked through the started intents and the returned result intent, not by
 * running the next activity.
 */
package com.aldeza.fldpublic;

import static com.aldeza.fldpublic.Screens.find;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsavik.ActPhoto;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import unnamed.AlbumScanner;
import unnamed.FileUtil;

/**
 * The album jobs: type chooser, local and merged albums, and the photo viewer, on a few
 * pictures and recordings saved in the app's folders.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumsTest {

    private Application app;
    private String picDir;
    private String recDir;
    private String pic1;
    private String pic2;
    private String video;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        picDir = FileUtil.getAlbumDir(app, "WiFi UAV PIC");
        recDir = FileUtil.getAlbumDir(app, "WiFi UAV REC");
        FileUtil.makeDirs(picDir);
        FileUtil.makeDirs(recDir);
        // The file names are timestamps, which the viewer turns into its bottom title. One jpg and
        // one png cover both picture extensions.
        pic1 = write(picDir, "20260101120000123.jpg");
        pic2 = write(picDir, "20260102120000123.png");
        video = write(recDir, "20260103120000123.mp4");
        // Registers a bitmap frame at time 0 for the recording so the metadata retriever has an
        // image for it.
        ShadowMediaMetadataRetriever.addFrame(video, 0, Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888));
    }

    @After
    public void tearDown() {
        Cleanup.closeAll();
    }

    private static String write(String dir, String name) throws Exception {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // 64 bytes so the file is not empty; the scanner test shows that zero-length pictures
            // are left out.
            out.write(new byte[64]);
        }
        return file.getAbsolutePath();
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup runs create, start and resume; idle then flushes what those steps posted to the
        // main looper.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The grid is filtered on a worker thread: waits until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 100 rounds of 20 ms, about 2 s in all, each followed by an idle so results posted
        // from worker threads get delivered. The final assert fails the test if the condition
        // never held.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private void confirm(ActBasic activity) {
        // The confirmation prompt is found by the text of its Yes button inside the activity's
        // prompt view.
        TextView yes = find(activity.getPromitView(), app.getString(R.string.tip_YesBtn));
        assertNotNull(yes);
        yes.performClick();
        idle();
    }

    private static void click(View view) {
        view.performClick();
        idle();
    }

    private ActAlbum album(boolean photos) throws InterruptedException {
        ActAlbum album = start(ActAlbum.class, new Intent(app, ActAlbum.class).putExtra("PHOTONAME", photos));
        // Waits for both the adapter count and the grid's child views, because the grid lays out
        // its cells after the adapter fills and getChildAt(0) would be null before that.
        waitFor(() -> album.adapter.getCount() > 0 && album.gridView.getChildCount() > 0);
        return album;
    }

    private static void assertStarted(Class<?> type, Intent intent) {
        assertNotNull(intent);
        // Compares only the target class name, not extras or flags.
        assertEquals(type.getName(), intent.getComponent().getClassName());
    }

    // ---- jobs ----

    @Test
    public void typeChooserCountsMakesCoversAndOpensAlbums() throws Exception {
        // A non-media file in the recording folder; the chooser is expected to delete it while
        // counting.
        write(recDir, "broken.txt");
        ActFTypeSel chooser = start(ActFTypeSel.class, null);

        // The two pictures and one recording from setUp, read from the labels' text.
        assertEquals("2", chooser.photoCountText.getText().toString());
        assertEquals("1", chooser.videoCountText.getText().toString());
        // Opening the chooser makes a cover for the recording: its path with .pic appended.
        assertTrue(new File(video + ".pic").exists());
        assertFalse(new File(recDir, "broken.txt").exists());

        click(chooser.photoButton);
        Intent next = shadowOf(chooser).getNextStartedActivity();
        assertStarted(ActAlbum.class, next);
        assertTrue(next.getBooleanExtra("PHOTONAME", false));
        click(chooser.videoButton);
        // Read with a default of true, so a missing extra would fail just as a wrong one would.
        assertFalse(shadowOf(chooser).getNextStartedActivity().getBooleanExtra("PHOTONAME", true));
        click(chooser.backButton);
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void albumSelectsAndDeletesAfterConfirmation() throws Exception {
        ActAlbum album = album(true);
        assertEquals(2, album.adapter.getCount());
        ImageView thumb = album.gridView.getChildAt(0).findViewById(R.id.snapshot_image);
        // Thumbnails load asynchronously, so the test waits for the first cell's image.
        waitFor(() -> thumb.getDrawable() != null);

        click(album.deleteButton);
        // Deleting with nothing selected only shows this toast, without a confirmation prompt.
        assertEquals(app.getString(R.string.tip_noSelPic), ShadowToast.getTextOfLatestToast());

        click(album.selectButton);
        assertTrue(album.adapter.isSelectMode());
        // The path is read before the delete because the adapter drops it afterwards.
        String first = album.adapter.getPaths()[0];
        click(album.gridView.getChildAt(0));
        assertTrue(album.adapter.hasSelected());
        click(album.deleteButton);
        confirm(album);

        // The deletion finishes off the main thread; afterwards one picture remains and select
        // mode has ended.
        waitFor(() -> album.adapter.getCount() == 1);
        assertFalse(new File(first).exists());
        assertFalse(album.adapter.isSelectMode());
    }

    @Test
    public void albumTapOpensViewerAndDeletedPathsLeaveTheGrid() throws Exception {
        // false opens the recording album, which holds only the one video.
        ActAlbum album = album(false);
        click(album.gridView.getChildAt(0));

        // The viewer is started for a result, so it shows up among activities started for result,
        // not among plain starts.
        Intent viewer = shadowOf(album).getNextStartedActivityForResult().intent;
        assertStarted(ActPhoto.class, viewer);
        assertEquals(video, viewer.getStringExtra("eCurSelItem"));
        assertArrayEquals(new String[]{video}, viewer.getStringArrayExtra("ePathListKey"));

        // Sends back DelPaths as the viewer would; the album then deletes the file and its .pic
        // cover and drops it from the grid.
        shadowOf(album).receiveResult(viewer, Activity.RESULT_OK,
                new Intent().putExtra("DelPaths", new String[]{video}));
        waitFor(() -> album.adapter.getCount() == 0);
        assertFalse(new File(video).exists());
        assertFalse(new File(video + ".pic").exists());
    }

    @Test
    public void albumSdTabsFilterAndDeletedPathsStayGone() throws Exception {
        // With PHOTONAME true, the picture tab starts selected and the grid shows both pictures.
        ActAlbumSd album = start(ActAlbumSd.class, new Intent(app, ActAlbumSd.class).putExtra("PHOTONAME", true));
        waitFor(() -> album.adapter.getCount() == 2);
        assertTrue(album.picTab.getSel());

        click(album.recTab);
        waitFor(() -> album.adapter.getCount() == 1);
        assertArrayEquals(new String[]{video}, album.adapter.getPaths());

        click(album.picTab);
        waitFor(() -> album.adapter.getCount() == 2);
        click(album.gridView.getChildAt(0));
        Intent viewer = shadowOf(album).getNextStartedActivityForResult().intent;
        assertStarted(ActPhoto.class, viewer);
        // Deletes whichever path the viewer opened, so the test does not depend on the grid's
        // order.
        String deleted = viewer.getStringExtra("eCurSelItem");
        shadowOf(album).receiveResult(viewer, Activity.RESULT_OK,
                new Intent().putExtra("DelPaths", new String[]{deleted}));
        waitFor(() -> album.adapter.getCount() == 1);

        click(album.recTab);
        // After the deletion both tabs hold one item, so the count alone cannot tell which tab is
        // shown; curType 1 for recordings and 0 for pictures settles it.
        waitFor(() -> album.adapter.getCount() == 1 && album.curType == 1);
        click(album.picTab);
        waitFor(() -> album.curType == 0 && album.adapter.getCount() == 1);
        // The rescan when returning to the picture tab must not bring the deleted path back.
        assertFalse(Arrays.asList(album.adapter.getPaths()).contains(deleted));
    }

    @Test
    public void sdAlbumLeftMidScanOrTurnedAfterwardsDoesNotCrash() throws Exception {
        ActivityController<ActAlbumSd> controller = Robolectric.buildActivity(ActAlbumSd.class,
                new Intent(app, ActAlbumSd.class).putExtra("PHOTONAME", true)).setup();
        ActAlbumSd album = controller.get();
        waitFor(() -> album.adapter.getCount() == 2);
        // the lock on the activity holds the next scan in scanDir until the screen is gone
        synchronized (album) {
            // Starts a new scan that blocks on the activity's lock, so pause, stop and destroy run
            // while it waits.
            album.loadAlbumFiles();
            Thread.sleep(100);
            controller.pause().stop().destroy();
        }
        // Leaving the synchronized block lets the held scan finish after the activity is gone; the
        // sleep and idle deliver whatever it posts.
        Thread.sleep(200);
        idle();
        // A rotation after destruction; the test passes if nothing here throws.
        ShadowDisplayManager.changeDisplay(Display.DEFAULT_DISPLAY, "+land");
        idle();
    }

    @Test
    public void albumSdToggleListsTheSdCardFolderAndItsDeletionsStayGone() throws Exception {
        String sdDir = FileUtil.getAlbumDir(app, "WiFi UAV SDCar");
        FileUtil.makeDirs(sdDir);
        // This picture plus the two from setUp make the 3 that the merged album shows first.
        String sdPic = write(sdDir, "20260104120000123.jpg");
        ActAlbumSd album = start(ActAlbumSd.class, new Intent(app, ActAlbumSd.class).putExtra("PHOTONAME", true));
        waitFor(() -> album.adapter.getCount() == 3);
        click(album.sdCardButton);
        // The SD toggle narrows the grid to the SD folder's single picture.
        waitFor(() -> album.adapter.getCount() == 1 && album.gridView.getChildCount() > 0);
        assertArrayEquals(new String[]{sdPic}, album.adapter.getPaths());

        click(album.selectButton);
        click(album.gridView.getChildAt(0));
        click(album.deleteButton);
        confirm(album);
        // Checked without waiting: the file is already gone once confirm has idled the looper.
        assertFalse(new File(sdPic).exists());
        click(album.sdCardButton);
        // Toggling off shows the two local pictures; toggling on again shows an empty SD folder,
        // so the deleted picture stays gone.
        waitFor(() -> album.adapter.getCount() == 2);
        click(album.sdCardButton);
        waitFor(() -> album.adapter.getCount() == 0);
    }

    private ActPhoto viewer(String current, String... paths) {
        Intent intent = new Intent(app, ActPhoto.class).putExtra("eCurSelItem", current).putExtra("ePathListKey", paths);
        return start(ActPhoto.class, intent);
    }

    @Test
    public void photoPagesDeletesAndReturnsDeletedPaths() {
        // pic2 is the second of three paths, so the pager opens at index 1 and the counter reads
        // 2/3. The title is pic2's file-name timestamp formatted as date and time.
        ActPhoto photo = viewer(pic2, pic1, pic2, video);
        assertEquals(1, photo.m_pViewPager.getCurrentItem());
        assertEquals("2/3", photo.m_pPageCounter.getText().toString());
        assertEquals("2026-01-02 12:00:00", photo.m_pBtmTitleView.getText().toString());

        click(photo.m_pDeleteBtn);
        confirm(photo);
        // Deleting the current page shrinks the list to two, and the video slides into index 1.
        assertEquals("2/2", photo.m_pPageCounter.getText().toString());
        assertEquals(video, photo.m_pPhotoAdapter.getPath(photo.m_pViewPager.getCurrentItem()));

        photo.m_pViewPager.setCurrentItem(0);
        idle();
        assertEquals("1/2", photo.m_pPageCounter.getText().toString());

        click(photo.m_pReturnBtn);
        assertTrue(photo.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(photo).getResultCode());
        // Only the deleted path comes back, with RESULT_OK.
        assertArrayEquals(new String[]{pic2}, shadowOf(photo).getResultIntent().getStringArrayExtra("DelPaths"));
        // The album deletes the file when it gets the path back.
        assertTrue(new File(pic2).exists());
    }

    @Test
    public void photoShowsInfoAndSharesThroughFileProvider() {
        ActPhoto photo = viewer(pic1, pic1, video);
        click(photo.m_pInfoBtn);
        assertTrue(photo.m_infoPopup.isShowing());
        TextView info = (TextView) ((ViewGroup) photo.m_infoPopup.getContentView()).getChildAt(0);
        // The info popup's first child shows text that contains the file name.
        assertTrue(info.getText().toString().contains("20260101120000123.jpg"));
        photo.m_infoPopup.dismiss();

        click(photo.m_pFwdBtn);
        // The share goes through a chooser; the actual send intent is stored in its EXTRA_INTENT.
        Intent send = shadowOf(photo).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream URI's authority is the app's file provider.
        assertEquals("com.aldeza.fldpublic.fileprovider", uri.getAuthority());

        photo.m_pViewPager.setCurrentItem(1);
        idle();
        click(photo.m_pFwdBtn);
        send = shadowOf(photo).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The MIME type follows the current page: image for the picture, video for the recording.
        assertEquals("video/*", send.getType());
    }

    // ---- rules ----

    @Test
    public void scannerTellsPicturesFromVideos() throws Exception {
        // Extensions match regardless of case (a.JPEG counts). The zero-length empty.jpg is left
        // out, a .pic cover is not listed as a video, and .txt files are neither.
        write(picDir, "a.JPEG");
        new File(picDir, "empty.jpg").createNewFile();
        write(recDir, "b.mov");
        write(recDir, "b.mov.pic");
        write(recDir, "c.txt");

        assertEquals(Arrays.asList("20260101120000123.jpg", "20260102120000123.png", "a.JPEG"),
                names(AlbumScanner.listPictures(picDir)));
        assertEquals(Arrays.asList("20260103120000123.mp4", "b.mov"), names(AlbumScanner.listVideos(recDir)));
        assertTrue(names(AlbumScanner.listPictures(recDir)).isEmpty());
    }

    private static List<String> names(List<MediaGridAdapter.MediaItem> items) {
        List<String> names = new ArrayList<>();
        for (MediaGridAdapter.MediaItem item : items) {
            names.add(item.fileName);
        }
        // Sorted because the scanner's order is not part of what is checked.
        names.sort(null);
        return names;
    }

    @Test
    public void displayNameFormatsTheTimestampOfTheFileName() {
        // A 17-digit timestamp after IMG_ becomes date and time to the second, and its last three
        // digits are dropped. A name without one comes back as the bare file name.
        assertEquals("2026-01-02 15:30:45", MediaGridAdapter.getDisplayName("/x/IMG_20260102153045987.jpg"));
        assertEquals("clip123.mp4", MediaGridAdapter.getDisplayName("/x/clip123.mp4"));
    }

    @Test
    public void removedPathsAreDeletedWithTheirCoverAndLeaveTheSource() throws Exception {
        write(recDir, "20260103120000123.mp4.pic");
        MediaGridAdapter adapter = album(true).adapter;
        // One video and two pictures, kept in a list the test holds so it can see what removePaths
        // does to it.
        List<MediaGridAdapter.MediaItem> source = new ArrayList<>(AlbumScanner.listVideos(recDir));
        source.addAll(AlbumScanner.listPictures(picDir));
        adapter.setItems(source);
        // filter(false, 1) shows recordings only, here the single video.
        adapter.filter(false, 1);
        waitFor(() -> adapter.getCount() == 1);

        // A null array is accepted and changes nothing.
        adapter.removePaths(null);
        adapter.removePaths(new String[]{video});
        assertFalse(new File(video).exists());
        assertFalse(new File(video + ".pic").exists());
        // The removed entry is also gone from the list passed to setItems, which now holds only
        // the two pictures.
        assertEquals(2, source.size());
        adapter.filter(false, 0);
        // Type 0 shows pictures, and both are still listed.
        waitFor(() -> adapter.getCount() == 2);
    }
}
