/*
 * Shows or hides the soft keyboard for a view, using the InputMethodManager taken from that view's
 * context. hideKeyboard does nothing for a null view and closes input through the view's window
 * token.
 */
package app.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

  /**
   * focusedView must be non-null, since its context is read before any check. The request is made
   * with flags 0.
   */
  public static void showKeyboard(View focusedView) {
    InputMethodManager mInputManager = (InputMethodManager) focusedView
        .getContext()
        .getSystemService(Context.INPUT_METHOD_SERVICE);
    if (mInputManager != null) {
      if (!mInputManager.showSoftInput(focusedView, 0)) {

      }
    }
  }

  public static void hideKeyboard(View focusedView) {
    if (focusedView != null) {
      InputMethodManager mInputManager =
          (InputMethodManager) focusedView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
      if (mInputManager != null) {
        mInputManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
      }
    }
  }
}
