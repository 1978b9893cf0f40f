/*
 * Exercises Request against two HTTP endpoints: Harness.API, whose log records the params each
 * call carried, and a raw socket server opened for each test that counts hits and answers
 * {"hit":N}. Every request goes through call, which attaches a data listener and a finish
 * listener, waits for the finish flag, then idles the main looper so posted SQLite cache writes
 * land before the next request. The server's counter rises only when the network is reached, so a
 * repeated number shows an answer came from a cache and a new number shows a fetch.
 */
package com.telnenor.api;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.loopj.android.http.BlackholeHttpResponseHandler;
import com.telnenor.api.manra.LoopjPost;
import com.telnenor.api.request.Request;
import com.telnenor.api.request.RequestHelper;
import com.telnenor.api.request.SoftCaches;
import com.telnenor.api.request.database.FeedReaderDbHelper;
import com.telnenor.api.request.interfaces.Listener;
import com.telnenor.wallpaper.Harness;
import com.telnenor.wallpaper.classes.Item;
import com.telnenor.wallpaper.classes.Like;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Callable;

import static com.telnenor.api.request.RequestConfig.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Request, its caches and its downloads. */
@RunWith(RobolectricTestRunner.class)
public class RequestTest {
    /**
     * Bound to port 0 so the system picks a free port; closing it in tearDown makes accept throw,
     * which ends the serving thread.
     */
    private ServerSocket server;
    /**
     * When non-null, body replaces the reply text and cacheMinute adds a CacheMinute header; sent
     * holds the headers and body of the last request received and is rebuilt from empty on each
     * connection.
     */
    private String url, body, cacheMinute, sent;
    /**
     * hits numbers each default reply from 1, and status is the HTTP code every reply carries.
     */
    private int hits, status = 200;

