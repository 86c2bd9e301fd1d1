package cn.mahua.av.widget.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;
import java.util.List;

import app.widget.autoroll.AutoRollTextRunnable;

/**
 * Text view that rolls through a list of texts, one every {@link #ROLL_DELAY} ms.
 */
public class AutoRollTextView extends AppCompatTextView {

    public static final long ROLL_DELAY = 3000;

    private final List<CharSequence> texts = new ArrayList<>();
    private final AutoRollTextRunnable rollRunnable = new AutoRollTextRunnable(this);
    private int index;

    public AutoRollTextView(Context context) {
        super(context);
    }

    public AutoRollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the first text and rolls on while more than one is given. */
    public void setTexts(List<? extends CharSequence> list) {
        removeCallbacks(rollRunnable);
        texts.clear();
        texts.addAll(list);
        index = 0;
        setText(texts.isEmpty() ? "" : texts.get(0));
        if (texts.size() > 1) postDelayed(rollRunnable, ROLL_DELAY);
    }

    /** Rolls to the next text and schedules the roll after it. */
    public void rollToNext() {
        if (texts.size() < 2) return;
        index = (index + 1) % texts.size();
        setText(texts.get(index));
        postDelayed(rollRunnable, ROLL_DELAY);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        removeCallbacks(rollRunnable);
        if (texts.size() > 1) postDelayed(rollRunnable, ROLL_DELAY);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(rollRunnable);
        super.onDetachedFromWindow();
    }
}
