/*
 * Static helper shared by the app's screens: it keeps the signed-in user and the HD-quality
 * preference cached from shared storage, sets the headers sent with requests, and carries out the
 * actions of an item's popup menu. A menu click flows through menuItemClick, which reports like,
 * use and auto-add events to the server, stops if storage and wallpaper permissions are missing,
 * and then either hands the id to a caller's MenuClick or downloads, shares, sets or saves the
 * item itself. Auto-wallpaper images live in one folder under internal storage, and getAutoRight
 * caps how many of them the random picker may use.
 */
package com.telnenor.wallpaper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.telnenor.api.ManraApi;
import com.telnenor.api.manra.PermissionChecker;
import com.telnenor.api.request.Request;
import com.telnenor.api.request.RequestConfig;
import com.telnenor.api.request.interfaces.DownloadListener;
import com.telnenor.api.request.interfaces.Listener;
import com.telnenor.api.toast.ToastMessage;
import com.telnenor.wallpaper.classes.Item;
import com.telnenor.wallpaper.classes.Like;
import com.telnenor.wallpaper.classes.User;
import com.telnenor.wallpaper.extra.AlarmStarter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class AppHelper implements Config {

    public static final String IS_AUTO = "is_auto";
    public static final String MINUTE_KEY = "minute_key";
    public static final String TAG = "AppHelper";
    /**
     * Read only by the edit menu action, which passes type and position to
     * FullscreenActivity.newInstance; this class never assigns them.
     */
    public static String type = "";
    public static int position = 0;
    private static final String USER_KEY = "user";
    private static final String HD_IMAGE = "hd_image";
    /**
     * This set is checked before any download, share or wallpaper action, and the same set is
     * requested from the permission toast's button.
     */
    private static final String[] permissions = {"android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.SET_WALLPAPER"};
    private static User user;
    /**
     * isHd is read from shared storage on the first isHD call only; this flag records that the
     * read has happened.
     */
    private static boolean syncHd = false;
    private static boolean isHd = false;
    /**
     * Only like touches this map: it puts null under the likes key so that a cached likes list is
     * dropped.
     */
    private static HashMap<String, List<Item>> itemLists = new HashMap<>();
    private static Long catId = 0L;

    /**
     * Lazily deserializes the user JSON stored under the user key. The null check runs on every
     * call, so while no user is held the read is repeated on the next call.
     */
    public static User getUser() {

        if (user == null) {
            user = ManraApi.getGson().fromJson(ManraApi.getShared()
                    .getString(USER_KEY), User.class);
        }
        return user;
    }

    /**
     * Order matters: the field and the stored JSON are updated before syncApp runs, so syncApp's
     * getUser sees the new user and adds its UserId header.
     */
    public static void setUser(User loginUser) {

        user = loginUser;

        ManraApi.getShared().newEntry(USER_KEY, ManraApi.getGson().toJson(loginUser));

        syncApp();
    }


    public static void syncApp() {

        ManraApi.addHeaders("AppId", "YOUR_APP_ID");
        ManraApi.setAppThemeResId(R.style.AppTheme);
        // If the package lookup throws, the stack trace is printed and only the VersionCode header
        // is left out; the UserId step below still runs.
        try {
            ManraApi.addHeaders("VersionCode",
                    ManraApi.getContext().getPackageManager()
                    .getPackageInfo(ManraApi.getContext().getPackageName(), 0)
                            .versionCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Without a user, no UserId header is added.
        if (getUser() != null)
            ManraApi.addHeaders("UserId", getUser().getId());
    }

    /**
     * Inflates the item menu anchored on the given view, shows it at once and returns it; every
     * click is forwarded to menuItemClick and reported as handled by returning true.
     */
    public static PopupMenu showMenu(final Item data, View view,
                                     final MenuClick menuClick, final List<Item> items) {

        final PopupMenu popup = new PopupMenu(ManraApi.getContext(), view);
        popup.getMenuInflater().inflate(R.menu.item_menu, popup.getMenu());

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                AppHelper.menuItemClick(data, item.getItemId(), menuClick, items);
                return true;
            }
        });
        popup.show();
        return popup;
    }

    /**
     * Returns the permission state at call time without waiting for the user. When something is
     * missing it shows a toast whose button requests the permissions, but both result callbacks
     * are empty, so the caller must check again later, as menuItemClick does on each click.
     */
    public static boolean permissionControl(final Activity activity) {

        boolean granted = PermissionChecker.hasPermissions(ManraApi.getContext(), permissions);
        if (!granted) {

            final ToastMessage toastMessage = ToastMessage.create();
            Button button = new Button(activity.getApplicationContext());
            button.setText(activity.getString(R.string.permission_button));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toastMessage.dismiss();
                    // Verify that all required permissions have been granted
                    PermissionChecker permissionChecker = new PermissionChecker();
                    permissionChecker.verifyPermissions(activity, permissions,
                            new PermissionChecker.VerifyPermissionsCallback() {
                        @Override
                        public void onPermissionAllGranted() {

                        }

                        @Override
                        public void onPermissionDeny(String[] permissions) {

                        }
                    });
                }
            });
            toastMessage.setTitle(activity.getString(R.string.app_name))
                    .setMessage(activity.getString(R.string.permission_message))
                    .addView(button)
                    .setDurationMillis(0)
                    .show();
        }

        return granted;
    }

    public static void menuItemClick(final Item data, int menuId, MenuClick menuClick,
                                     List<Item> items) {

        try {
            // Liking bypasses the permission gate entirely and ends the click here.
            if (menuId == R.id.like) {
                like(data);
                return;
            }

            // The server is told about set-wallpaper and auto-add before the permission gate, so
            // these reports are sent even when the local action below is then skipped.
            if (menuId == R.id.set_wallpaper) {
                action(data, AppUrl.SET_USED);
            } else if (menuId == R.id.add_auto) {
                action(data, AppUrl.ADD_AUTO);
            }

            // Missing permissions end the click silently; nothing is shown to the user here.
            if (!PermissionChecker.hasPermissions(ManraApi.getContext(), permissions)) {
                return;
            }


            // A non-null MenuClick receives every id that passes the gate, and none of the
            // built-in actions below run.
            if (menuClick != null) {
                menuClick.clickedItemId(menuId);

            } else if (menuId == R.id.download) {
                download(data, false);
            } else if (menuId == R.id.share) {
                download(data, true);
            } else if (menuId == R.id.set_wallpaper) {
                setWallpaper(data);
            } else if (menuId == R.id.add_auto) {
                addAuto(data);
            } else if (menuId == R.id.edit) {
                FullscreenActivity.newInstance(type, position, true, items);

            }

        } catch (Exception e) {
            // Any exception from the actions is printed and swallowed, so a click never passes an
            // error back to the menu.
            e.printStackTrace();
        }
    }

    /**
     * The success message shows only for a plain download that finished. share is called whatever
     * finish reports, unless no file came.
     */
    public static void download(final Item data, final boolean isShare) {

        // The URL and file name depend on the HD setting at call time, so the same item downloaded
        // with HD on and with HD off yields two different files.
        new Request<Item>()
                .download(getFileUrl(data), getFileName(data), new DownloadListener() {
                    @Override
                    public void progress(int progress, long fileSize, long downloadedSize) {
                        Log.d(TAG, "progress: progress " + progress + " fileSize " +
                                fileSize + " downloadedSize " + downloadedSize);
                    }

                    @Override
                    public void finishDownload(File file, boolean finish) {
                        Log.d(TAG, "finishDownload: " + finish + " " + file);
                        if (file == null)
                            return;
                        if (finish && !isShare) {
                            ManraApi.successMessage(R.string.downloaded);
                        }
                        // With isShare false, share shows the downloaded toast with a share button
                        // instead of opening the chooser at once.
                        share(file, data, isShare);
                    }
                });

    }

    /**
     * Text-only share: the message combines the app name with the store page link, and the chooser
     * is titled with the share string.
     */
    public static void shareApp() {

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);

        intent.putExtra(Intent.EXTRA_TITLE, ManraApi.getContext().getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, ManraApi.getContext().getString(R.string.app_share_info,
                ManraApi.getContext().getString(R.string.app_name), AppHelper.getAppUrl()));
        intent.setType("text/plain");


        ManraApi.getContext().startActivity(Intent.createChooser(intent, ManraApi.getContext()
                .getString(R.string.share)));
    }

    public static void rateApp() {
        intentView(getAppUrl());
    }

    /**
     * Even a plain view intent goes through a chooser titled with the share string.
     */
    public static void intentView(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

        ManraApi.getContext().startActivity(Intent.createChooser(intent, ManraApi.getContext()
                .getString(R.string.share)));
    }

    /**
     * Builds one send intent for the file, then either opens the chooser at once or offers it from
     * a toast button.
     */
    private static void share(final File file, final Item data, boolean isShare) {

        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);

        intent.putExtra(Intent.EXTRA_TITLE, ManraApi.getContext().getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, ManraApi.getContext().getString(R.string.wallpaper_share_info,
                ManraApi.getContext().getString(R.string.app_name), AppHelper.getAppUrl()));
        // The file is exposed through the FileProvider authority packageName + ".files", and the
        // read grant lets the receiving app open that content URI.
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(ManraApi.getContext(),
                ManraApi.getContext().getPackageName() + ".files", file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // GIF items are sent as image/gif, and every other item as image/png.
        intent.setType("image/" + (data.isGif() ? "gif" : "png"));

        if (isShare) {

            ManraApi.getContext().startActivity(Intent.createChooser(intent, ManraApi.getContext()
                    .getString(R.string.share)));
            // Only this direct path reports SET_SHARED; sharing from the toast button below sends
            // no report.
            AppHelper.action(data, AppUrl.SET_SHARED);
        } else {

            ToastMessage toastMessage = ToastMessage.create();


            TextView downloadedText = new TextView(ManraApi.getContext());
            downloadedText.setText(ManraApi.getContext().getString(R.string.downloaded));
            downloadedText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            toastMessage.addView(downloadedText);

            TextView shareQuestion = new TextView(ManraApi.getContext());
            shareQuestion.setText(ManraApi.getContext().getString(R.string.want_share));
            shareQuestion.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            toastMessage.addView(shareQuestion);

            Button shareButton = new Button(ManraApi.getContext());
            shareButton.setText(ManraApi.getContext().getString(R.string.share));
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    ManraApi.getContext().startActivity(Intent.createChooser(intent, ManraApi.getContext()
                            .getString(R.string.share)));
                }
            });
            toastMessage.addView(shareButton);

            toastMessage.show();
        }
    }

    /**
     * Store page for this install's package name, used by shareApp, share and rateApp.
     */
    public static String getAppUrl() {

        return "https://play.google.com/store/apps/details?id=" + ManraApi.getContext()
                .getPackageName();
    }

    /**
     * Example: an item with id 42 and extension value ".jpg" becomes "42_hq.jpg" with HD off and
     * "42_hd.jpg" with HD on, the flag coming from isHD.
     */
    private static String getFileName(Item data) {
        return data.getId() + (isHD() ? "_hd" : "_hq") + data.getEx();
    }

    /**
     * GIF items always use the original-size URL; other items use it only when HD is on, and the
     * big URL otherwise.
     */
    private static String getFileUrl(Item data) {
        return (data.isGif() || isHD()) ? data.getOri() : data.getBig();
    }

    public static boolean isHD() {

        if (!syncHd) {
            isHd = ManraApi.getShared().getBoolean(HD_IMAGE);
            syncHd = true;
        }
        return isHd;
    }

    /**
     * Writes storage and the cached value but leaves syncHd untouched; if isHD has not run yet, it
     * later reloads the value just stored, so the two stay in step. Returns the value passed in.
     */
    public static boolean setHD(boolean hd) {

        ManraApi.getShared().newEntry(HD_IMAGE, hd);
        isHd = hd;
        return isHd;
    }

    /**
     * Downloads the same file that download would, then applies it: GIF items go to WallService by
     * path, on API 16 and above only, and other items go to SetWallpaper.set. A null file does
     * nothing.
     */
    public static void setWallpaper(final Item data) {

        Log.d(TAG, "setWallpaper: ");
        new Request<Item>()
                .download(getFileUrl(data), getFileName(data), new DownloadListener() {
                    @Override
                    public void progress(int progress, long fileSize, long downloadedSize) {
                        Log.d(TAG, "progress: progress " + progress + " fileSize " +
                                fileSize + " downloadedSize " + downloadedSize);
                    }

                    @Override
                    public void finishDownload(File file, boolean finish) {
                        Log.d(TAG, "finishDownload: " + finish + " " + file);
                        if (file != null) {
                            if (data.isGif()) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    WallService.newInstance(file.getPath());
                                }
                            } else {
                                SetWallpaper.set(file, true);

                            }
                        }
                    }
                });
    }

    /**
     * The folder is the app name with spaces removed, under the app's internal files directory,
     * and mkdir creates it on first use. A null name becomes "", so new File(dir + "/") normalizes
     * to the folder itself, which getAutoFiles relies on to list it.
     */
    private static File getAutoFile(String filePath) {

        filePath = filePath == null ? "" : filePath;

        File dir = new File(ManraApi.getContext().getFilesDir() + "/" +
                ManraApi.getContext().getString(R.string.app_name).replaceAll(" ", ""));
        if (!dir.exists()) {
            dir.mkdir();
        }
        return new File(dir.getPath() + "/" + filePath);
    }

    /**
     * Saves the item into the auto folder under the same name that download uses, adding it to the
     * auto pool; completion is only logged.
     */
    public static void addAuto(final Item data) {
        Log.d(TAG, "addAuto: " + "item");
        final File autoFile = getAutoFile(getFileName(data));
        new Request<Item>()
                .download(getFileUrl(data), autoFile, new DownloadListener() {
                    @Override
                    public void progress(int progress, long fileSize, long downloadedSize) {

                        Log.d(TAG, "progress: progress " + progress + " fileSize " +
                                fileSize + " downloadedSize " + downloadedSize);
                    }

                    @Override
                    public void finishDownload(File file, boolean finish) {

                        Log.d(TAG, "finishDownload: " + finish + " " + file);
                    }
                });
    }


    /**
     * Saves into the auto folder, like addAuto. PNG is lossless, so the quality of 100 has no
     * effect. The name is the current time in milliseconds, and write errors are only logged.
     */
    public static void saveImage(Bitmap bitmap) {
        Log.d(TAG, "saveImage: " + "bitmap");
        // A null bitmap returns before the auto folder is even created.
        if (bitmap == null) {
            return;
        }

        String fileName = System.currentTimeMillis() + ".png";

        File file = getAutoFile(fileName);

        Log.d(TAG, "saveImage: " + file.getPath());

        try {
            OutputStream fOutputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOutputStream);

            fOutputStream.flush();
            fOutputStream.close();
        } catch (Exception e) {
            Log.e(TAG, "Error writing bitmap", e);
        }
    }

    /**
     * Writes a PNG to the public Downloads folder named from the app name, "_" and the current
     * milliseconds, with all spaces then removed, e.g. an app name "My App" gives
     * "MyApp_<millis>.png". Sharing follows only if the file exists after the write, whose errors
     * are only logged.
     */
    public static void saveBitmapDownloadFolder(Bitmap bitmap, Item data, boolean isShare) {

        Log.d(TAG, "saveBitmapDownloadFolder: " + "bitmap");
        if (bitmap == null) {
            return;
        }

        String fileName = ManraApi.getContext().getString(R.string.app_name) + "_" +
                System.currentTimeMillis() + ".png";

        fileName = fileName.replace(" ", "");

        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + fileName);
        Log.d(TAG, "saveBitmapDownloadFolder: " + file.getPath());

        try {

            FileOutputStream fOutputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOutputStream);

            fOutputStream.flush();
            fOutputStream.close();

        } catch (Exception e) {
            Log.e(TAG, "Error writing bitmap", e);
        }
        if (file.exists()) {
            share(file, data, isShare);
        }

    }

    /**
     * Returns null when the folder holds no files. The candidates are capped first, so with an
     * auto right of 3 and five files, only the first three in listing order can be chosen; the
     * shuffle then picks among those.
     */
    public static File getRandomAutoFile() {

        List<File> files = getAutoFiles(getAutoRight());

        if (files.size() == 0) {
            return null;
        }

        Collections.shuffle(files);

        File file = files.get(0);

        Log.d(TAG, "getRandomAutoFile: " + file.getPath());

        return file;
    }


    /**
     * Uncapped listing, equal to the auto right a premium user gets.
     */
    public static List<File> getAutoFiles() {
        return getAutoFiles(Integer.MAX_VALUE);
    }

    /**
     * Walks the folder listing in its own order and keeps plain files only; directories are
     * skipped and do not count toward autoRight.
     */
    public static List<File> getAutoFiles(int autoRight) {

        List<File> list = Arrays.asList(AppHelper.getAutoFile(null).listFiles());
        List<File> files = new ArrayList<>();

        for (int i = 0; i < list.size(); i++) {
            if (files.size() < autoRight && list.get(i).isFile()) {
                files.add(list.get(i));
            }
        }
        return files;
    }

    public static void setCatId(Long id) {
        catId = id;
    }

    public static Long getCatId() {

        return catId;
    }

    /**
     * Posts the item id to SET_LIKED. A non-null response shows whether the item is now liked or
     * unliked; in every case the cached likes list and the likes request group are cleared, so the
     * next load fetches them again.
     */
    public static void like(final Item data) {

        new Request<Like>()
                .listener(Like.class, new Listener<Like>() {
                    @Override
                    public void onData(Like item) {
                        if (item != null) {
                            Toast.makeText(ManraApi.getContext(), item.isLike() ?
                                    ManraApi.getContext().getString(R.string.you_liked) :
                                    ManraApi.getContext().getString(R.string.remove_liked), Toast.LENGTH_SHORT).show();
                        }
                        itemLists.put(AppKeys.LIKES, null);
                        new Request<Item>().removeGroup(AppKeys.LIKES);
                    }

                }).addParam("wallpaper_id", data.getId()).post(AppUrl.SET_LIKED);

    }

    /**
     * Reports an item event to the given endpoint with the SOFT_CACHE config; no listener is set,
     * so the response is ignored.
     */
    public static void action(Item data, String url) {

        new Request<Like>(RequestConfig.SOFT_CACHE)
                .addParam("wallpaper_id", data.getId())
                .setTAG(TAG)
                .post(url);
    }

    /**
     * Reads the auto flag on each call and starts or cancels the alarm to match, so call this
     * after that flag changes.
     */
    public static void startAuto() {

        AlarmStarter alarmStarter = new AlarmStarter(ManraApi.getContext());
        boolean isAuto = ManraApi.getShared().getBoolean(AppHelper.IS_AUTO);

        if (isAuto) {
            alarmStarter.start();
        } else {
            alarmStarter.cancel();
        }
    }

    /**
     * Premium gives Integer.MAX_VALUE, otherwise the user's own value, and 3 when no user is
     * stored; a non-premium guest therefore rotates through at most three auto files.
     */
    public static int getAutoRight() {

        if (new PremiumControl(ManraApi.getContext()).isRealPremium()) {
            return Integer.MAX_VALUE;
        }
        return getUser() != null ? getUser().getAutoRight() : 3;
    }

    /**
     * When passed to showMenu or menuItemClick, it takes over every click that passes the
     * permission gate, replacing the built-in actions.
     */
    public interface MenuClick {
        void clickedItemId(int menuId);
    }

    /**
     * Receives a list of items together with whether it was served from cache.
     */
    interface GetList {
        void get(List<Item> items, boolean isCache);

    }
}
