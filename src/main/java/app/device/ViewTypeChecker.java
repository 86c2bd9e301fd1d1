/*
 * Answers whether an object is an instance of one of several optional UI classes (RecyclerView,
 * ViewPager, SwipeRefreshLayout, a WebView, AlertDialog, ListMenuItemView), first checking through
 * a flag that each class is loadable. The flags are computed once during class initialization via
 * Class.forName. It also keeps one static reflective hook. When neither RecyclerView flag is set,
 * setupTargetClass records a class and a View-taking method found on it. After that,
 * isRecyclerViewCompat accepts instances of that class, and invokeHooked calls the method.
 */
package app.device;

import android.annotation.TargetApi;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.ListMenuItemView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.tencent.smtt.sdk.WebView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewTypeChecker {
    /**
     * hookedClass, hookActive and hookedMethod are shared static state: setupTargetClass and
     * findMethodHolder write them, and invokeHooked and isRecyclerViewCompat read them. hookActive
     * is checked before hookedClass is read.
     */
    private static Class hookedClass = null;
    public static boolean hookActive = false;
    private static Method hookedMethod = null;

    private static boolean fourthClassPresent;

    private static boolean fifthClassPresent;

    private static boolean alertDialogPresent;

    private static boolean listMenuItemViewPresent;

    private static boolean recyclerViewAltPresent;

    private static boolean viewPagerAltPresent;

    private static boolean swipeRefreshAltPresent;

    private static boolean fourthClassAltPresent;

    private static boolean fifthClassAltPresent;

    private static boolean alertDialogAltPresent;

    private static boolean listMenuItemViewAltPresent;
    /**
     * This initializer runs before the static block below because static initialization follows
     * textual order and it is declared first.
     */
    private static boolean webViewPresent = classExists(decodeString("").intern());

    private static boolean recyclerViewPresent;

    private static boolean viewPagerPresent;

    private static boolean swipeRefreshPresent;

    static {
        String recyclerViewClass;
        String viewPagerClass;
        String swipeRefreshClass;
        String fourthClass;
        String fifthClass;
        String alertDialogClass;
        String listMenuItemClass;
        // Each class name is decoded once and reused for both the plain and the Alt flag, so each
        // Alt flag is checked against the same name as its counterpart.
        recyclerViewClass = decodeString("").intern();
        recyclerViewPresent = classExists(recyclerViewClass);
        viewPagerClass = decodeString("").intern();
        viewPagerPresent = classExists(viewPagerClass);
        swipeRefreshClass = decodeString("").intern();
        swipeRefreshPresent = classExists(swipeRefreshClass);
        fourthClass = decodeString("").intern();
        fourthClassPresent = classExists(fourthClass);
        fifthClass = decodeString("").intern();
        fifthClassPresent = classExists(fifthClass);
        alertDialogClass = decodeString("").intern();
        alertDialogPresent = classExists(alertDialogClass);
        listMenuItemClass = decodeString("").intern();
        listMenuItemViewPresent = classExists(listMenuItemClass);
        recyclerViewAltPresent = classExists(recyclerViewClass);
        viewPagerAltPresent = classExists(viewPagerClass);
        swipeRefreshAltPresent = classExists(swipeRefreshClass);
        fourthClassAltPresent = classExists(fourthClass);
        fifthClassAltPresent = classExists(fifthClass);
        alertDialogAltPresent = classExists(alertDialogClass);
        listMenuItemViewAltPresent = classExists(listMenuItemClass);
    }

    public static int invokeHooked(View view, View child) {
        // Returns -1 when the view's runtime class is not exactly hookedClass (subclasses do not
        // match), when no hook is set, or when the reflective call fails. The view must be
        // non-null, or getClass throws.
        int result = -1;
        try {
            if (view.getClass() == hookedClass) {
                // The child is passed as the hooked method's single View argument, and the result
                // is unboxed as an Integer.
                result = (Integer) hookedMethod.invoke(view, new Object[]{child});
            }
        } catch (IllegalAccessException e) {
            Logger.logError(e);
        } catch (InvocationTargetException e) {
            Logger.logError(e);
        }
        return result;
    }

    // Walks up the hierarchy (stopping at ViewGroup) looking for a method that takes a single View.
    private static Class<?> findMethodHolder(Class<?> rvClass) {
        // Each level tries two method names. The first match is stored in the static hookedMethod,
        // which setupTargetClass then checks, and the declaring class is returned; a miss leaves
        // hookedMethod unchanged.
        Class cls = rvClass;
        // ViewGroup and its ancestors are never searched, and a null superclass ends the walk with
        // null.
        while (cls != null && !cls.equals(ViewGroup.class)) {
            try {
                hookedMethod = cls.getDeclaredMethod(decodeString("").intern(), new Class[]{View.class});
            } catch (NoSuchMethodException e) {
            }
            if (hookedMethod == null) {
                try {
                    hookedMethod = cls.getDeclaredMethod(decodeString("").intern(), new Class[]{View.class});
                } catch (NoSuchMethodException e) {
                }
            }
            if (hookedMethod != null) {
                return cls;
            }
            // getDeclaredMethod sees only methods declared on that exact class, hence the manual
            // climb through the superclasses.
            cls = cls.getSuperclass();
        }
        return null;
    }

    @TargetApi(9)
    public static void setupTargetClass(Class<?> recordClass, String title) {
        // The hook is set at most once. It applies only while neither RecyclerView flag is set, no
        // hook is active, and the title is non-null and contains the string from decodeString.
        if (!recyclerViewAltPresent && !recyclerViewPresent && !hookActive && title != null && title.contains(decodeString("").intern())) {
            try {
                Class<?> hookedViewType = findMethodHolder(recordClass);
                if (hookedViewType != null && hookedMethod != null) {
                    // hookedClass is the class passed in, not the possibly higher class that
                    // declares the method, so invokeHooked matches on the caller's class.
                    hookedClass = recordClass;
                    hookActive = true;
                }
            } catch (Exception e) {
                Logger.logError(e);
            }
        }
    }

    public static boolean isRecyclerViewCompat(Object object) {
        // hookActive is tested before hookedClass is dereferenced, so with no hook
        // isAssignableFrom is never reached. Unlike invokeHooked, this test also accepts
        // subclasses of hookedClass.
        return isRecyclerViewAlt(object) || isRecyclerView(object) || hookActive && object != null && hookedClass.isAssignableFrom(object.getClass());
    }

    private static boolean classExists(String className) {
        try {
            // Class.forName also initializes the class. Catching Throwable turns linkage and
            // initializer errors, not just ClassNotFoundException, into false.
            Class.forName(className);
            return true;
        } catch (Throwable th) {
            return false;
        }
    }

    public static boolean isRecyclerView(Object view) {
        // instanceof is false for null, so each of these checks returns false on null input
        // whatever its flag holds.
        return recyclerViewPresent && (view instanceof RecyclerView);
    }

    public static boolean isRecyclerViewAlt(Object view) {
        return recyclerViewAltPresent && (view instanceof RecyclerView);
    }

    public static boolean isViewPager(Object view) {
        return viewPagerPresent && (view instanceof ViewPager);
    }

    public static boolean isViewPagerAlt(Object view) {
        return viewPagerAltPresent && (view instanceof ViewPager);
    }

    public static boolean isSwipeRefreshLayout(Object view) {
        return swipeRefreshPresent && (view instanceof SwipeRefreshLayout);
    }

    public static boolean isSwipeRefreshLayoutAlt(Object view) {
        return swipeRefreshAltPresent && (view instanceof SwipeRefreshLayout);
    }

    public static boolean isWebView(Object view) {
        return webViewPresent && (view instanceof WebView);
    }

    public static boolean isAlertDialog(Object dialog) {
        return alertDialogPresent && (dialog instanceof AlertDialog);
    }

    public static boolean isAlertDialogAlt(Object dialog) {
        return alertDialogAltPresent && (dialog instanceof AlertDialog);
    }

    public static boolean isListMenuItemView(Object view) {
        return listMenuItemViewPresent && (view instanceof ListMenuItemView);
    }

    public static boolean isListMenuItemViewAlt(Object view) {
        return listMenuItemViewAltPresent && (view instanceof ListMenuItemView);
    }

    private static String decodeString(String encoded) {
        StringBuilder result = new StringBuilder();
        // Decodes by XORing each char with one of four constants by index modulo 4 and narrowing
        // the result to a char.
        for (int i = 0; i < encoded.toCharArray().length; i++) {
            char c = encoded.toCharArray()[i];
            switch (i % 4) {
                case 0:
                    result.append((char) (c ^ 0x4d5ad));
                    break;
                case 1:
                    result.append((char) (c ^ 0x59d30c21));
                    break;
                case 2:
                    result.append((char) (c ^ 0xa08dc54f));
                    break;
                default:
                    result.append((char) (c ^ 65535));
                    break;
            }
        }
        return result.toString();
    }
}
