/*
 * Pulls short identifying strings out of Android views for tracking. getViewName resolves a view's
 * name from a tag or its resource entry name, using static caches. collectViewTexts walks a view
 * tree recursively and picks one text per visible leaf based on widget type. When a leaf yields no
 * text, it falls back to a caller default or the content description, cut to 20 characters.
 * getCachedSimpleName caches class names and registers each newly seen class with ViewTypeChecker.
 */
package app.device;

import android.annotation.TargetApi;
import android.text.TextUtils;
import android.util.LruCache;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bytedance.embedapplog.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@TargetApi(12)
public class ViewTextCollector {
    /**
     * Id to resource-entry-name cache, created on first use in getViewName.
     */
    private static SparseArray<String> sResourceNames;
    /**
     * Ids whose resource lookup threw, so each failing id is looked up only once.
     */
    private static Set<Integer> sInvalidIds;
    /**
     * Holds at most 100 classes and evicts the least recently used entry beyond that.
     */
    private static LruCache<Class, String> sCachedClassNames = new LruCache<>(100);

    public static int wrapIndex(@NonNull List list, int i) {
        // Wraps an index into range, so with size 3 an index of 7 gives 1. An empty list throws
        // ArithmeticException, and a negative index gives a negative result.
        return i % list.size();
    }

    // Reads a private TextView field through reflection.
    private static CharSequence getHiddenText(TextView textView) {
        try {
            // The field name comes from decryptString. setAccessible is needed because the field
            // is private, and any failure, such as a missing field, is logged and yields null.
            Field declaredField = TextView.class.getDeclaredField(decryptString("").intern());
            declaredField.setAccessible(true);
            return (CharSequence) declaredField.get(textView);
        } catch (Throwable th) {
            Logger.logError(th);
            return null;
        }
    }

    public static boolean isTagIgnored(View view) {
        // A null view counts as ignored, as does any view carrying the ignore tag.
        return view == null || view.getTag(R.id.tag_ignore) != null;
    }

    public static String getViewName(View view, boolean tagOnly) {
        Object tag = view.getTag(R.id.tag_only_track_name);
        // An explicit string name tag wins over the resource name. A tag of any other type is
        // ignored.
        if (tag != null && (tag instanceof String)) {
            return (String) tag;
        }
        if (tagOnly) {
            return null;
        }
        if (sResourceNames == null) {
            sResourceNames = new SparseArray<>();
        }
        if (sInvalidIds == null) {
            sInvalidIds = new HashSet();
        }
        int id = view.getId();
        // 2130706432 is 0x7F000000. Ids at or below it, including View.NO_ID (-1), and ids already
        // known to fail return null without a resource lookup.
        if (id <= 2130706432 || sInvalidIds.contains(Integer.valueOf(id))) {
            return null;
        }
        String str = sResourceNames.get(id);
        if (str != null) {
            return str;
        }
        try {
            // getResourceEntryName throws when no resource matches the id. That id is then
            // recorded in sInvalidIds.
            String resourceEntryName = view.getResources().getResourceEntryName(id);
            sResourceNames.put(id, resourceEntryName);
            return resourceEntryName;
        } catch (Exception e) {
            sInvalidIds.add(Integer.valueOf(id));
            return null;
        }
    }

    public static boolean isAdapterLike(View view) {
        // True for a framework AdapterView or when any of the four ViewTypeChecker tests matches.
        return (view instanceof AdapterView) || ViewTypeChecker.isRecyclerViewAlt(view) || ViewTypeChecker.isViewPagerAlt(view) || ViewTypeChecker.isRecyclerView(view) || ViewTypeChecker.isViewPager(view);
    }

    public static String getCachedSimpleName(Class cls) {
        String str = sCachedClassNames.get(cls);
        // An empty cached value is treated as a miss. Classes with an empty simple name, such as
        // anonymous classes, get the decoded fallback name, so they are cached as non-empty.
        if (TextUtils.isEmpty(str)) {
            str = cls.getSimpleName();
            if (TextUtils.isEmpty(str)) {
                str = decryptString("").intern();
            }
            sCachedClassNames.put(cls, str);
            // Runs only on a cache miss, so each class is registered again only after LRU
            // eviction.
            ViewTypeChecker.setupTargetClass(cls, str);
        }
        return str;
    }

    public static String truncateText(String str) {
        String substring;
        if (str == null) {
            return "";
        }
        // Text longer than 20 chars is cut to its first 20, so a 25-char label keeps 20. A null
        // input gives "".
        if (!TextUtils.isEmpty(str) && str.length() > 20) {
            substring = str.substring(0, 20);
        } else {
            substring = str;
        }
        return passThrough(substring);
    }

