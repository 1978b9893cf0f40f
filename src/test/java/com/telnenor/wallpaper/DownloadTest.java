/*
 * Exercises the download paths with real HTTP fetches: Request.download and DownloadRequest, each
 * with a file name or a File target, plus DownloadFile.setWall and setGif. One shared
 * DownloadListener records each finish as "file earlyFinished" in finished and keeps the last
 * progress tag in percent. await runs the main looper until finished reaches a given size. cut
 * starts a local HttpServer whose answer breaks off after 10 bytes. The tests check a file's first
 * bytes, that a call on an existing file finishes at once with true, that a failure is reported as
 * "null false", and that a failed download leaves no file behind.
 */
package com.telnenor.wallpaper;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;

import com.sun.net.httpserver.HttpServer;
import com.telnenor.api.ManraApi;
import com.telnenor.api.download.DownloadRequest;
import com.telnenor.api.request.Request;
import com.telnenor.api.request.interfaces.DownloadListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Request.download, DownloadRequest, DownloadFile.setWall and setGif. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /**
     * Base to which each test appends a picture path such as sea-01/small.png.
     */
    private static final String IMAGES = "https://image.wallpaper-cdn.example/wallpaper/";
    private final List<String> finished = new ArrayList<>();
    /**
     * Holds the tag argument of the last progress call; a completed download is expected to have
     * left 100 here.
     */
    private int percent;
    private final DownloadListener listener = new DownloadListener() {
        @Override
        public void progress(int tag, long current, long total) {
            percent = tag;
        }

        @Override
        public void finishDownload(File file, boolean earlyFinished) {
            // A failed download passes a null file, which concatenates as "null", so successes and
            // failures compare as plain strings in order.
            finished.add(file + " " + earlyFinished);
        }
    };
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        Harness.reset();
        Harness.grantPermissions();
        // The downloads land in the public Download folder, which is created first.
        Harness.downloads().mkdirs();
        // A plain Activity serves as the context for ManraApi.initialize and for DownloadFile.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ManraApi.initialize(activity);
    }

    private static String start(File file) throws Exception {
        // ISO-8859-1 maps each byte to one char, so the first four chars are the first four bytes;
        // a PNG begins with byte 0x89 followed by "PNG".
        return new String(Files.readAllBytes(file.toPath()), "ISO-8859-1").substring(0, 4);
    }

    /**
     * Waits for an exact size, so an extra finish arriving first would make the wait time out.
     */
    private void await(final int count) throws Exception {
        Harness.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return finished.size() == count;
            }
        });
    }

    /** A URL whose answer breaks off after 10 bytes, as a dropped connection does. */
    private static String cut() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through
        // getAddress().getPort().
        HttpServer server = HttpServer.create(new InetSocketAddress(System.getProperty("stub.ip"), 0), 0);
        server.createContext("/", exchange -> {
            // A length of 0 makes HttpServer send a chunked body of unknown length, so the client
            // cannot tell from a header that the answer is short; the thrown exception then breaks
            // the exchange after 10 bytes.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(new byte[10]);
            exchange.getResponseBody().flush();
            throw new IOException("dropped");
        });
        server.start();
        return "http://" + System.getProperty("stub.ip") + ":" + server.getAddress().getPort() + "/cut.png";
    }

    /** The file was saved as a PNG with full progress, then one call on it is done at once. */
    private void assertSavedAndDoneAtOnce(File file) throws Exception {
        assertEquals(file + " false", finished.get(0));
        assertEquals(100, percent);
        assertEquals("\u0089PNG", start(file));
        assertEquals(file + " true", finished.get(1));
    }

    @Test
    public void requestDownloadWritesTheFileWithProgressAndAnExistingFileIsDoneAtOnce() throws Exception {
        File file = new File(Harness.downloads(), "sea-01.png");
        // The first call gives only a name and the file lands in Downloads; the second passes that
        // File, which already exists.
        new Request().download(IMAGES + "sea-01/small.png", "sea-01.png", listener);
        await(1);
        // There is no await after this call, because the early finish on an existing file must
        // already be recorded when the assertions run.
        new Request().download(IMAGES + "sea-01/small.png", file, listener);
        assertSavedAndDoneAtOnce(file);
        // An unknown picture path must report "null false" and leave no partial nope.png.
        new Request().download(IMAGES + "nope/small.png", "nope.png", listener);
        await(3);
        assertEquals("null false", finished.get(2));
        assertFalse(new File(Harness.downloads(), "nope.png").exists());
    }

    @Test
    public void downloadRequestSavesTheUrlAnExistingFileIsDoneAtOnceAndAFailureIsReported() throws Exception {
        File file = new File(Harness.downloads(), "sea-02.png");
        DownloadRequest.DownloadRequest(IMAGES + "sea-02/small.png", "sea-02.png", listener);
        await(1);
        DownloadRequest.DownloadRequest(IMAGES + "sea-02/small.png", file, listener);
        assertSavedAndDoneAtOnce(file);
        DownloadRequest.DownloadRequest(IMAGES + "nope/small.png", "nope.png", listener);
        await(3);
        DownloadRequest.DownloadRequest(cut(), "cut.png", listener);
        await(4);
        // The extra settle lets any late callback arrive, so the exact four-entry list would catch
        // a duplicate finish.
        Harness.settle(300);
        assertEquals(Arrays.asList(file + " false", file + " true", "null false", "null false"), finished);
        assertFalse(new File(Harness.downloads(), "cut.png").exists());
    }

    /**
     * Native graphics mode makes bitmaps really decode, so the wallpaper's 320 px height can be
     * read back.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void setWallSavesThePictureUnderTheUrlsHashAndMakesItTheWallpaperADroppedDownloadLeavesNoFile() throws Exception {
        String url = IMAGES + "sea-01/small.png";
        // setWall first toasts "Downloading…", then "Wallpaper is set" when it is done, which the
        // wait below polls for.
        new DownloadFile(activity).setWall(url);
        assertEquals("Downloading…", ShadowToast.getTextOfLatestToast());
        Harness.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Wallpaper is set".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The file is named after the URL's String hash with a .jpg suffix, while its bytes still
        // start with the PNG signature.
        assertEquals("\u0089PNG", start(new File(Harness.downloads(), url.hashCode() + ".jpg")));
        assertEquals(320, shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM).getHeight());

        String cut = cut();
        // DownloadManager is driven directly as an AsyncTask; once its status is FINISHED, the
        // hash-named file of the dropped download must be absent.
        DownloadManager dropped = new DownloadManager(activity, cut);
        dropped.startDownload();
        Harness.waitFor(() -> dropped.getStatus() == AsyncTask.Status.FINISHED);
        assertFalse(new File(Harness.downloads(), cut.hashCode() + ".jpg").exists());
    }

    @Test
    public void setGifOpensTheLiveWallpaperPickerAndAnExistingFileIsUsedAtOnce() throws Exception {
        String url = IMAGES + "sea-03/small.gif";
        new DownloadFile(activity).setGif(url);
        Harness.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peek leaves the intent in place, so getNextStartedActivity below still receives
                // it.
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.getAction());
        // The picker intent names WallService as the live wallpaper component, and the GIF is
        // saved under the URL's hash with a .gif suffix.
        assertEquals(new ComponentName(activity, WallService.class), picker.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        assertEquals("GIF8", start(new File(Harness.downloads(), url.hashCode() + ".gif")));
        // With the GIF already on disk, the picker starts immediately, without any wait.
        new DownloadFile(activity).setGif(url);
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
