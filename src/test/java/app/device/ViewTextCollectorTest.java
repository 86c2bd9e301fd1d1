/*
 * Checks that `collectViewTexts` walks a layout's children in order and leaves out a GONE
 * `TextView`.
 */
package app.device;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The picker's view helper: the texts of a view tree's visible views. */
@RunWith(RobolectricTestRunner.class)
public class ViewTextCollectorTest {
    @Test
    public void skipsInvisibleChildButKeepsLaterSiblings() {
        Application app = RuntimeEnvironment.getApplication();
        LinearLayout root = new LinearLayout(app);
        for (String s : new String[]{"a", "b", "c"}) {
            TextView t = new TextView(app);
            t.setText(s);
            root.addView(t);
        }
        // The hidden view is the middle one, so the expected ["a", "c"] shows the walk goes on
        // past a skipped view instead of stopping at it.
        root.getChildAt(1).setVisibility(View.GONE);
        assertEquals(Arrays.asList("a", "c"), ViewTextCollector.collectViewTexts(root, null));
    }
}
