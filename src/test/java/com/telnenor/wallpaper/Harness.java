package com.telnenor.wallpaper;

import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupMenu;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.telnenor.api.ManraApi;
import com.telnenor.api.request.SoftCaches;
import com.telnenor.wallpaper.classes.Item;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: starts the API stand-in (stubs/server) once on this machine, resets its state and
 * the app's process-wide statics, and waits for network answers on the paused main looper.
 */
public class Harness {
    public static final String API = "https://api.example/wallpaper/";

    public static void startServer() throws Exception {
        if (serverUp())
            return;
        final Process server = new ProcessBuilder("java", "-Dstub.ip=" + System.getProperty("stub.ip"), "-cp", System.getProperty("stub.gson"),
                "stubs/server/ApiServer.java", System.getProperty("stub.server.keystore"), "changeit")
                .redirectErrorStream(true).redirectOutput(new File("target/stub-server.log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        long end = System.currentTimeMillis() + 60000;
        while (!serverUp()) {
            if (System.currentTimeMillis() > end)
                throw new IllegalStateException("API stand-in did not start");
            Thread.sleep(200);
        }
    }

    private static boolean serverUp() {
        try (Socket socket = new Socket(System.getProperty("stub.ip"), 443)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Clears the stand-in's state and the app's statics; call before launching the app. */
    public static void reset() throws Exception {
        startServer();
        call("_reset", "POST");
        setStatic(ManraApi.class, "shared", null);
        setStatic(AppHelper.class, "user", null);
        setStatic(AppHelper.class, "syncHd", false);
        setStatic(AppHelper.class, "catId", 0L);
        ManraApi.clearHeaders();
        SoftCaches.removeAll();
        // as on a device, Download sits in the external storage folder that FileProvider shares from
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory("").toPath());
        setStatic(FileProvider.class, "sCache", new HashMap<>()); // it keeps an earlier test's folders
    }

    /** The calls the stand-in recorded, each {path, device, params}. */
    public static List<JsonElement> log(String path) throws Exception {
        JsonArray all = new JsonParser().parse(call("_log", "GET")).getAsJsonArray();
        List<JsonElement> calls = new ArrayList<>();
        for (JsonElement e : all)
            if (path == null || e.getAsJsonObject().get("path").getAsString().endsWith(path))
                calls.add(e);
        return calls;
    }

    private static String call(String path, String method) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(API + path).openConnection();
        c.setRequestMethod(method);
        if (method.equals("POST")) {
            c.setDoOutput(true);
            OutputStream out = c.getOutputStream();
            out.close();
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }

    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Runs the main looper, its clock moving with real time, until the condition holds (network
     * answers arrive on it).
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting");
            Thread.sleep(50);
        }
    }

    /** Lets pending network answers and posted work run for a while. */
    public static void settle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /** Launches the app as its users do and waits until it has shown its first list. */
    public static MainActivity launch() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return log("getWallpaper").size() > 0;
            }
        });
        settle(500);
        return activity;
    }

    public static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.SET_WALLPAPER");
    }

    public static File downloads() {
        return android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS);
    }

    /** The ids of the pictures the list on screen holds. */
    public static List<Long> shown(MainActivity activity) throws Exception {
        Field field = ItemFragment.class.getDeclaredField("items");
        field.setAccessible(true);
        List<Long> ids = new ArrayList<>();
        for (Object item : (List<?>) field.get(activity.getSupportFragmentManager().findFragmentById(R.id.main_frame)))
            ids.add(((Item) item).getId());
        return ids;
    }

    /** Waits until the stand-in has had count calls to path, then lets the answers settle. */
    public static void waitForCalls(final String path, final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return log(path).size() >= count;
            }
        });
        settle(500);
    }

    /** The user scrolls the list to its end until no more pictures arrive. */
    public static void scrollToEnd(MainActivity activity) throws Exception {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.list);
        int held;
        do {
            held = list.getAdapter().getItemCount();
            list.scrollToPosition(held - 1);
            settle(1000);
        } while (list.getAdapter().getItemCount() > held);
    }

    /** The user taps a picture's menu button in the list and picks an entry of its menu. */
    public static void tapMenu(MainActivity activity, int position, int itemId) {
        row(activity, position).findViewById(R.id.button).performClick();
        pick(itemId);
    }

    /** The user picks a tab of the bottom navigation. */
    public static void open(MainActivity activity, int tab) throws Exception {
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(tab);
        settle(1500);
    }

    /** The row at the position of the list the user sees. */
    public static View row(MainActivity activity, int position) {
        ItemFragment fragment = (ItemFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_frame);
        return ((RecyclerView) fragment.getView().findViewById(R.id.list)).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the item of the popup menu opened last. */
    public static void pick(int itemId) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
    }

    public static void waitForFile(final File file) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return file.length() > 0;
            }
        });
    }
}
