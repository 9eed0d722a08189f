/*
 * Robolectric tests that drive the gallery from its launcher entry. They cover the grid layout,
 * background thumbnail loading and caching, the detail screen and up navigation, and the
 * long-press menu. They also cover set-as-wallpaper with its permission flows and WallpaperManager
 * route, and sharing through FileAssetProvider. Every AsyncTask is held on a paused executor, so
 * each test chooses when loads finish. Because ImageCache is process-wide, a test that needs cold
 * loads evicts it first.
 */
package com.quavitix.motocross.dirtbike.extrememotocrosswallpapers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * What the gallery does, on a 1080x1920 px screen, with Gallery197875 started from the manifest's
 * launcher entry.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest
{
    /**
     * Asset names in grid order; each index matches the same index in COLOURS.
     */
    private static final String[] PHOTOS = {"placeholder_red.jpg", "placeholder_green.jpg", "placeholder_blue.jpg"};
    /**
     * Plain RGB with no alpha. assertColour compares only the red, green and blue channels.
     */
    private static final int[] COLOURS = {0xD32F2F, 0x388E3C, 0x1976D2};
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Background tasks queue here and run only when runAll is called.
     */
    private final PausedExecutorService background = new PausedExecutorService();

    @Before
    public void holdBackgroundTasks()
    {
        // Runs before each test, so every AsyncTask, including ImageLoadTask, queues on the paused
        // executor.
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    private Gallery197875 start()
    {
        // The manifest's launch intent is used, so every test also checks that Gallery197875 is
        // the launcher entry.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(Gallery197875.class.getName(), launch.getComponent().getClassName());
        // setup takes the activity through create, start, resume and visible, so the grid has laid
        // out its children.
        return Robolectric.buildActivity(Gallery197875.class, launch).setup().get();
    }

    private static RecyclerView grid(Gallery197875 gallery)
    {
        return gallery.findViewById(R.id.recycler);
    }

    private static ImageView thumbnail(Gallery197875 gallery, int position)
    {
        // Index into the laid-out children. All three cells fit on screen, so it equals the
        // adapter position.
        return grid(gallery).getChildAt(position).findViewById(R.id.thumbnail);
    }

    private void runBackgroundTasks()
    {
        // The background decodes run first. Idling the main looper then delivers their
        // onPostExecute calls.
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void longPressAndChoose(Gallery197875 gallery, int position, String action)
    {
        grid(gallery).getChildAt(position).performLongClick();
        ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        for (int i = 0; i < menu.getAdapter().getCount(); i++)
        {
            // Every item whose title matches is clicked.
            if (((MenuItem)menu.getAdapter().getItem(i)).getTitle().toString().equals(action))
            {
                menu.clickOnItem(i);
            }
        }
        // Idling lets the click's posted work, dialogs and started activities settle before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertColour(int expected, Drawable drawable)
    {
        // Only the top-left pixel is checked, since each test photo is a single flat colour.
        int pixel = ((BitmapDrawable)drawable).getBitmap().getPixel(0, 0);
        // A tolerance of 4 per channel absorbs JPEG decoding error.
        assertEquals(Color.red(expected), Color.red(pixel), 4);
        assertEquals(Color.green(expected), Color.green(pixel), 4);
        assertEquals(Color.blue(expected), Color.blue(pixel), 4);
    }

    private byte[] photoBytes(int position) throws IOException
    {
        // Same asset path scheme that the detail screen builds.
        try (InputStream in = app.getAssets().open("Gallery197875/gallery_0/" + PHOTOS[position]))
        {
            return in.readAllBytes();
        }
    }

    private static File savedCopy(String name)
    {
        // Public Pictures folder where the wallpaper copies are expected.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Extreme Motocross Wallpapers/" + name);
    }

    @Test
    public void launchShowsTheTitleAndOneSquareSpacedCellPerPhotoInThreeColumns()
    {
        Gallery197875 gallery = start();
        assertEquals("Motocross Wallpapers", gallery.getActionBar().getTitle());
        RecyclerView grid = grid(gallery);
        assertEquals(3, ((GridLayoutManager)grid.getLayoutManager()).getSpanCount());
        assertEquals(PHOTOS.length, grid.getChildCount());
        // A 1080 px screen split into 3 columns gives 360 px, used for both the width and the
        // height of the square thumbnail.
        assertEquals(360, thumbnail(gallery, 0).getLayoutParams().width);
        assertEquals(360, thumbnail(gallery, 0).getLayoutParams().height);
        // 4 dp between cells at 3 px per dp.
        assertEquals(12, grid.getChildAt(1).getLeft() - grid.getChildAt(0).getRight());
    }

    @Test
    public void thumbnailsAreDecodedInTheBackgroundThenServedFromTheCache()
    {
        // Empties the shared cache so every thumbnail has to go through a task.
        ImageCache.getInstance(app).drawables.evictAll();
        Gallery197875 gallery = start();
        // Tasks are still paused, so no cell has a drawable yet.
        assertNull(thumbnail(gallery, 1).getDrawable());
        // A cell rebound to another path before its task ends keeps the old result off it.
        thumbnail(gallery, 2).setTag("another path");
        runBackgroundTasks();
        assertColour(COLOURS[0], thumbnail(gallery, 0).getDrawable());
        assertColour(COLOURS[1], thumbnail(gallery, 1).getDrawable());
        // The tag no longer matches this cell's path, so onPostExecute left it empty.
        assertNull(thumbnail(gallery, 2).getDrawable());

        Gallery197875 again = start();
        // On the second launch, a cache hit serves the very same drawable object without a task.
        assertSame(thumbnail(gallery, 1).getDrawable(), thumbnail(again, 1).getDrawable());
        // A hit clears the tag, just as a finished load does.
        assertNull(thumbnail(again, 1).getTag());
    }

    @Test
    public void tapOpensTheDetailScreenOnThatPhotoAndUpLeadsBackToTheGallery()
    {
        Gallery197875 gallery = start();
        // The gallery finds no parent, so it shows no up arrow.
        assertEquals(0, gallery.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        for (int position : new int[] {1, 2})
        {
            grid(gallery).getChildAt(position).performClick();
            Intent detail = shadowOf(gallery).getNextStartedActivity();
            assertEquals(Gallery197875_Content.class.getName(), detail.getComponent().getClassName());
            assertEquals(position, detail.getIntExtra("index_position", -1));

            Gallery197875_Content content = Robolectric.buildActivity(Gallery197875_Content.class, detail).setup().get();
            // Covers the case where the detail screen misses the cache and has to load in the
            // background.
            runBackgroundTasks();
            assertColour(COLOURS[position], ((ImageView)content.findViewById(R.id.photo)).getDrawable());
            assertTrue((content.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
            // Up on the detail screen must start the gallery, the parent taken from
            // activity_000_classes.
            shadowOf(content).clickMenuItem(android.R.id.home);
            assertEquals(Gallery197875.class.getName(), shadowOf(content).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void longPressMenuHoldsItsTitleAndBothActions()
    {
        Gallery197875 gallery = start();
        grid(gallery).getChildAt(0).performLongClick();
        ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Photo", menu.getTitle().toString());
        // Exactly two actions, in this order.
        assertEquals(2, menu.getAdapter().getCount());
        assertEquals("Set as wallpaper", ((MenuItem)menu.getAdapter().getItem(0)).getTitle().toString());
        assertEquals("Share", ((MenuItem)menu.getAdapter().getItem(1)).getTitle().toString());
    }

    @Test
    public void setAsWallpaperCopiesThePhotoAndStartsTheSetAsChooserOnItsMediaStoreRow() throws IOException
    {
        // Granted up front, so the copy runs at once with no permission prompt.
        shadowOf(app).grantPermissions(WRITE);
        Gallery197875 gallery = start();
        longPressAndChoose(gallery, 0, "Set as wallpaper");
        assertArrayEquals(photoBytes(0), Files.readAllBytes(savedCopy("wallpaper.jpg").toPath()));
        // The media scanner broadcast names the new copy's path.
        Intent scan = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(savedCopy("wallpaper.jpg").getPath(), scan.getData().getPath());
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent setAs = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        // The trailing row id is stripped, leaving the images collection URI.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString(), setAs.getData().toString().replaceFirst("/\\d+$", ""));

        // The name is taken now, and the MediaStore row of the new copy is found, not inserted.
        shadowOf(app.getContentResolver()).setCursor(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, rowWithId(42));
        longPressAndChoose(gallery, 1, "Set as wallpaper");
        assertArrayEquals(photoBytes(1), Files.readAllBytes(savedCopy("wallpaper1.jpg").toPath()));
        Intent second = shadowOf(gallery).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "42"), second.getData());
        // Still one insert in total: the first copy added a row, and the second found row 42.
        assertEquals(1, shadowOf(app.getContentResolver()).getInsertStatements().size());
    }

    private static BaseCursor rowWithId(int id)
    {
        // A one-row cursor where every column reads the given id.
        return new BaseCursor()
        {
            @Override
            public boolean moveToFirst()
            {
                return true;
            }

            @Override
            public int getColumnIndex(String column)
            {
                return 0;
            }

            @Override
            public int getInt(int column)
            {
                return id;
            }

            @Override
            public void close()
            {
            }
        };
    }

    @Test
    public void withoutPermissionTheRationaleAsksForItAndAGrantGoesOnToTheCopy() throws IOException
    {
        Gallery197875 gallery = start();
        // Rationale is on and the permission is not granted.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        longPressAndChoose(gallery, 1, "Set as wallpaper");
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(gallery.getString(R.string.file_save_permission_request), shadowOf(rationale).getMessage().toString());
        // The negative button cancels, so no permission request is sent.
        rationale.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(gallery).getLastRequestedPermission());

        longPressAndChoose(gallery, 1, "Set as wallpaper");
        // The positive button sends the permission request.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(gallery).getLastRequestedPermission();
        assertArrayEquals(new String[] {WRITE}, request.requestedPermissions);
        // Robolectric grants nothing on request. The grant and the result callback are both
        // supplied here.
        shadowOf(app).grantPermissions(WRITE);
        gallery.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        // The position chosen before the prompt survives the round trip, and its photo is copied.
        assertArrayEquals(photoBytes(1), Files.readAllBytes(savedCopy("wallpaper.jpg").toPath()));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(gallery).getNextStartedActivity().getAction());
    }

    @Test
    public void withoutRationaleThePermissionIsAskedDirectlyAndADenialDoesNothing()
    {
        Gallery197875 gallery = start();
        // No rationale flag is set, so the request goes out at once.
        longPressAndChoose(gallery, 1, "Set as wallpaper");
        ShadowActivity.PermissionsRequest request = shadowOf(gallery).getLastRequestedPermission();
        assertArrayEquals(new String[] {WRITE}, request.requestedPermissions);
        // The long-press menu is the only dialog: no rationale was shown.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        gallery.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        // After a denial, no copy is written.
        assertFalse(savedCopy("wallpaper.jpg").exists());
        // The permission request itself shows up as a started activity. The second read proves
        // nothing else was started.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(gallery).getNextStartedActivity().getAction());
        assertNull(shadowOf(gallery).getNextStartedActivity());
    }

    @Test
    public void withNoSetAsAppThePhotoGoesToWallpaperManagerAndOnlyOurChangeIsToasted()
    {
        shadowOf(app).grantPermissions(WRITE);
        // With checkActivities on, starting an intent that no app handles fails. So the set-as
        // route finds no app and the photo goes to WallpaperManager.
        shadowOf(app).checkActivities(true);
        Gallery197875 gallery = start();
        longPressAndChoose(gallery, 2, "Set as wallpaper");
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertColour(COLOURS[2], new BitmapDrawable(gallery.getResources(), wallpaper));
        // No toast yet: the success toast waits for the wallpaper-changed broadcast.
        assertEquals(0, ShadowToast.shownToastCount());

        for (int change = 0; change < 2; change++)
        {
            // Two changes arrive, but only the first one after the app's own set is toasted.
            app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(gallery.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsTheProviderUriThatOpensToThePhotosBytes() throws IOException
    {
        Gallery197875 gallery = start();
        for (int position : new int[] {0, 1})
        {
            longPressAndChoose(gallery, position, "Share");
            Intent send = shadowOf(gallery).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
            // The authority is the provider's class name, and the path is the asset path.
            assertEquals("content://com.quavitix.motocross.dirtbike.extrememotocrosswallpapers.provider.FileAssetProvider/Gallery197875/gallery_0/" + PHOTOS[position], uri.toString());
            // getType through the resolver reaches FileAssetProvider.getType, which guesses from
            // the .jpg extension.
            assertEquals("image/jpeg", app.getContentResolver().getType(uri));
            try (InputStream in = app.getContentResolver().openInputStream(uri))
            {
                // The bytes read through openAssetFile match the asset read directly.
                assertArrayEquals(photoBytes(position), in.readAllBytes());
            }
        }
    }
}
