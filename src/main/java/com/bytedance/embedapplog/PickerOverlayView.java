package com.bytedance.embedapplog;

import android.content.Context;
import android.view.View;

// the picker's overlay view; the view helpers skip its window
public class PickerOverlayView extends View {
    public PickerOverlayView(Context context) {
        super(context);
    }
}