    @Before
    public void setUp() throws Exception {
        Harness.reset();
        ManraApi.initialize(RuntimeEnvironment.getApplication());
        // Uses the address from the stub.ip system property with a backlog of 50; url is built
        // from the same property so requests reach this socket.
        server = new ServerSocket(0, 50, InetAddress.getByName(System.getProperty("stub.ip")));
        url = "http://" + System.getProperty("stub.ip") + ":" + server.getLocalPort() + "/";
        // One background thread serves connections one at a time, in the order they are accepted.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Loops until accept throws; the empty catch lets the thread end once the
                    // socket is closed.
                    while (true)
                        answer(server.accept());
                } catch (IOException closed) {
                }
            }
        }).start();
    }

    @After
    public void tearDown() throws IOException {
        server.close();
    }

    /** Plain HTTP/1.1 (HttpServer would send the CacheMinute header as Cacheminute); answers {"hit":N}. */
    private void answer(Socket socket) throws IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        sent = "";
        int length = 0;
        // Reads header lines up to the blank line; readLine drops the line ending, so sent uses
        // \n, which is why assertions look for "Name: value\n".
        for (String line = in.readLine(); !line.isEmpty(); line = in.readLine()) {
            sent += line + "\n";
            // Keeps the declared body length; with no Content-Length, as for a plain GET, length
            // stays 0 and no body is read.
            if (line.startsWith("Content-Length: ")) length = Integer.parseInt(line.substring(16));
        }
        byte[] request = new byte[length];
        in.readFully(request);
        // ISO-8859-1 maps each byte to one char, so the bytes of a multipart file part appear
        // unchanged in sent.
        sent += new String(request, "ISO-8859-1");
        // The counter rises only when no fixed body is set, so a "not json" reply leaves hits
        // where it was; the third default reply, for example, sends {"hit":3}.
        byte[] out = (body != null ? body : "{\"hit\":" + ++hits + "}").getBytes();
        // Connection: close and an exact Content-Length let the client read the whole reply and
        // stop; the header is written with the exact case CacheMinute.
        socket.getOutputStream().write(("HTTP/1.1 " + status + " X\r\nConnection: close\r\nContent-Length: " + out.length
                + (cacheMinute != null ? "\r\nCacheMinute: " + cacheMinute : "") + "\r\n\r\n").getBytes());
        socket.getOutputStream().write(out);
        socket.close();
    }

    /** Sends the request and waits for its finish; returns the parsed answer, or null when it failed. */
    private Object call(Request request, Class type, String to, boolean post) throws Exception {
        // got[0] receives the parsed data and got[1] the finish flag; an array lets the anonymous
        // listeners write into this method's locals.
        final Object[] got = new Object[2];
        request.listener(type, new Listener<Object>() {
            @Override
            public void onData(Object data) {
                got[0] = data;
            }
        }).finishListener(new RequestHelper.FinishListener() {
            @Override
            public void onFinish(boolean isSuccess) {
                got[1] = isSuccess;
            }
        });
        if (post) request.post(to);
        else request.get(to);
        // Blocks until the finish listener has set got[1], whether to true or to false.
        Harness.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return got[1] != null;
            }
        });
        shadowOf(Looper.getMainLooper()).idle(); // the SQLite write is posted
        // Data is returned only on a true finish, so an HTTP error or an unparsable body gives
        // null.
        return got[1] == Boolean.TRUE ? got[0] : null;
    }

    /** GETs path; returns the answer's hit (an old one when cached), or -1 when it failed. */
    private int hit(Request request, String path) throws Exception {
        Object answer = call(request, JsonObject.class, url + path, false);
        // -1 cannot be a real hit, since the server's counter starts at 1.
        return answer == null ? -1 : ((JsonObject) answer).get("hit").getAsInt();
    }

    @Test
    public void getAndPostSendTheirParamsAndParseTheAnswer() throws Exception {
        // Goes to Harness.API rather than the socket server, so the answers parse into Item and
        // Like and the logged params can be checked.
        Item[] page = (Item[]) call(new Request<Item[]>().addParam("cat_id", 0).addParam("skip", 0).addParam("type", "last"),
                Item[].class, Harness.API + "getWallpaper", false);
        assertEquals(22L, (long) page[0].getId());
        assertTrue(((Like) call(new Request<Like>().addParam("wallpaper_id", 22), Like.class, Harness.API + "setLiked", true)).isLike());
        // Numbers passed to addParam appear as strings in the logged params.
        assertEquals("{\"cat_id\":\"0\",\"skip\":\"0\",\"type\":\"last\"}", Harness.log("getWallpaper").get(0).getAsJsonObject().get("params").toString());
        assertEquals("{\"wallpaper_id\":\"22\"}", Harness.log("setLiked").get(0).getAsJsonObject().get("params").toString());
    }

    @Test
    public void aFileGoesOutAsAFormPartWithTheDeviceHeadersUnderTheApisOwn() throws Exception {
        // The file holds plain text, so the check is that its bytes, JPEG-BYTES, appear in a part
        // named image.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pic.JPG");
        FileOutputStream out = new FileOutputStream(file);
        out.write("JPEG-BYTES".getBytes());
        out.close();
        // Country must travel alongside the AppPackage and Language headers; all three are looked
        // for in the raw request.
        ManraApi.addHeaders("Country", "zz");
        // The hit is 1 because this is the first request this test's server has answered.
        assertEquals(1, ((JsonObject) call(new Request<JsonObject>().addParam("note", "hi").addImage(file.getPath()),
                JsonObject.class, url, true)).get("hit").getAsInt());
        for (String part : new String[]{"Content-Type: multipart/form-data", "name=\"image\"", "JPEG-BYTES", "name=\"note\"",
                "AppPackage: com.telnenor.wallpaper\n", "Language: en\n", "Country: zz\n"})
            assertTrue(part, sent.contains(part));
    }

    @Test
    public void aClientMadeWithTheAppPackageHeaderSendsThePackageName() throws Exception {
        // A LoopjPost client is used without Request; its handler discards the reply, so the test
        // waits on the server's hit count instead.
        new LoopjPost().get(url, new BlackholeHttpResponseHandler());
        Harness.waitFor(() -> hits == 1);
        assertTrue(sent.contains("AppPackage: com.telnenor.wallpaper\n"));
    }

    @Test
    public void anHttpErrorOrAnUnreadableAnswerFinishesFalse() throws Exception {
        // Both failures give -1: first a 500 status, then a 200 whose body does not parse as JSON.
        status = 500;
        assertEquals(-1, hit(new Request<JsonObject>(), "a"));
        status = 200;
        body = "not json";
        assertEquals(-1, hit(new Request<JsonObject>(), "a"));
    }

    @Test
    public void softCacheAnswersFromMemoryFullCacheAlsoFromSqliteAndRefreshReplaces() throws Exception {
        // Hits traced: p=1 fetches 1, the same p=1 is served from memory as 1, p=2 is a new key
        // and fetches 2; after the soft caches are cleared p=1 fetches 3, so SOFT_CACHE keeps
        // nothing in SQLite.
        assertEquals(1, hit(new Request<JsonObject>(SOFT_CACHE).addParam("p", 1), "a"));
        assertEquals(1, hit(new Request<JsonObject>(SOFT_CACHE).addParam("p", 1), "a"));
        assertEquals(2, hit(new Request<JsonObject>(SOFT_CACHE).addParam("p", 2), "a"));
        SoftCaches.removeAll(); // as after a restart
        assertEquals(3, hit(new Request<JsonObject>(SOFT_CACHE).addParam("p", 1), "a"));
        // FULL_CACHE without params is a new key (4) and survives a soft-cache clear because
        // SQLite holds it; REFRESH_FULL_CACHE fetches 5 and replaces the stored answer, as the
        // last read of 5 shows.
        assertEquals(4, hit(new Request<JsonObject>(FULL_CACHE), "a"));
        SoftCaches.removeAll();
        assertEquals(4, hit(new Request<JsonObject>(FULL_CACHE), "a"));
        assertEquals(5, hit(new Request<JsonObject>(REFRESH_FULL_CACHE), "a"));
        SoftCaches.removeAll();
        assertEquals(5, hit(new Request<JsonObject>(FULL_CACHE), "a"));
    }

    @Test
    public void hardCacheKeepsTheAnswerForItsMinutesOrTheHeadersUntilItExpires() throws Exception {
        // With a hard cache of 0 minutes the first answer is not reused, so the second call
        // fetches 2.
        assertEquals(1, hit(new Request<JsonObject>(0L), "a"));
        assertEquals(2, hit(new Request<JsonObject>(0L), "a")); // the memory copy expires with the row
        // A CacheMinute: 5 header keeps answer 3, first from memory and then from SQLite once the
        // soft caches are cleared.
        cacheMinute = "5";
        assertEquals(3, hit(new Request<JsonObject>(0L), "a"));
        assertEquals(3, hit(new Request<JsonObject>(0L), "a"));
        SoftCaches.removeAll();
        assertEquals(3, hit(new Request<JsonObject>(0L), "a"));
        // Moves every cache row's _time one millisecond into the past (no where clause), so the
        // stored answer counts as expired and the next call fetches 4.
        SQLiteDatabase db = new FeedReaderDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        ContentValues expired = new ContentValues();
        expired.put("_time", System.currentTimeMillis() - 1);
        db.update("cache", expired, null, null);
        db.close();
        assertEquals(4, hit(new Request<JsonObject>(0L), "a"));
    }

    @Test
    public void removeGroupRemoveOnCacheAndClearAllDropWhatTheyName() throws Exception {
        // a and b are cached in group g, c in no group.
        assertEquals(1, hit(new Request<JsonObject>(FULL_CACHE).setGroup("g"), "a"));
        assertEquals(2, hit(new Request<JsonObject>(FULL_CACHE).setGroup("g"), "b"));
        assertEquals(3, hit(new Request<JsonObject>(FULL_CACHE), "c"));
        // Removing group g makes a and b fetch again (4, 5) while c stays 3; idling the looper
        // first lets the posted removal run.
        new Request().removeGroup("g");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, hit(new Request<JsonObject>(FULL_CACHE).setGroup("g"), "a"));
        assertEquals(5, hit(new Request<JsonObject>(FULL_CACHE).setGroup("g"), "b"));
        assertEquals(3, hit(new Request<JsonObject>(FULL_CACHE), "c"));
        // removeOnCache takes the full URL and drops only c, which fetches 6, while a keeps its 4.
        new Request().removeOnCache(url + "c");
        assertEquals(6, hit(new Request<JsonObject>(FULL_CACHE), "c"));
        assertEquals(4, hit(new Request<JsonObject>(FULL_CACHE), "a"));
        // clearAllCaches drops every entry, so a fetches again as 7.
        new Request().clearAllCaches();
        assertEquals(7, hit(new Request<JsonObject>(FULL_CACHE), "a"));
    }
}
