package fensalix.sleep.tools.theme

import android.content.Context
import android.view.View

/**
 * Holds the current theme and calls every registered ThemeAware (with its colours) and Themed
 * (with the theme) when it changes, and once on registration. Callers reach it statically
 * (ThemeManager.register) or as ThemeManager.INSTANCE.
 */
object ThemeManager {
  private val registered = LinkedHashSet<Any>()

  @JvmStatic
  var currentTheme: Theme = DayTheme()
    private set

  @JvmStatic
  fun getTheme(): Theme = currentTheme

  /** The current theme's colours; getColors and getCurrentColors are other names of it. */
  @JvmStatic
  fun getCurrent(): ThemeColors = currentTheme

  @JvmStatic
  fun getColors(): ThemeColors = getCurrent()

  @JvmStatic
  fun getCurrentColors(): ThemeColors = getCurrent()

  @JvmStatic
  fun setTheme(theme: Theme) {
    // Screens call this on every clock tick; only a change of theme is dispatched.
    if (theme.javaClass == currentTheme.javaClass) return
    currentTheme = theme
    for (item in registered.toList()) dispatch(item)
  }

  /** Old-generation form: colours of the day or the night theme. */
  @JvmStatic
  fun apply(colors: ThemeColors) {
    setTheme(colors as? Theme ?: if (colors is NightThemeColors) NightTheme() else DayTheme())
  }

  @JvmStatic
  fun register(item: Any) {
    registered.add(item)
    dispatch(item)
  }

  @JvmStatic
  fun unregister(item: Any) {
    registered.remove(item)
  }

  @JvmStatic
  fun addListener(item: Any) = register(item)

  @JvmStatic
  fun removeListener(item: Any) = unregister(item)

  /** Drops every registered object whose class has this simple name. */
  @JvmStatic
  fun removeByTag(tag: String) {
    registered.removeAll { it.javaClass.simpleName == tag }
  }

  /** The background a screen of this context takes: the current theme's picture (a drawable id). */
  @JvmStatic
  fun getBackgroundType(context: Context): Int = currentTheme.getBgImage()

  /** Paints a screen's root with the background picture, or the theme's background colour without one. */
  @JvmStatic
  fun applyBackground(root: View, theme: Theme, background: Int) {
    if (background != 0) root.setBackgroundResource(background) else root.setBackgroundColor(theme.getBackgroundColor())
  }

  private fun dispatch(item: Any) {
    if (item is ThemeAware) item.themeListener?.call(currentTheme)
    if (item is Themed) item.loadTheme()?.call(currentTheme)
  }
}
