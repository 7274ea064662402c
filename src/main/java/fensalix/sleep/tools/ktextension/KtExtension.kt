package fensalix.sleep.tools.ktextension

import android.view.View

import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

object KtExtension {

  /**
   * Gives the statusBar view the height of the system status bar, read from the root's window
   * insets, so a screen drawn under the status bar keeps its content below it.
   * applyStatusBarPadding and applyStatusBarInset are other names of it.
   */
  fun fitStatusBar(root: View, statusBar: View) {
    ViewCompat.setOnApplyWindowInsetsListener(root) { _, insets ->
      statusBar.layoutParams.height = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
      statusBar.requestLayout()
      insets
    }
    ViewCompat.requestApplyInsets(root)
  }

  fun applyStatusBarPadding(root: View, statusBar: View) = fitStatusBar(root, statusBar)

  fun applyStatusBarInset(root: View, statusBar: View) = fitStatusBar(root, statusBar)
}
