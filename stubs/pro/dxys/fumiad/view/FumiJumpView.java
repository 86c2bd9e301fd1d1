// Stand-in for the fumiad view library (pro.dxys.fumiad.view.FumiJumpView): the skip button of a native splash.
// It counts down "跳过 n" once a second and closes at the end or when tapped; after an ad click it closes only
// once its window is visible again (the user came back from the ad).
package pro.dxys.fumiad.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class FumiJumpView extends TextView {
    private static final int SECONDS = 5;

    private CloseListener listener;
    private int secondsLeft;
    private boolean clicked;
    private boolean closed;

    public FumiJumpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(Color.WHITE);
        setBackgroundColor(0x80000000);
        setGravity(Gravity.CENTER);
    }

    /** Size in dp (0 keeps the layout's size), and who hears the close. Starts the countdown. */
    public void setup(int width, int height, CloseListener listener) {
        this.listener = listener;
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp != null && width > 0 && height > 0) {
            lp.width = dp(width);
            lp.height = dp(height);
            setLayoutParams(lp);
        }
        setOnClickListener(v -> close());
        secondsLeft = SECONDS;
        tick();
    }

    public void setClicked(boolean clicked) {
        this.clicked = clicked;
    }

    private void tick() {
        if (closed) return;
        if (secondsLeft <= 0) {
            if (clicked && getWindowVisibility() != VISIBLE) {
                postDelayed(this::tick, 500);
            } else {
                close();
            }
            return;
        }
        setText("跳过 " + secondsLeft);
        secondsLeft--;
        postDelayed(this::tick, 1000);
    }

    private void close() {
        if (closed) return;
        closed = true;
        listener.onClose();
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public interface CloseListener {
        void onClose();
    }
}
