// Stand-in for the INTL SDK's display cut-out observer (com.fenvitix.api.cutout).
package com.fenvitix.api.cutout;

public interface INTLCutoutObserver {
    /** Whether the display has a cut-out, and the safe insets in pixels. */
    void onCutoutNotify(boolean hasCutout, int left, int top, int right, int bottom);
}
