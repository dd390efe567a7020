/*
 * RelativeLayout that shrinks its own height by the system navigation bar height the first time
 * its window focus changes on a device with on-screen keys. The adjusted flag limits that shrink
 * to once per view instance.
 */
package com.pelrolor.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

public class CustomLayout extends RelativeLayout {
  private boolean adjusted;
 
  public CustomLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }
 
  public CustomLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
 
    public static boolean hasSoftKeys(){
 
        // Treats the device as having soft keys when the hardware lacks either the back key or the
        // home key.
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        boolean hasHomeKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME);
        return !hasBackKey || !hasHomeKey;
    }
  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    if (!adjusted) {
      int navigationBarHeight = 0;
 
      // Get NavigationBar Height
        if(hasSoftKeys()) {
            Resources resources = getResources();
            int navigationBarHeightId = resources
                    .getIdentifier("navigation_bar_height", "dimen", "android");
            if (navigationBarHeightId > 0) {
                // A dimen id of 0 means the resource was not found, so the bar height stays 0 and
                // the height is left unchanged.
                navigationBarHeight += resources.getDimensionPixelSize(navigationBarHeightId);
            }

            // Shrink the view by the navigation bar height
            getLayoutParams().height = getHeight() - navigationBarHeight;
            // Example: a 1920 px tall view with a 144 px bar gets a height of 1776. The flag then
            // stops later focus changes from shrinking it again. Without soft keys the flag stays
            // false and the check repeats on every focus change.
            adjusted = true;
 
            // Request a re-layout
            requestLayout();
        }
    }
  }
}
