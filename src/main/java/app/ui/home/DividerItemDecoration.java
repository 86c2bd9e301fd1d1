/*
 * Draws a divider between RecyclerView items and reserves room for it, taking the drawable from
 * the theme's android:listDivider attribute unless setDrawable replaces it. getItemOffsets adds a
 * gap the size of the drawable's intrinsic height below each item (vertical) or its intrinsic
 * width to the right (horizontal). onDraw then paints the drawable into that gap, following each
 * item's translation. Both steps skip the last adapter position unless showLastDivider is set, and
 * both do nothing while the drawable is null. setOrientation accepts only HORIZONTAL or VERTICAL.
 */
package app.ui.home;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 用于给RecyclerView添加条目ItemDecoration分隔线
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    //    RecyclerView 水平方向的滑动（LinearLayoutManager.HORIZONTAL = 0）
    public static final int HORIZONTAL = LinearLayoutManager.HORIZONTAL;

    //    RecyclerView 垂直方向的滑动（LinearLayoutManager.VERTICAL = 1）
    public static final int VERTICAL = LinearLayoutManager.VERTICAL;

//    由于对 RecyclerView 设置 LayoutManager 可以改变布局的方向，所以 RecyclerView 的滑动方向是可以改变的。人为的对 ItemDecoration 自定义一个方向，是为了确定分隔线的绘制效果。
//    ATTRS 属性数组
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};




    //    Drawable 绘制分割线的图形
    private Drawable divider;    //分隔线的 Drawable
    //    int 分隔线的排列方向
    private int orientation;     //滑动方向
    //    bool 是否绘制最后一个分隔线
    private boolean showLastDivider;  //是否绘制最后一个分隔线
    //    Rect 用于确定两个 ItemView 之间的空白部分（也就是分隔线部分）需要占用的 Rect 矩形区域
    private final Rect bounds = new Rect();

    private static final String EMPTY_TEXT = "";    //EMPTY TEXT CONSTANT


    /**
     * 构造函数
     */
    public DividerItemDecoration(Context context, int orientation,boolean showLastDivider) {

        //通过 android:listDivider 属性获取分隔线的 Drawable
        this.showLastDivider=showLastDivider;
        // The attribute is resolved against the context's theme; index 0 matches the single entry
        // in ATTRS, and the TypedArray must be recycled after use, as done just below.
        TypedArray a = context.obtainStyledAttributes(ATTRS);
        divider = a.getDrawable(0);
        // A theme without listDivider leaves divider null; a warning is logged, and the decoration
        // then reserves no space and draws nothing until setDrawable supplies a drawable.
        if (divider == null)
            Log.w(decodeText("").intern(),
                    decodeText("").intern()
            );
        a.recycle();

        //设置滑动方向
        setOrientation(orientation);
    }

    /**
     * 画分割线
     * 分割线跟随着 view 滑动时，分割线也需要跟着左右移动，translationX/translationY 就是 ItemView 当前的移动量，将它加上，再通过 Drawable.setBounds() 改变绘制区域。
     */
    private void drawVertical(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // The save/restore pair keeps the clip set below from affecting later drawing on the same
        // canvas.
        c.save();
        final int left;
        final int right;

        //处理padding
        if (parent.getClipToPadding()) {
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();
            c.clipRect(left, parent.getPaddingTop(), right,
                    parent.getHeight() - parent.getPaddingBottom());
        } else {
            left = 0;
            right = parent.getWidth();
        }

        //画分割线
        int childCount = parent.getChildCount();        //获取子View总个数

        // With 5 items lastItemPosition is 4, so a child at position 4 is skipped when
        // showLastDivider is false. A child with no adapter position (RecyclerView.NO_POSITION,
        // -1) is below that and still gets a divider.
        final int lastItemPosition=state.getItemCount()-1;
        int childAdapterPosition;
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);    //获取某个子View

            childAdapterPosition = parent.getChildAdapterPosition(child);
            if (!showLastDivider && childAdapterPosition >= lastItemPosition) {
                continue;
            }
            // The decorated bounds include the bottom offset added in getItemOffsets, so a divider
            // ending at the bottom edge fills exactly that gap.
            parent.getDecoratedBoundsWithMargins(child, bounds);    //获取子View在屏幕上绘制的区域
            // Example: bounds.bottom 300 and translationY 12.4 give bottom 312; with an intrinsic
            // height of 2 the divider covers 310 to 312, moving along with an animated item.
            final int bottom = bounds.bottom + Math.round(child.getTranslationY());    //获取ItemView底部的Y坐标
            final int top = bottom - divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }

        c.restore();
    }

    /**
     * 画分割线
     * 分割线跟随着 view 滑动时，分割线也需要跟着左右移动，translationX/translationY 就是 ItemView 当前的移动量，将它加上，再通过 Drawable.setBounds() 改变绘制区域。
     */
    private void drawHorizontal(Canvas c, RecyclerView parent, RecyclerView.State state) {
        c.save();
        final int top;
        final int bottom;

        //处理padding
        if (parent.getClipToPadding()) {
            top = parent.getPaddingTop();
            bottom = parent.getHeight() - parent.getPaddingBottom();
            c.clipRect(parent.getPaddingLeft(), top,
                    parent.getWidth() - parent.getPaddingRight(), bottom);
        } else {
            top = 0;
            bottom = parent.getHeight();
        }

        //处理分割线
        int childCount = parent.getChildCount();

        // The same last-item rule as in drawVertical, applied to the gap on the right of each
        // item.
        final int lastItemPosition = state.getItemCount() - 1;
        int childAdapterPosition;
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);    //获取某个子View

            childAdapterPosition=parent.getChildAdapterPosition(child);
            if (!showLastDivider && childAdapterPosition >= lastItemPosition) {
                continue;
            }

            // onDraw returns early when the layout manager is null, so one is present here.
            parent.getLayoutManager().getDecoratedBoundsWithMargins(child, bounds);    //获取子View在屏幕上绘制的区域
            // The divider sits at the right edge of the decorated bounds, inside the reserved
            // right gap, shifted by the item's horizontal translation; e.g. bounds.right 200,
            // translationX 0 and intrinsic width 4 give left 196 and right 200.
            final int right = bounds.right + Math.round(child.getTranslationX());    //获取ItemView右侧的X坐标
            final int left = right - divider.getIntrinsicWidth();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }

        c.restore();
    }

    /**
     * 负责告诉系统子 View 应该间隔多大（也就是计算绘制的参数），然后空出来以供绘制分隔线。其中 rect 表示绘制区域距离 ItemView 四周的偏移量
     * 决定绘制的区域
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Without a drawable no gap is reserved, matching onDraw, which draws nothing in that
        // case.
        if (divider == null) {
            outRect.set(0, 0, 0, 0);
            return;
        }

        // VERTICAL reserves a gap below the item; the only other value setOrientation allows,
        // HORIZONTAL, reserves one on the right.
        if (orientation == VERTICAL) {

            int lastPosition = state.getItemCount() - 1;
            int position = parent.getChildAdapterPosition(view);
            // With 3 items and showLastDivider false, positions 0 and 1 get a gap and position 2
            // none, the same rule the draw methods apply, so gaps and drawn lines stay in step.
            if (showLastDivider || position < lastPosition) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
            } else {
                outRect.set(0, 0, 0, 0);
            }
        } else {
            int lastPosition = state.getItemCount() - 1;
            int position = parent.getChildAdapterPosition(view);
            if (showLastDivider || position < lastPosition) {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
            } else {
                outRect.set(0, 0, 0, 0);
            }

        }
    }

    /**
     * 绘制分隔线
     */
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        //绘制分隔线
        if (parent.getLayoutManager() == null || divider == null) {
            return;
        }

        // ItemDecoration.onDraw runs before the items draw, so the divider lies beneath them; the
        // branch reads the same orientation field as getItemOffsets.
        if (orientation == HORIZONTAL) {
            drawHorizontal(c, parent, state);
        } else {
            drawVertical(c, parent, state);
        }
    }

    /**
     * Nothing here invalidates the list; the new size and look apply on RecyclerView's next layout
     * and draw.
     */
    public void setDrawable(@NonNull Drawable drawable) {
        if (drawable == null) {
            throw new IllegalArgumentException(decodeText("").intern());
        }
        this.divider = drawable;
    }

    public void setOrientation(int orientation) {
        // Accepts only 0 (HORIZONTAL) or 1 (VERTICAL); the constructor calls this last, so a bad
        // value throws after the theme attribute has been read.
        if (orientation != HORIZONTAL && orientation != VERTICAL) {
            throw new IllegalArgumentException(decodeText("").intern());
        }
        this.orientation = orientation;
    }

    // Decodes an obfuscated string literal
    private static String decodeText(String original) {
        // Each character is XORed with one of three constants for positions 0, 1 and 2 modulo 4
        // and bitwise inverted at position 3; the char cast keeps only the low 16 bits of each
        // result.
        StringBuilder builder = new StringBuilder();
        char[] cs = original.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (cs[i] ^ 0x2f09d));
                    break;
                case 1:
                    builder.append((char) (cs[i] ^ 0x56d83e2f));
                    break;
                case 2:
                    builder.append((char) (cs[i] ^ 0x13bcd2e0));
                    break;
                default:
                    builder.append((char) ~cs[i]);
                    break;
            }
        }
        return builder.toString();
    }

}
