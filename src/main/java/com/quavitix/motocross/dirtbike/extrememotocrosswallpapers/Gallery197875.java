/*
 * Shows a grid of photo thumbnails taken from the app's assets and lets the user open a photo, set
 * it as wallpaper or share it. onCreate sizes the thumbnails from the display, builds a
 * RecyclerView with PhotoIndexAdapter, and registers a receiver for wallpaper-change broadcasts,
 * which onDestroy unregisters. A tap goes through PhotoClickListener to onItemClick, which starts
 * the detail screen with the position. A long press builds a context menu whose item id is the
 * position and whose group id picks the action. Setting a wallpaper first checks storage write
 * permission, keeping the position in pendingItemId until the permission result arrives. The
 * wallpaperPending flag lets the receiver show one success toast after a direct WallpaperManager
 * write.
 */
package com.quavitix.motocross.dirtbike.extrememotocrosswallpapers;

import android.Manifest;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The activity is its own PhotoClickListener, so the holders' clicks come back to onItemClick with
 * an adapter position.
 */
public class Gallery197875 extends AndromoActivity implements PhotoClickListener
{
    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Photo Index";
    }
    
    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Gallery197875_activity_title);
    }

    @Override
    protected boolean isDetailActivity()
    {
        return false;
    }

    @Override
    protected boolean isParentReachable()
    {
        return parentNavigator.isReachable(this, "material");
    }

    @Override
    protected void setContentView()
    {
        this.setContentView(R.layout.photo_index_main);
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }
    
    /**
     * The value -1 means the theme color is not resolved yet; onCreate fills it from ThemeColors
     * only while it still holds -1.
     */
    int themeColor = -1;
    private int lastPosition = -1;
    /**
     * Set to true just before WallpaperManager.setStream. It is cleared on an IOException, or by
     * the receiver once the change broadcast arrives.
     */
    private boolean wallpaperPending = false;
    /**
     * Created with the activity. It is registered in onCreate and unregistered in onDestroy, so
     * each instance is registered exactly once.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    private int thumbnailSize = 0;
    private int columnCount = 0;
    /**
     * Mode 1 gives a grid with spacing decoration; 0 and any other value give a single-column
     * list.
     */
    private int layoutMode = 1;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    PhotoIndexAdapter adapter;
    /**
     * Request code for the storage permission. The rationale dialog's listener reads it later, so
     * it must still hold 2 when that button is pressed.
     */
    int permissionRequestCode;
    /**
     * Read once when the class loads. When it is false, the wallpaper menu entry is not added and
     * both wallpaper methods do nothing.
     */
    private static final boolean wallpaperEnabled = !DebugFlags.isWallpaperDisabled();
    /**
     * Always true, so every holder registers the context-menu listener and the share entry.
     */
    private static final boolean shareEnabled = true;

    private static AndromoActivity.ParentNavigator parentNavigator = new AndromoActivity.ParentNavigator();
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // The receiver is registered before the view setup, so onDestroy's unregister has a
        // matching registration even when the recycler view is absent.
        this.registerReceiver(wallpaperReceiver, filter);
        if (themeColor == -1)
        {
            themeColor = ThemeColors.getThemeColor(this);
        }
        this.setToolbarTitle(R.string.Gallery197875_activity_title);
        recyclerView = this.findViewById(R.id.recycler);
        if (recyclerView != null)
        {
            Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
            // Worked example for 1000x1800: min(333, 600) = 333. Then 1000 / 333 = 3 columns, and
            // 3 < 3.003 raises this to 4. The final thumbnail size is 1000 / 4 = 250. For
            // 1080x1920 the division is exact, giving 3 columns of 360.
            this.thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() /  thumbnailSize;
            // The double division shows whether integer division dropped a remainder. If it did,
            // one extra column is added, so the thumbnails shrink to fit instead of leaving a
            // strip on the right.
            if (columnCount < ((double)display.getWidth() / thumbnailSize))
            {
                columnCount++;
            }
            // Recomputed from the final column count so that the columns times the size never
            // exceed the display width.
            thumbnailSize = display.getWidth() / columnCount;
            recyclerView.setHasFixedSize(true);
            switch (layoutMode)
            {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
            }
            recyclerView.setLayoutManager(layoutManager);
            // The adapter gets the final thumbnail size and this activity as its click listener.
            adapter = new PhotoIndexAdapter(this, thumbnailSize, this);
            if (layoutMode == 1)
            {
                // Spacing is added only in grid mode.
                recyclerView.addItemDecoration(new SpacingItemDecoration(this, 4.0F));
            }
            recyclerView.setAdapter(adapter);
        }
        LinearLayout adLayout = this.findViewById(R.id.contentAdLayout);
        // The same ad load is repeated in onDelayedAdLoad.
        AdHelper.loadAd(this, adLayout);
    }

    public void onStart()
    {
        super.onStart();
    }

    public void onResume()
    {
        super.onResume();
    }

    public void onPause()
    {
        super.onPause();
    }

    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate. Without it, the receiver would outlive
        // the activity.
        this.unregisterReceiver(wallpaperReceiver);
    }

    public void onBackPressed()
    {
        super.onBackPressed();
    }

    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
        LinearLayout adLayout = this.findViewById(R.id.contentAdLayout);
        AdHelper.loadAd(this, adLayout);
    }

    @Override
    public void onItemClick(int position)
    {
        try
        {
            // The detail class is looked up by name at runtime. If it cannot be found, the click
            // is dropped silently.
            Class detailActivityClass = Class.forName("com.quavitix.motocross.dirtbike.extrememotocrosswallpapers.Gallery197875_Content");
            Intent detailActivityIntent = new Intent(this, detailActivityClass);
            detailActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The detail screen receives the tapped adapter position under the "index_position"
            // extra.
            detailActivityIntent.putExtra("index_position", position);
            ActivityLauncher.launch(this, detailActivityIntent);
        }
        catch (ClassNotFoundException e)
        {
            return;
        }
    }

    /**
     * The item count and the path of each thumbnail come from a string array of file names, read
     * once in the constructor. Each name is appended to a fixed asset folder.
     */
    public static final class PhotoIndexAdapter extends RecyclerView.Adapter
    {
        @Override
        public final int getItemCount()
        {
            return fileNames.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            ThumbnailViewHolder thumbnailViewHolder = (ThumbnailViewHolder)holder;
            if ((thumbnailViewHolder != null) && (thumbnailViewHolder.thumbnail != null))
            {
                // The asset path serves as both the cache key and the view's tag.
                String imagePath = "Gallery197875/gallery_0/" + fileNames[position];
                ImageLoadTask task = new ImageLoadTask(thumbnailViewHolder.thumbnail, imagePath);
                // The tag is set before the cache lookup and cleared only when a drawable comes
                // back at once. A tag that stays in place marks a view that did not get its
                // drawable here.
                thumbnailViewHolder.thumbnail.setTag(imagePath);
                BitmapDrawable drawable = imageCache.getDrawable(imagePath, task);
                if (drawable != null)
                {
                    thumbnailViewHolder.thumbnail.setImageDrawable(drawable);
                    thumbnailViewHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            // Every holder gets the adapter's thumbnail size and listener, so all cells have the
            // same size.
            return new ThumbnailViewHolder(view, thumbnailSize, clickListener);
        }

        public static final class ThumbnailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener
        {
            public ThumbnailViewHolder(View view, int thumbnailSize, PhotoClickListener listener)
            {
                super(view);
                clickListener = listener;
                view.setOnClickListener(this);
                // The context menu is only hooked up when at least one of wallpaper or share is
                // on. With shareEnabled true, this happens for every holder.
                if (wallpaperEnabled || shareEnabled)
                {
                    view.setOnCreateContextMenuListener(this);
                }
                thumbnail = view.findViewById(R.id.thumbnail);
                if (thumbnail != null)
                {
                    // The square LinearLayout params use the size computed in onCreate, so the
                    // grid cells fill the width.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            @Override
            public final void onClick(View v)
            {
                if (clickListener != null)
                {
                    // The position is read at click time rather than at bind time, so it follows
                    // any adapter changes made after binding.
                    int position = getAdapterPosition();
                    clickListener.onItemClick(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
            {
                // The position becomes each menu item's id, and the group id encodes the action:
                // Menu.FIRST for wallpaper and Menu.FIRST + 2 for share. onContextItemSelected
                // decodes both.
                int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled)
                {
                    menu.add(Menu.FIRST, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled)
                {
                    menu.add(Menu.FIRST + 2, position, 0, R.string.photo_context_menu_share);
                }
            }

            ImageView thumbnail = null;
            private PhotoClickListener clickListener;
        }

        public PhotoIndexAdapter(Context context, int thumbnailSize, PhotoClickListener listener)
        {
            inflater = LayoutInflater.from(context);
            imageCache = ImageCache.getInstance(context);
            resources = context.getResources();
            // Field initializers run before the constructor body, so photoFilesRes already holds
            // the array id when it is read here.
            fileNames = resources.getStringArray(photoFilesRes);
            this.thumbnailSize = thumbnailSize;
            this.clickListener = listener;
        }

        private final LayoutInflater inflater;
        private int thumbnailSize;
        Resources resources;
        PhotoClickListener clickListener;
        int photoFilesRes = R.array.Gallery197875_photo_index_files;
        String[] fileNames;
        private ImageCache imageCache = null;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        // The item id is the adapter position stored by onCreateContextMenu. A -1 there is handed
        // to the superclass unhandled.
        int position = item.getItemId();
        if (position == -1)
        {
            return super.onContextItemSelected(item);
        }
        // The group id chosen in onCreateContextMenu decides between wallpaper, an unused group
        // and share.
        switch (item.getGroupId())
        {
            case Menu.FIRST:
                if (wallpaperEnabled)
                {
                    // The position is stored because the permission answer arrives later in
                    // onRequestPermissionsResult. Request code 2 must match the case there.
                    permissionRequestCode = 2;
                    pendingItemId = position;
                    // When permission is already granted, the wallpaper is set at once. Otherwise
                    // it is set only after a grant arrives in onRequestPermissionsResult.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                    {
                        // The rationale dialog shares one listener between both buttons, but only
                        // the positive button requests the permission. Cancel leaves pendingItemId
                        // set and does nothing more.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                        {
                            String dialogMessage = this.getString(R.string.file_save_permission_request);
                            DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener()
                            {
                                public final void onClick(DialogInterface dialog, int which)
                                {
                                    switch (which)
                                    {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            ActivityCompat.requestPermissions(Gallery197875.this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                            break;
                                    }
                                }
                            };
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setMessage(dialogMessage).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).create().show();
                        }
                        else
                        {
                            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                        }
                    }
                    else
                    {
                        setAsWallpaper(pendingItemId);
                    }
                }
                break;
            // This group has no action; it falls through to the final return true and counts as
            // handled.
            case Menu.FIRST + 1:
                break;
            case Menu.FIRST + 2:
                if (shareEnabled)
                {
                    Intent intent = null;
                    if (shareEnabled)
                    {
                        intent = new Intent(Intent.ACTION_SEND);
                        // The stream URI is the provider's content URI prefix followed by the
                        // asset path.
                        intent.setType("image/jpeg");
                        String photoPath = this.getPhotoPath(position);
                        // An empty path leaves the intent null, so nothing starts, yet the item is
                        // still reported as handled.
                        if (photoPath != "")
                        {
                            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.quavitix.motocross.dirtbike.extrememotocrosswallpapers.provider.FileAssetProvider/".concat(photoPath)));
                            intent = Intent.createChooser(intent, getString(R.string.share_using));
                        }
                        else
                        {
                            intent = null;
                        }
                    }
                    if (intent != null)
                    {
                        this.startActivity(intent);
                    }
                }
                return true;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    /**
     * Reads a different string array from the adapter's index array each time it is called. It
     * maps the position to "Gallery197875/gallery_0/<name>", and an empty entry gives "". The
     * position must be a valid index of that array.
     */
    private String getPhotoPath(int position)
    {
        String[] fileNames = this.getResources().getStringArray(R.array.Gallery197875_photo_files);
        if (fileNames[position] != "")
        {
            return "Gallery197875/gallery_0/" + fileNames[position];
        }
        return "";
    }

    /**
     * Holds the chosen position between the permission request and its result.
     */
    int pendingItemId;

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        switch (requestCode)
        {
            case 2:
            {
                // A cancelled request gives an empty grantResults array, so no wallpaper is set.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) 
                {
                    this.setAsWallpaper(pendingItemId);
                }
            }
            break;
            default:
                // Request codes other than 2 belong to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void setAsWallpaper(int position)
    {
        if (wallpaperEnabled)
        {
            // Every device at API 9 or above takes the chooser route through setPictureAs. The
            // direct stream write runs only below that level, and only when WallpaperSupport does
            // not prefer the chooser.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.isChooserPreferred())
            {
                this.setPictureAs(position);
            }
            else
            {
                String currentPhotoFilePath = getPhotoPath(position);
                if (currentPhotoFilePath != "")
                {
                    try (InputStream stream = this.getResources().getAssets().open(currentPhotoFilePath))
                    {
                        // The flag is set before the write, so the broadcast it triggers finds it
                        // already true.
                        wallpaperPending = true;
                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                        wallpaperManager.setStream(stream);
                        Analytics.logEvent("Photo", "Set as wallpaper", currentPhotoFilePath);
                    }
                    catch (IOException e)
                    {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Copies the asset to the public Pictures folder and resolves the copy to a MediaStore content
     * URI. It then offers an ACTION_ATTACH_DATA chooser so another app can apply the image.
     */
    private void setPictureAs(int position)
    {
        if (wallpaperEnabled)
        {
            String currentPhotoFilePath = getPhotoPath(position);
            if (currentPhotoFilePath != "")
            {
                Uri uri = this.copyPhotoToPictures(position, wallpaperEnabled);
                Uri imageUri = findOrInsertMediaUri(this, new File(uri.getPath()));
                // A null here means the copy left no file and MediaStore has no row for it.
                // Nothing is launched and the failure is shown.
                if (imageUri != null)
                {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(imageUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    // Read and write grants let the chosen app open the MediaStore URI without
                    // holding storage permission itself.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    intent = Intent.createChooser(intent, this.getString(R.string.set_as_chooser_title));
                    // NEW_TASK is added to the chooser intent itself, not to the wrapped attach
                    // intent.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Analytics.logEvent("Photo", "Set picture as", currentPhotoFilePath);
                    try
                    {
                        this.startActivity(intent);
                    }
                    catch (ActivityNotFoundException ee)
                    {
                        // If no activity can take the chooser, a WallpaperSupport fallback is used
                        // when one exists. Otherwise the asset is streamed straight to
                        // WallpaperManager, as in setAsWallpaper's direct route.
                        if (WallpaperSupport.hasFallback())
                        {
                            WallpaperSupport.openFallback(this);
                        }
                        else
                        {
                            try
                            {
                                if (currentPhotoFilePath != "")
                                {
                                    try (InputStream stream = this.getResources().getAssets().open(currentPhotoFilePath))
                                    {
                                        wallpaperPending = true;
                                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                                        wallpaperManager.setStream(stream);
                                        Analytics.logEvent("Photo", "Set as wallpaper", currentPhotoFilePath);
                                    }
                                    catch (IOException e)
                                    {
                                        wallpaperPending = false;
                                        Toast.makeText(this,R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                            catch (NullPointerException ee2)
                            {
                            }
                        }
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Copies the asset at a position into a folder named after the app under public Pictures,
     * using a name that does not collide with existing files. It asks the media scanner to index
     * the copy and returns a file-scheme URI for it.
     */
    private Uri copyPhotoToPictures(int position, boolean editable)
    {
        String imagePath = this.getPhotoPath(position);
        if (imagePath != "")
        {
            Uri srcUri = Uri.parse(imagePath);
            if (srcUri != null)
            {
                // Worked example: ".../gallery_0/bike.jpg" gives the segment "bike.jpg", and the
                // substring from its last dot gives ".jpg".
                String fileNameWithExtension = srcUri.getLastPathSegment();
                String extension = fileNameWithExtension.substring(fileNameWithExtension.lastIndexOf("."));
                String fileName;
                // setPictureAs, the only caller shown, passes wallpaperEnabled, which is true
                // there. Copies are therefore named "wallpaper" plus the asset's extension.
                if (editable)
                {
                    fileName = "wallpaper";
                    if (fileNameWithExtension != null && !"".equals(fileNameWithExtension))
                    {
                        extension = fileNameWithExtension.substring(fileNameWithExtension.lastIndexOf("."));
                    }
                    else
                    {
                        extension = ".jpg";
                    }
                }
                else
                {
                    fileName = fileNameWithExtension;
                    if (fileNameWithExtension == null || "".equals(fileNameWithExtension))
                    {
                        fileName = "image";
                        extension = ".jpg";
                    }}
                File dir = null;
                // API 8 added the public pictures directory call. Below API 8, the same Pictures
                // path is built by hand from the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                {
                    dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Extreme Motocross Wallpapers");
                }
                else
                {
                    dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Extreme Motocross Wallpapers");
                }
                if (!dir.exists())
                {
                    // If the folders cannot be created, the FileOutputStream in copyStream throws,
                    // and the IOException catch below handles it.
                    dir.mkdirs();
                }
                String pictureFilePath = null;
                if ((dir != null) && (dir.getAbsolutePath() != null))
                {
                    String path = dir.getAbsolutePath();
                    // uniqueFilePath returns a file-scheme string. Parsing it and calling getPath
                    // turns it back into a plain filesystem path for File.
                    pictureFilePath = uniqueFilePath(path, fileName, extension);
                }
                Uri targetUri = null;
                if (pictureFilePath != null)
                {
                    targetUri = Uri.parse(pictureFilePath);
                }
                File targetFile = null;
                if (targetUri != null)
                {
                    targetFile = new File(targetUri.getPath());
                }
                if (targetFile != null)
                {
                    AssetFileDescriptor assetFileDescriptor;
                    try
                    {
                        // AssetManager.openFd works only on assets stored uncompressed. A
                        // compressed asset throws an IOException here, which the catch below
                        // handles.
                        assetFileDescriptor = this.getResources().getAssets().openFd(imagePath);
                        copyStream(assetFileDescriptor, targetFile);

                        // The scan request is sent only after the copy finishes without an
                        // exception, so gallery apps index a complete file.
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        mediaScanIntent.setData(targetUri);
                        this.sendBroadcast(mediaScanIntent);
                    }
                    catch (IOException e)
                    {
                        // A failed copy is logged and its partial file deleted; the target URI is
                        // still returned, and findOrInsertMediaUri then finds no file and returns null.
                        e.printStackTrace();
                        targetFile.delete();
                    }
                }
                return targetUri;
            }
        }
        return null;
    }

    /**
     * An inner class, so it reads and clears the activity's wallpaperPending. It runs on the main
     * thread because it is registered without a handler.
     */
    final class WallpaperChangeReceiver extends BroadcastReceiver
    {
        @Override
        public final void onReceive(Context context, Intent intent)
        {
            // Only a change that follows a direct write shows the toast. Clearing the flag keeps
            // later changes, from this app or others, silent.
            if (wallpaperPending)
            {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }

        private WallpaperChangeReceiver()
        {
        }
    }

    private static String uniqueFilePath(String path, String originalFileName, String extension)
    {
        int counter = 0;
        String fileName = originalFileName + extension;
        File fileCheck = new File(path, fileName);
        while (fileCheck.exists())
        {
            counter++;
            fileName = originalFileName + counter + extension;
            fileCheck = new File(path, fileName);
        }
        return ContentResolver.SCHEME_FILE + "://" + path + File.separator + fileName;
    }

    /**
     * Copies the asset in 8 KB chunks until read returns -1. An IOException is printed and
     * rethrown to the caller. Both streams are closed in finally, input first, and closing the
     * buffered output flushes its last bytes to the file.
     */
    private static void copyStream(AssetFileDescriptor assetFileDescriptor, File file) throws IOException
    {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try
        {
            byte[] buff = new byte[8192];
            inputStream = new BufferedInputStream(assetFileDescriptor.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(file));
            while (true)
            {
                int count = inputStream.read(buff);
                if (count == -1)
                {
                    break;
                }
                outputStream.write(buff, 0, count);
            }
        }
                catch (IOException ioException)
        {
            ioException.printStackTrace();
            throw ioException;
        }
                finally
        {
            if (inputStream != null)

            {
                try
                {
                    inputStream.close();
                }
                        catch (IOException ioException)
                {
                    ioException.printStackTrace();
                    throw ioException;
                }
            }

            if (outputStream != null)

            {
                try
                {
                    outputStream.close();
                }
                        catch (IOException ioException)
                {
                    ioException.printStackTrace();
                    throw ioException;
                }
            }
        }
    }

    /**
     * Looks up the image row whose _data column equals the file's absolute path, and returns that
     * row's content URI. With no row, it inserts one if the file exists, or returns null if it
     * does not. The cursor is closed before returning in every case.
     */
    private static Uri findOrInsertMediaUri(Context context, File file)
    {
        Uri uri = null;
        String pictureFilePath = file.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                                           new String[] {MediaStore.Images.Media._ID}, "_data=? ",
                                                           new String[] {pictureFilePath}, null);
        if ((cursor != null) && cursor.moveToFirst())
        {
            int idIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
            // The row id is appended to the external images URI to form that image's content URI.
            int id = cursor.getInt(idIndex);
            uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        }
        else
        {
            if (file.exists())
            {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, pictureFilePath);
                uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
        }
        if (cursor != null)
        {
            cursor.close();
        }
        return uri;
    }
}
