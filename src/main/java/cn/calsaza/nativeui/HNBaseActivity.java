/*
 * Gives subclass activities the status bar's pixel height and a way to dismiss the soft keyboard.
 */
package cn.calsaza.nativeui;

import android.app.Activity;
import android.view.inputmethod.InputMethodManager;

public class HNBaseActivity extends Activity {

    /**
     * The status bar's height in px, from the platform's status_bar_height dimen; 0 without one.
     */
    protected int getStatusBarHeight() {
        int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? getResources().getDimensionPixelSize(resId) : 0;
    }

    protected void closeSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The decor view's token stands for the whole window, so this hides the keyboard whichever
        // view has focus.
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }
}
