package com.telnenor.wallpaper;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.service.wallpaper.WallpaperService;

import com.telnenor.api.ManraApi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/**
 * The live GIF wallpaper as far as Robolectric runs an engine: its Movie.decodeStream gives null
 * (LEGACY and NATIVE graphics) and lockCanvas gives null, so scaling and drawing can't run here.
 */
@RunWith(RobolectricTestRunner.class)
public class WallServiceTest {

    @After
    public void tearDown() throws Exception {
        Harness.setStatic(WallService.class, "gifEngine", null);
    }

    static String gif(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "gif", file);
        return file.getPath();
    }

    @Test
    public void wallServiceIsALiveWallpaperWhoseRunningEngineTakesTheNextGif() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<ResolveInfo> found = app.getPackageManager().queryIntentServices(
                new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA);
        assertEquals(Manifest.permission.BIND_WALLPAPER, found.get(0).serviceInfo.permission);
        assertEquals(WallService.class.getName(), new WallpaperInfo(app, found.get(0)).getServiceName());

        WallService.gifPath = gif("a.gif");
        WallpaperService.Engine engine = Robolectric.setupService(WallService.class).onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        engine.onVisibilityChanged(true);
        Activity activity = Robolectric.setupActivity(Activity.class);
        ManraApi.initialize(activity);
        assertSame(engine, WallService.newInstance(gif("b.gif")));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // a preview engine destroyed after a newer one was created leaves the newer one running
        WallpaperService.Engine preview = Robolectric.setupService(WallService.class).onCreateEngine();
        engine.onDestroy();
        assertSame(preview, WallService.newInstance(gif("c.gif")));
        // once the running engine is destroyed, the next GIF opens the chooser again
        preview.onDestroy();
        assertNull(WallService.newInstance(gif("d.gif")));
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(new File(app.getCacheDir(), "d.gif").getPath(), WallService.gifPath);
        // restarted after its process died, the service has lost the path; its engine still runs
        WallService.gifPath = null;
        WallpaperService.Engine restarted = Robolectric.setupService(WallService.class).onCreateEngine();
        restarted.onSurfaceChanged(restarted.getSurfaceHolder(), 0, 1080, 1920);
    }
}