    public static ArrayList<String> collectViewTexts(View view, String defaultText) {
        String text;
        String url;
        String fallback = null;
        Object tag = view.getTag(R.id.tag_only_track_id);
        // A track-id tag takes priority over the view type, even for a ViewGroup, and yields a
        // single entry.
        if (tag != null) {
            text = String.valueOf(tag);
        } else if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int childCount = viewGroup.getChildCount();
            // Children are visited in order with a null default, so the caller's defaultText is
            // not passed down. A container returns its children's texts directly and never reaches
            // the fallback below.
            ArrayList<String> arrayList = new ArrayList<>(childCount);
            int i = 0;
            while (true) {
                if (i >= childCount) {
                    break;
                }
                // a child that is not visible is skipped, its later siblings still count
                if (viewGroup.getChildAt(i).getVisibility() == 0) {
                    arrayList.addAll(collectViewTexts(viewGroup.getChildAt(i), null));
                }
                i++;
            }
            return arrayList;
        } else if (view instanceof EditText) {
            Object trackTextTag = view.getTag(R.id.tag_only_track_text);
            EditText editText = (EditText) view;
            // EditText content is read only when the view opts in through the track-text tag and
            // its input type is not a password type. Otherwise text stays null and the fallback
            // applies.
            if (trackTextTag != null && !isPasswordType(editText.getInputType())) {
                CharSequence hiddenText = getHiddenText(editText);
                if (hiddenText == null) {
                    text = "";
                } else {
                    text = hiddenText.toString();
                }
            } else {
                text = null;
            }
        } else if (view instanceof RatingBar) {
            // The float rating becomes its string form, so 3.5f gives "3.5".
            text = String.valueOf(((RatingBar) view).getRating());
        } else if (view instanceof Spinner) {
            Spinner spinner = (Spinner) view;
            Object selectedItem = spinner.getSelectedItem();
            // A String item is used directly. Otherwise the text of the selected row's TextView is
            // used, if that row is a TextView.
            if (selectedItem instanceof String) {
                text = (String) selectedItem;
            } else {
                View selectedView = spinner.getSelectedView();
                text = null;
                if (selectedView instanceof TextView) {
                    TextView textView = (TextView) selectedView;
                    if (textView.getText() != null) {
                        text = textView.getText().toString();
                    }
                }
            }
        } else if (view instanceof SeekBar) {
            text = String.valueOf(((SeekBar) view).getProgress());
        } else if (view instanceof RadioGroup) {
            RadioGroup radioGroup = (RadioGroup) view;
            // With no button checked the id is -1, the lookup finds nothing, and text stays null.
            View findViewById = radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
            text = null;
            if (findViewById != null && (findViewById instanceof RadioButton)) {
                RadioButton radioButton = (RadioButton) findViewById;
                if (radioButton.getText() != null) {
                    text = radioButton.getText().toString();
                }
            }
        } else if (view instanceof TextView) {
            TextView textView = (TextView) view;
            text = null;
            if (textView.getText() != null) {
                text = textView.getText().toString();
            }
        } else if (view instanceof ImageView) {
            text = null;
            // An ImageView has no text of its own, so only a non-empty defaultText is taken here.
            if (!TextUtils.isEmpty(defaultText)) {
                text = defaultText;
            }
        } else if ((view instanceof WebView) && !WebViewProbe.isWebViewHooked((WebView) view)) {
            text = ((WebView) view).getUrl();
        } else {
            text = null;
            if (ViewTypeChecker.isWebView(view) && (url = ((com.tencent.smtt.sdk.WebView) view).getUrl()) != null) {
                text = url;
            }
        }
        // Only when no text was found: a non-null defaultText (even "") is used, otherwise the
        // content description. Only this fallback is truncated, while widget text above is kept in
        // full.
        if (TextUtils.isEmpty(text)) {
            if (defaultText == null) {
                if (view.getContentDescription() != null) {
                    fallback = view.getContentDescription().toString();
                }
            } else {
                fallback = defaultText;
            }
            text = truncateText(fallback);
        }
        ArrayList<String> texts = new ArrayList<>(1);
        // Empty strings are never added, so a leaf yields zero or one entry.
        if (!TextUtils.isEmpty(text)) {
            texts.add(text);
        }
        return texts;
    }

    private static String decryptString(String str) {
        StringBuilder sb = new StringBuilder();
        char[] charArray = str.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (charArray[i] ^ 0x18111));
                    break;
                case 1:
                    sb.append((char) (charArray[i] ^ 0x33d7e56));
                    break;
                case 2:
                    sb.append((char) (charArray[i] ^ 0x9a798825));
                    break;
                default:
                    sb.append((char) (~charArray[i]));
                    break;
            }
        }
        return sb.toString();
    }

    @TargetApi(11)
    private static boolean isPasswordType(int inputType) {
        // Masking with 4095 keeps the input class and variation bits. 129, 225 and 145 are the
        // text password, web password and visible password variations, and 18 is the number
        // password variation.
        int variation = inputType & 4095;
        return variation == 129 || variation == 225 || variation == 18 || variation == 145;
    }

    private static String passThrough(String str) {
        return str;
    }
}
