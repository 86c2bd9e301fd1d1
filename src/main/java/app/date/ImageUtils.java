/*
 * Collects static helpers that capture views as bitmaps, save a bitmap as a PNG and announce it by
 * broadcast, build a view intent for a file, load images through Glide or xUtils, convert pixels
 * to dp and check proxy settings. The instance methods form a directory chain: getAppDir picks a
 * writable, non-removable storage volume found through StorageManager reflection, or else the
 * primary external storage directory, and getImageDir, getTempDir and getLogDir each append one
 * more segment, with ensureDir creating every level on demand. The list, RecyclerView and
 * ScrollView capture methods render items or children separately and stack them vertically in one
 * bitmap. Every constant string comes at run time from decodeString, and StorageVolume uses its
 * own decoder for the mount state.
 */
package app.date;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Proxy;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import cn.mahua.vod.App;
import cn.mahua.vod.R;

import com.blankj.utilcode.util.TimeUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class ImageUtils {

    /**
     * Appends a decoded segment to getAppDir's path. Because ensureDir runs at each level, one
     * call creates both the app directory and this one.
     */
    private File getImageDir() {
        return ensureDir(new File(getAppDir().getAbsolutePath() + File.separator + decodeString("").intern()));
    }

    /**
     * Returns null when the view produced no drawing cache, and in that case the cache is left
     * enabled.
     */
    public static Bitmap captureView(View view) {
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache(true);
        Bitmap bitmap = view.getDrawingCache();
        if (bitmap != null) {
            // The copy keeps the returned bitmap independent of the cache that is dropped on the
            // next line.
            bitmap = Bitmap.createBitmap(bitmap);
            view.setDrawingCacheEnabled(false);
            return bitmap;
        }
        return null;
    }

    /**
     * The action and MIME type come from decodeString. From API 24 the URI comes from a
     * FileProvider whose authority is the package name plus a decoded suffix, and that authority
     * must match a provider declared in the manifest or getUriForFile throws
     * IllegalArgumentException.
     */
    public static Intent createOpenFileIntent(File file, boolean newTask) {
        Intent intent = new Intent(decodeString("").intern());
        Uri uri;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            uri = Uri.fromFile(file);
        } else {
            String authority = App.getContext().getPackageName() + decodeString("").intern();
            uri = FileProvider.getUriForFile(App.getContext(), authority, file);
            // setFlags replaces all flags, so the new-task flag is added later with addFlags to
            // keep this read grant.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // Runs for both URI kinds and grants read access to the app's own package.
        App.getContext().grantUriPermission(App.getContext().getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, decodeString("").intern());
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * From ICE_CREAM_SANDWICH on, the host and port are read from system properties named by
     * decodeString, and a missing port falls back to a decoded default. Integer.parseInt throws
     * NumberFormatException on a non-numeric value. The method returns true only for a non-empty
     * host together with a port other than -1.
     */
    public static boolean isProxyEnabled(Context context) {
        String proxyHost;
        int proxyPort;
        boolean hasHoneycomb = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
        if (hasHoneycomb) {
            proxyHost = System.getProperty(decodeString("").intern());
            String port = System.getProperty(decodeString("").intern());
            proxyPort = Integer.parseInt((port == null) ? decodeString("").intern() : port);
        } else {
            proxyHost = Proxy.getHost(context);
            proxyPort = Proxy.getPort(context);
        }
        return !(TextUtils.isEmpty(proxyHost)) && (proxyPort != -1);
    }

    /**
     * Lays the view out once at the requested box, then measures it with EXACTLY specs so the
     * measured size equals width and height, then lays it out again with that size so its children
     * are positioned. Use this before drawing a view that is not attached to a window.
     */
    public static void measureAndLayout(View view, int width, int height) {
        view.layout(0, 0, width, height);
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    /**
     * Gets a volume list from StorageManager by reflection and calls a path getter on each volume.
     * It returns the first directory that exists, is writable, counts as mounted and whose
     * removable getter returns false. It returns null when no volume qualifies or when any
     * reflective call in the outer block throws.
     */
    private File findExternalStorage() {
        StorageManager sm = (StorageManager) App.getContext().getSystemService(decodeString("").intern());
        try {
            Method getVolumeListMethod = StorageManager.class.getMethod(decodeString("").intern());
            getVolumeListMethod.setAccessible(true);
            Object[] invokeVolumeList = (Object[]) getVolumeListMethod.invoke(sm);
            if (invokeVolumeList != null) {
                for (Object volume : invokeVolumeList) {
                    Method getPath = volume.getClass().getMethod(decodeString("").intern());
                    String path = (String) getPath.invoke(volume);
                    StorageVolume storageVolume = new StorageVolume(path);
                    File externalDir = new File(storageVolume.path);
                    if (externalDir.exists() && externalDir.isDirectory() && externalDir.canWrite()) {
                        Method isRemovable = volume.getClass().getMethod(decodeString("").intern());
                        Method getState = null;
                        // A failure here only leaves state null, so isMounted returns false and
                        // this volume is skipped rather than ending the search.
                        try {
                            getState = StorageManager.class.getMethod(decodeString("").intern(), String.class);
                            storageVolume.state = (String) getState.invoke(sm, storageVolume.path);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (storageVolume.isMounted()) {
                            boolean isStorageRemovable = (Boolean) isRemovable.invoke(volume);
                            storageVolume.removable = isStorageRemovable;
                            if (!isStorageRemovable) {
                                return externalDir;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * mkdirs also creates missing parents. Its result is not checked, so callers get the File
     * whether or not creation succeeded.
     */
    private File ensureDir(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Divides by the display density and adds 0.5 before the int cast so the result rounds to the
     * nearest value. For example, 75 px at density 2.0 gives 37.5 + 0.5 = 38.0, so 38 dp.
     */
    public static int px2dp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5F);
    }

    /**
     * Writes the bitmap as a PNG into the external cache directory, named from the current time
     * string between two decoded pieces, then broadcasts the file's URI. It returns null when a
     * file with that name already exists or the write throws. PNG is lossless, so the quality
     * argument of 50 has no effect.
     */
    public static File saveBitmap(Context context, Bitmap bitmap) {
        String albumPath = context.getExternalCacheDir().toString();
        String fileName = TimeUtils.getNowString();
        //加载路径和图片名放在File对象中
        File file = new File(albumPath + decodeString("").intern() + fileName + decodeString("").intern());
        //判断文件是否存在，不存在则写入
        if (!file.exists()) {
            try {
                FileOutputStream out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 50, out);
                out.flush();
                out.close();
                // The broadcast action is decoded, and the intent data is the saved file's URI so
                // receivers can locate it.
                Intent intent = new Intent(decodeString("").intern());
                intent.setData(Uri.fromFile(file));
                context.sendBroadcast(intent);
                return file;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * CENTER_CROP is set before Glide binds the image. The ic resource shows while loading, and
     * DiskCacheStrategy.ALL caches both the source and the transformed image.
     */
    public static void loadImage(Context context, ImageView img, String url, int ic) {
        img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        com.bumptech.glide.Glide.with(context).load(url).placeholder(ic).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).into(img);
    }

    /**
     * xUtils binds url to img, using the launcher icon both while loading and on failure.
     */
    public static void loadImageWithOptions(ImageView img, String url) {
        //  ，利用 xUtils 开源框架来实现图片加载的功能
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.setImageScaleType(ImageView.ScaleType.CENTER_CROP);             //默认居中裁剪
        builder.setUseMemCache(true);                                    //使用缓存
        builder.setIgnoreGif(false);                                    //忽略Gif
        builder.setCircular(false);                                     //显示圆形
        builder.setSquare(false);                                       //正方形
        builder.setFailureDrawableId(R.mipmap.ic_launcher);             //加载失败显示图片
        builder.setLoadingDrawableId(R.mipmap.ic_launcher);             //正在加载的时候, 显示的图片
        ImageOptions imageOptions = builder.build();
        x.image().bind(img, url, imageOptions);
    }



    /**
     * Mutable holder that findExternalStorage fills in: the path at construction, then state and
     * removable once the reflective lookups succeed.
     */
    public static class StorageVolume {
        public String path;
        public String state;
        public boolean removable;

        public StorageVolume(String path) {
            this.path = path;
        }

        /**
         * The constant is the receiver, so a null state returns false instead of throwing.
         */
        public boolean isMounted() {
            return decodeVolumeString("").intern().equals(state);
        }

        /**
         * Uses the same per-position scheme as decodeString, with its own keys.
         */
        private static String decodeVolumeString(String str) {
            StringBuilder sb = new StringBuilder();
            char[] chars = str.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                switch (i % 4) {
                    case 0:
                        sb.append((char) (chars[i] ^ 0x5090e));
                        break;
                    case 1:
                        sb.append((char) (chars[i] ^ 0x59e2851e));
                        break;
                    case 2:
                        sb.append((char) (chars[i] ^ 0xd583e9af));
                        break;
                    default:
                        sb.append((char) (~chars[i]));
                        break;
                }
            }
            return sb.toString();
        }
    }
    /**
     * 将listView转换成Bitmap 并返回
     *
     * @param view 要截取的ListView
     * @return bitmap
     */
    public static Bitmap captureListView(ListView view) {
        // Each row is built with adapter.getView and a null convertView, so every row, including
        // off-screen ones, is a fresh view that shares nothing with the others. Rows are measured
        // at the list's width with unbounded height.
        ListAdapter adapter = view.getAdapter();
        int itemCount = adapter.getCount();
        int height = 0;
        List<Bitmap> itemBitmaps = new ArrayList< >();
        // 为了使得图片显示以整个listView的形式 需要把整个listView分割成一个一个的viewholder 分别绘制成bitmap
        for (int i = 0; i < itemCount; i++) {
            View listItem = adapter.getView(i, null, view);
            // 构造窗口的宽和高，只需要指定宽度，高度为0
            listItem.measure(
                    View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            );
            listItem.layout(0, 0, listItem.getMeasuredWidth(), listItem.getMeasuredHeight()); // 这样才能获取到view的宽高
            // 根据传入的view得到对应的bitmap
            listItem.setDrawingCacheEnabled(true);
            listItem.buildDrawingCache();
            Bitmap drawingCache = listItem.getDrawingCache();
            // Only rows that produced a cache add to the height, so the bitmap height matches the
            // rows that are drawn. For example, rows of 120, 80 and 100 px give a 300 px bitmap
            // with rows at y = 0, 120 and 200.
            if (drawingCache != null) {
                itemBitmaps.add(drawingCache);
                height += listItem.getMeasuredHeight();
            }
        }
        // 最终截取的bitmap
        Bitmap destBitmap = Bitmap.createBitmap(view.getMeasuredWidth(), height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(destBitmap);
        Paint paint = new Paint();
        int tempHeight = 0;
        for (int i = 0; i < itemBitmaps.size(); i++) {
            Bitmap bmp = itemBitmaps.get(i);
            canvas.drawBitmap(bmp, 0, tempHeight, paint);
            tempHeight += bmp.getHeight();
            // Each row cache is recycled once it has been drawn onto the destination.
            bmp.recycle();
        }
        return destBitmap;
    }

    // 截取RecyclerView
    public static Bitmap captureRecyclerView(RecyclerView view) {
        // Returns null when no adapter is set. For each position it creates and binds a view
        // holder, measures it at the RecyclerView's width with unbounded height, lays it out and
        // builds its drawing cache.
        RecyclerView.Adapter adapter = view.getAdapter();
        Bitmap bigBitmap = null;
        if (adapter != null) {
            int size = adapter.getItemCount();
            int height = 0;
            Paint paint = new Paint();
            int iHeight = 0;
            // The cache capacity is the maximum heap in KB divided by 8. For example, a 256 MB
            // heap gives 262144 KB, so the capacity is 32768. Keys are positions as strings.
            final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
            final int cacheSize = maxMemory / 8;
            LruCache< String, Bitmap > bitmaCache = new LruCache<>(cacheSize);
                // 每个view和它的缓存
            for (int i = 0; i < size; i++) {
                RecyclerView.ViewHolder holder = adapter.createViewHolder(view, adapter.getItemViewType(i));
                adapter.onBindViewHolder(holder, i);
                holder.itemView.measure(
                        View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                );
                holder.itemView.layout(0, 0, holder.itemView.getMeasuredWidth(), holder.itemView.getMeasuredHeight());
                holder.itemView.setDrawingCacheEnabled(true);
                holder.itemView.buildDrawingCache();                Bitmap drawingCache = holder.itemView.getDrawingCache();
                if (drawingCache != null) {
                    bitmaCache.put(String.valueOf(i), drawingCache);
                }
                iHeight += holder.itemView.getMeasuredHeight();
            }
            bigBitmap = Bitmap.createBitmap(view.getMeasuredWidth(), iHeight, Bitmap.Config.ARGB_8888);
            Canvas bigCanvas = new Canvas(bigBitmap);
            // Only a ColorDrawable background is painted underneath. Otherwise the ARGB_8888
            // bitmap stays transparent where items do not cover it.
            Drawable lBackground = view.getBackground();
            if (lBackground instanceof ColorDrawable) {
                ColorDrawable lColorDrawable = (ColorDrawable) lBackground;
                int lColor = lColorDrawable.getColor();
                bigCanvas.drawColor(lColor);
            }
            for (int i = 0; i < size; i++) {
                // A position that was evicted or never cached returns null and is skipped, so the
                // following items move up.
                Bitmap bitmap = bitmaCache.get(String.valueOf(i));
                // 没有绘图缓存的条目不参与绘制
                if (bitmap == null) {
                    continue;
                }
                bigCanvas.drawBitmap(bitmap, 0f, height, paint);
                height += bitmap.getHeight();
                bitmap.recycle();
            }
        }
        return bigBitmap;
    }

    /**
     * Sums each child's height from its last layout, so the ScrollView must already be laid out.
     * Each child's background is set to a decoded color, and that change stays after the capture.
     * Color.parseColor throws IllegalArgumentException on an unknown color. RGB_565 stores no
     * alpha.
     */
    public static Bitmap captureScrollView(ScrollView scrollView) {
        int height = 0;
        for (int i = 0; i < scrollView.getChildCount(); i++) {
            height += scrollView.getChildAt(i).getHeight();
            scrollView.getChildAt(i).setBackgroundColor(Color.parseColor(decodeString("").intern()));
        }
        Bitmap bitmap = Bitmap.createBitmap(scrollView.getWidth(), height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        scrollView.draw(canvas);
        return bitmap;
    }

    /**
     * Prefers the volume from findExternalStorage and falls back to the primary external storage
     * directory, appending a decoded folder name in both cases.
     */
    public File getAppDir() {
        final File externalDir = findExternalStorage();
        final String appDir = decodeString("").intern();
        final File dir;

        if (externalDir != null) {
            dir = new File(externalDir.getAbsolutePath() + File.separator + appDir);
        } else {
            dir = new File(android.os.Environment.getExternalStorageDirectory().getPath() + File.separator + appDir);
        }

        return ensureDir(dir);
    }

    /**
     * Nested under getImageDir, so one call creates the app, image and temp directories.
     */
    public File getTempDir() {
        final File dir = new File(this.getImageDir().getAbsolutePath() + File.separator + decodeString("").intern());
        return ensureDir(dir);
    }

    /**
     * Nested under getTempDir, so one call creates the whole chain down to this directory.
     */
    public File getLogDir() {
        final File dir = new File(this.getTempDir().getAbsolutePath() + File.separator + decodeString("").intern());
        return ensureDir(dir);
    }
    /**
     * Transforms each character by its index mod 4: XOR with a fixed key at positions 0 to 2 and
     * bitwise complement at position 3. The char cast keeps only the low 16 bits. Both operations
     * undo themselves, so applying the method twice returns the input.
     */
    private static String decodeString(String str) {
        StringBuilder sb = new StringBuilder();
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (chars[i] ^ 0x448e7));
                    break;
                case 1:
                    sb.append((char) (chars[i] ^ 0x587e1d55));
                    break;
                case 2:
                    sb.append((char) (chars[i] ^ 0xb730407d));
                    break;
                default:
                    sb.append((char) (~chars[i]));
                    break;
            }
        }
        return sb.toString();
    }

}
