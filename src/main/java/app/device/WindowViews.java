/*
 * Finds the visible root views of the app's windows by reading the platform window manager's
 * internal view list through reflection, and classifies windows by layout type and root view
 * class. initReflection caches the needed field, instance and classes in static state once;
 * getRootViews reads the list and filterVisibleViews trims it from the top down to the first toast
 * or popup root. getWindowType and isSpecialWindowView compare view classes to the cached
 * toastViewClass and popupViewClass, which stay null if lookup failed, so those checks then never
 * match. getMenuItemData extracts menu item data from menu item views.
 */
package app.device;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.view.menu.ListMenuItemView;

import com.bytedance.embedapplog.PickerOverlayView;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** 获取可见的root view */
public class WindowViews {
    /**
     * Field holding the attached root views; its declared type sets viewsAreList or viewsAreArray,
     * and if neither is set getRootViews cannot read it.
     */
    private static Field viewsField;
    /**
     * Instance read from a static field; null makes getRootViews fall back to the current
     * activity's decor view.
     */
    private static Object windowManagerGlobal;
    private static boolean viewsAreList;
    private static boolean viewsAreArray;

    private static Class toastViewClass;
    public static Class popupViewClass;
    private static Class<?> menuItemViewClass;
    private static Method itemDataMethod;

    /**
     * Set at the end of initReflection even when lookups failed, so failed lookups are not
     * retried.
     */
    private static boolean initialized;

    /** 按窗口类型和root view的类区分窗口 */
    public static String getWindowType(View view) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        boolean hasWindowParams = layoutParams instanceof WindowManager.LayoutParams;
        String popupType = decodeString("").intern();
        String otherType = decodeString("").intern();
        String baseAppType = decodeString("").intern();
        if (hasWindowParams) {
            // These thresholds match the platform window type ranges: 1 is TYPE_BASE_APPLICATION,
            // 99 the last application window, 1999 the last sub-window and 2999 the last system
            // window. For example, a popup-class view of type 1000 returns popupType, any other
            // view of type 1000 returns otherType, and type 3000 falls through to the class
            // checks.
            int type = ((WindowManager.LayoutParams) layoutParams).type;
            if (type == 1) {
                return baseAppType;
            }
            if (type < 99 && view.getClass() == toastViewClass) {
                return decodeString("").intern();
            }
            if (type < 1999 && view.getClass() == popupViewClass) {
                return popupType;
            }
            if (type < 2999) {
                return otherType;
            }
        }
        Class viewCls = view.getClass();
        // Without window layout params, a toast-class root maps to the base app type.
        if (viewCls == toastViewClass) {
            return baseAppType;
        }
        return viewCls != popupViewClass ? otherType : popupType;
    }

    public static void initReflection() {
        if (initialized) return;
        Class wmgClass = null;
        try {
            // The class name is picked by API level, with a split at API 17.
            String className = Build.VERSION.SDK_INT >= 17 ? decodeString("").intern() : decodeString("").intern();
            wmgClass = Class.forName(className);
            String windowManagerName;
            if (Build.VERSION.SDK_INT >= 17) {
                windowManagerName = decodeString("").intern();
            } else if (Build.VERSION.SDK_INT >= 13) {
                windowManagerName = decodeString("").intern();
            } else {
                windowManagerName = decodeString("").intern();
            }
            viewsField = wmgClass.getDeclaredField(decodeString("").intern());
            Field windowManagerField = wmgClass.getDeclaredField(windowManagerName);
            viewsField.setAccessible(true);
            // The recorded field type decides whether getRootViews casts to an ArrayList or a View
            // array.
            if (viewsField.getType() == ArrayList.class) {
                viewsAreList = true;
            } else if (viewsField.getType() == View[].class) {
                viewsAreArray = true;
            }
            windowManagerField.setAccessible(true);
            // get(null) reads a static field, so no instance is needed.
            windowManagerGlobal = windowManagerField.get(null);
        } catch (NoSuchFieldException e) {
            Logger.logError(e);
        } catch (IllegalAccessException e) {
            Logger.logError(e);
        } catch (ClassNotFoundException e) {
            Logger.logError(e);
        }

        // Kept in its own try so a failed menu lookup does not prevent the toast and popup
        // lookups.
        try {
            menuItemViewClass = Class.forName(decodeString("").intern());
            Class iteratorClass = Class.forName(decodeString("").intern());
            itemDataMethod = iteratorClass.getDeclaredMethod(decodeString("").intern());
        } catch (ClassNotFoundException e) {
            Logger.logError(e);
        } catch (NoSuchMethodException e) {
            Logger.logError(e);
        }

        try {
            if (Build.VERSION.SDK_INT >= 23) {
                try {
                    toastViewClass = Class.forName(decodeString("").intern());
                } catch (ClassNotFoundException e) {
                    // On API 23 and above, a second class name is tried when the first is missing.
                    toastViewClass = Class.forName(decodeString("").intern());
                }
            } else {
                toastViewClass = Class.forName(decodeString("").intern());
            }
        } catch (ClassNotFoundException e) {
            Logger.logError(e);
        }

        try {
            if (Build.VERSION.SDK_INT >= 23) {
                popupViewClass = Class.forName(decodeString("").intern());
            } else {
                popupViewClass = Class.forName(decodeString("").intern());
            }
        } catch (ClassNotFoundException e) {
            Logger.logError(e);
        }

        initialized = true;
    }

    /** 过滤出可见的root view，保持原有顺序 */
    private static View[] filterVisibleViews(View[] views) {
        List<View> filtered = new ArrayList<View>(views.length);
        // 从最上层的窗口往下遍历，遇到特殊窗口的root view即停止
        for (int i = views.length - 1; i >= 0; i--) {
            View v = views[i];
            if (v != null && v.getWindowVisibility() == View.VISIBLE && v.getVisibility() == View.VISIBLE &&
                    v.getWidth() != 0 && v.getHeight() != 0 && !(v instanceof PickerOverlayView)) {
                // Inserting at index 0 keeps the original order; e.g. for [A, B, C] with B a
                // popup, C is added, then B, and the loop stops, giving [B, C] with A dropped.
                filtered.add(0, v);
                if (isSpecialWindowView(v)) {
                    break;
                }
            }
        }
        View[] filteredArray = new View[filtered.size()];
        filtered.toArray(filteredArray);
        return filteredArray;
    }

    public static boolean isSpecialWindowView(View view)
    {
        // Initializes lazily so the class comparisons have something to match.
        if(!initialized) initReflection();
        Class<?> viewCls = view.getClass();
        if (viewCls == toastViewClass || viewCls == popupViewClass) {
            return true;
        }
        return false;
    }

    /** @return 可见的root views */
    public static View[] getRootViews()
    {
        View[] rootViews = new View[0];
        Object instance = windowManagerGlobal;
        if (instance == null) {
            Activity activity = ActivityTracker.getCurrentActivity();
            if (activity != null) {
                rootViews = new View[] {activity.getWindow().getDecorView()};
            }
        } else {
            try {
                View[] views = null;
                if (viewsAreList) {
                    // Passing the empty rootViews array makes toArray allocate a correctly sized
                    // View array.
                    views = (View[]) ((ArrayList) viewsField.get(instance)).toArray(rootViews);
                } else if (viewsAreArray) {
                    views = (View[])viewsField.get(instance);
                }
                if (views != null) {
                    rootViews = views;
                }
            } catch (Exception e) {
                Logger.logError(e);
            }
            // Only the reflective path is filtered; the activity fallback is returned as is.
            rootViews = filterVisibleViews(rootViews);
        }
        return rootViews;
    }

    @SuppressLint("RestrictedApi")
    public static Object getMenuItemData(View menuView) throws IllegalAccessException, InvocationTargetException {
        Class viewCls = menuView.getClass();
        // An exact match with the cached class uses the reflected method; other views go through
        // the ViewTypeChecker checks, and non-menu views get null.
        if(viewCls == menuItemViewClass){
            return itemDataMethod.invoke(menuView);
        }
        if(ViewTypeChecker.isListMenuItemViewAlt(menuView)){
            return ((ListMenuItemView)menuView).getItemData();
        }
        if(ViewTypeChecker.isListMenuItemView(menuView)){
            return ((ListMenuItemView)menuView).getItemData();
        }
        return null;
    }

    /**
     * Same position-modulo-4 transform as the other decode helpers, with its own XOR constants.
     */
    private static String decodeString(String parstString) {
        StringBuilder decodedString = new StringBuilder();
        char[] chars = parstString.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    decodedString.append((char) (chars[i] ^ 0x42aab));
                    break;
                case 1:
                    decodedString.append((char) (chars[i] ^ 0x587145a3));
                    break;
                case 2:
                    decodedString.append((char) (chars[i] ^ 0x8570f256));
                    break;
                default:
                    decodedString.append((char) ~chars[i]);
            }
        }
        return decodedString.toString();
    }
}
