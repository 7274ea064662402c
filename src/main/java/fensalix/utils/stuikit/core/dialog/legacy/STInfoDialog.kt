/*
 * Shows a configurable info dialog. newInstance packs the text, image and layout choices into the
 * fragment arguments, and getter properties read them back, while setters keep colors, actions and
 * flags in plain fields. After onCreateView inflates the view, onActivityCreated runs updateUI to
 * push all of that state onto the bound views, then bindClicks to wire the buttons. The steps in
 * updateUI are ordered: image and animation visibility are set before the top image container
 * reads them, and the text views are filled before updateContentMargins checks which ones are
 * gone. applyTheme changes only the stored colors and the chosen image; updateDarkMode calls it
 * and then reruns the matching view updates.
 */
package fensalix.utils.stuikit.core.dialog.legacy

import android.content.Context
import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.text.method.ScrollingMovementMethod
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.ColorInt
import androidx.annotation.RawRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.text.HtmlCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.facebook.drawee.generic.GenericDraweeHierarchy
import com.jakewharton.rxbinding3.view.clicks
import kotlin.math.max
import fensalix.utils.stuikit.NewsScaleType
import fensalix.sleep.R
import fensalix.utils.stuikit.databinding.DialogInfoBinding
import fensalix.utils.stuikit.dialog.STDialog
import fensalix.utils.stuikit.core.button.GeneralButton
import fensalix.utils.stuikit.dpToPx
import fensalix.utils.stuikit.getDimension
import fensalix.utils.stuikit.measureText
import fensalix.utils.stuikit.throttleFirst

/** A customized [STDialog] which can set title, content, button label/title/action, etc. */
class STInfoDialog : STDialog() {

  /**
   * Button callbacks receive the dialog itself, so a caller can dismiss it; the two buttons do not
   * dismiss the dialog on their own.
   */
  private var leftAction: ((STInfoDialog) -> Unit)? = null
  private var rightAction: ((STInfoDialog) -> Unit)? = null
  private var neverShowAgainAction: ((STInfoDialog) -> Unit)? = null
  private var closeAction: (() -> Unit)? = null
  private var dismissAction: ((STInfoDialog) -> Unit)? = null

  /**
   * Each nullable color is applied only when set; null leaves the color from the layout in place.
   */
  @ColorInt private var imageTint: Int? = null

  @ColorInt private var titleColor: Int? = null

  @ColorInt private var contentTextColor: Int? = null

  @ColorInt private var labelColor: Int? = null

  @ColorInt private var neverShowAgainColor: Int? = null

  /**
   * Each pair holds one value per button: first goes to the button showing button1Title, second to
   * the one showing button2Title, in both layouts.
   */
  private var buttonColors: Pair<Int, Int>? = null
  private var buttonShadowColors: Pair<Int, Int>? = null
  private var buttonTextColors: Pair<Int, Int>? = null
  private var buttonBorderColors: Pair<Int, Int>? = null

  @ColorInt
  private var linkTextColor: Int? = null
  /**
   * Holds the element applyTheme picked from a Pair image argument; updateImage uses it when the
   * argument is a Pair.
   */
  private var themedImageInfo: Any? = null
  /**
   * Zero means no animation, and the animation view is hidden.
   */
  @RawRes
  private var animationResId: Int = 0
  /**
   * The style name says touches outside do not close the dialog; updateImageSize turns that back
   * on for EVENT images.
   */
  private val themeRes = R.style.Seekr_UIKit_Dialog_TouchOutsideNotClose

  private val button1Title: String?
    get() = arguments?.getString("button1_title")
  private val button2Title: String?
    get() = arguments?.getString("button2_title")
  /**
   * Defaults to true only when there are no arguments at all; with arguments but no key,
   * Bundle.getBoolean gives false. newInstance always stores the key.
   */
  private val showCloseButton: Boolean
    get() = arguments?.getBoolean("show_close_button") ?: true
  private val neverShowAgainText: String?
    get() = arguments?.getString("never_show_again")
  private val content: CharSequence
    get() = arguments?.getCharSequence("content") ?: ""
  private val label: CharSequence
    get() = arguments?.getCharSequence("label") ?: ""
  private val title: CharSequence?
    get() = arguments?.getCharSequence("title")
  private val isVerticalButtons: Boolean
    get() = arguments?.getBoolean("is_vertical_buttons") ?: false
  /**
   * Per-button flags and image resources, in the same first/second order as the color pairs.
   */
  private var borderButtonFlags = false to false
  private var imageButtonFlags = false to false
  private var buttonImages = 0 to 0
  private var imageSize: ImageSize = ImageSize.SMALL
  /**
   * Passed unchanged to the animation view each time an animation is shown.
   */
  private var repeatCount: Int = -1

  /**
   * Set in onCreateView; updateDarkMode checks isInitialized because it may be called before the
   * view exists.
   */
  private lateinit var binding: DialogInfoBinding
  /**
   * Holds the two buttons in button1/button2 order, as chosen by the current layout.
   */
  private lateinit var buttonList: List<GeneralButton>
  private val imageInfo: Any?
    get() = arguments?.get("image_info")

  private fun updateUI() {
    binding.apply {
      updateImageTint()
      updateCloseButton()
      updateImage(imageInfo)
      updateAnimation()
      // Must follow updateImage and updateAnimation, since it reads the visibility they set.
      updateTopImageVisibility()
      updateImageSize()
      updateTitle()
      updateContent()
      updateButtons()
      updateNeverShowAgain()
      updateLabel()
      // Runs last because it reads the visibility set by the title, never-show-again, label and
      // content steps.
      updateContentMargins()
    }
  }

  private fun DialogInfoBinding.updateAnimation() {
    val hasAnimation = animationResId != 0
    animationImage.isGone = !hasAnimation
    if (hasAnimation) {
      animationImage.setAnimation(animationResId)
      animationImage.repeatCount = repeatCount
    }
  }

  private fun DialogInfoBinding.updateLabel() {
    // A blank label, including the default empty one, hides the view.
    label.isGone = this@STInfoDialog.label.isBlank()
    label.text = this@STInfoDialog.label
    this@STInfoDialog.labelColor?.let { label.setTextColor(it) }
  }

  private fun bindClicks() {
    binding.apply {
      // Close runs the optional close callback first, then dismisses while allowing state loss, so
      // the tap still works after the host state is saved.
      buttonClose.clicks().throttleFirst(this@STInfoDialog).subscribe {
        closeAction?.invoke()
        dismissAllowingStateLoss()
      }

      // Index 0 always carries button1Title and index 1 button2Title, whichever layout
      // updateButtons chose.
      buttonList[0].clicks().throttleFirst(this@STInfoDialog).subscribe { leftAction?.invoke(this@STInfoDialog) }
      buttonList[1].clicks().throttleFirst(this@STInfoDialog).subscribe { rightAction?.invoke(this@STInfoDialog) }
      textNeverShowAgain.clicks().throttleFirst(this@STInfoDialog).subscribe { neverShowAgainAction?.invoke(this@STInfoDialog) }
    }
  }

  private fun DialogInfoBinding.updateImageSize() {
    val buttonLayoutParams = rootTopImage.layoutParams as ConstraintLayout.LayoutParams
    // The H prefix lets ConstraintLayout derive the height from the width; for SMALL the string is
    // H,300:140, so an area 300 units wide gets 140 units of height.
    val aspectRatio = """H,${imageSize.width}:${imageSize.height}"""
    buttonLayoutParams.dimensionRatio = aspectRatio
    rootTopImage.layoutParams = buttonLayoutParams

    when (imageSize) {
        ImageSize.NEWS -> {
          // NEWS passes its width to NewsScaleType on the Fresco image hierarchy.
          val hierarchy = image.hierarchy as GenericDraweeHierarchy
          hierarchy.setActualImageScaleType(NewsScaleType(imageSize.width))
        }
      ImageSize.EVENT -> {
        // EVENT dialogs may be closed by touching outside, overriding the theme.
        dialog?.setCanceledOnTouchOutside(true)
      }
      else -> {}
    }
  }

  private fun DialogInfoBinding.updateTopImageVisibility() {
    rootTopImage.isVisible = image.isVisible || animationImage.isVisible
  }

  private fun DialogInfoBinding.updateContentMargins() {
    // Content gets 24dp above and below only when it is the sole visible text; goneTopMargin and
    // goneBottomMargin apply only while the views it is constrained to are gone.
    val shouldContentFillTh =
      title.isGone && textNeverShowAgain.isGone && label.isGone && content.isVisible
    if (shouldContentFillTh) {
      val margin = requireContext().dpToPx(24).toInt()
      val layoutParams = contentScroll.layoutParams as ConstraintLayout.LayoutParams
      layoutParams.goneTopMargin = margin
      layoutParams.goneBottomMargin = margin
      contentScroll.layoutParams = layoutParams
    }
  }

  private fun updateImage(imageData: Any?) {

    // Chooses how to load the image by its runtime type; the view shows only for a non-blank
    // string, a Uri with a non-blank path, or a non-zero resource id.
    when (imageData) {
      is String -> {
        binding.image.isVisible = imageData.isNotBlank()
        if (imageData.isNotBlank()) {
          binding.image.setImageURI(imageData)
        }
      }
      is Uri -> {
        binding.image.isVisible = imageData.path?.isNotBlank() == true
        if (imageData.path?.isNotBlank() == true) {
          binding.image.setImageURI(imageData, requireContext())
        }
      }
      is Int -> {
        binding.image.isVisible = imageData != 0
        if (imageData != 0) {
          binding.image.setActualImageResource(imageData)
        }
      }
      is Pair<*, *> -> {
        // A Pair is a light/dark choice, so this uses the element applyTheme stored; if applyTheme
        // has not run, that element is null and the else branch hides the image.
        updateImage(themedImageInfo)
      }
      else -> {
        // Null and any other type hide the image.
        binding.image.isGone = true
      }
    }
  }

  private fun DialogInfoBinding.updateNeverShowAgain() {
    textNeverShowAgain.isVisible = !neverShowAgainText.isNullOrBlank()
    // The text is wrapped in u tags so it shows underlined; it is set even when hidden, as an
    // empty string when there is no text.
    textNeverShowAgain.text =
      HtmlCompat.fromHtml(
        "<u>${neverShowAgainText.orEmpty()}</u>",
        HtmlCompat.FROM_HTML_MODE_LEGACY
      )
    this@STInfoDialog.neverShowAgainColor?.let { textNeverShowAgain.setTextColor(it) }
  }

  private fun DialogInfoBinding.updateButtons() {
    // This threshold is in dp. Each title's pixel width, measured at the minimum button text size,
    // is compared with it converted to pixels: at density 2 the limit is 200px, so a title
    // measuring 230px forces vertical buttons.
    val buttonWidth = 100

    // Stack the buttons vertically when a title is too wide for the side-by-side layout.
    val requireButtonVertical =
      isVerticalButtons ||
        max(
          button1Title?.measureTextWidth() ?: 0,
          button2Title?.measureTextWidth() ?: 0
        ).toFloat() > requireContext().dpToPx(buttonWidth)
    if (!requireButtonVertical) {
      buttonLeft.isVisible = true
      buttonRight.isVisible = true
      buttonTop.isGone = true
      buttonBottom.isGone = true
      // Side by side, button1 is on the left and button2 on the right.
      buttonList = listOf(buttonLeft, buttonRight)
    } else {
      buttonLeft.isGone = true
      buttonRight.isGone = true
      buttonTop.isVisible = true
      buttonBottom.isVisible = true
      // Stacked, button1 goes to the bottom and button2 to the top.
      buttonList = listOf(buttonBottom, buttonTop)
    }

    buttonList[0].apply {
      // A blank or missing title hides that button, so a one-button dialog passes only
      // button1Title.
      isVisible = !button1Title.isNullOrBlank()
      buttonText = button1Title
    }
    buttonList[1].apply {
      isVisible = !button2Title.isNullOrBlank()
      buttonText = button2Title
    }
    val borderButtonFlags = listOf(borderButtonFlags.first, borderButtonFlags.second)
    val imageButtonFlags = listOf(imageButtonFlags.first, imageButtonFlags.second)
    val images = listOf(buttonImages.first, buttonImages.second)

    buttonList.forEachIndexed { index, button ->
      button.setBorderButton(borderButtonFlags[index])
      // toList turns a pair into two entries indexed by button position; a color pair left null
      // keeps the buttons' current colors.
      buttonColors?.toList()?.let { colors -> button.buttonColor = colors[index] }
      buttonShadowColors?.toList()?.let { colors -> button.buttonShadowColor = colors[index] }
      buttonTextColors?.toList()?.let { colors -> button.buttonTextColor = colors[index] }
      buttonBorderColors?.toList()?.let { colors -> button.buttonBorderColor = colors[index] }
      button.setImageButton(imageButtonFlags[index])
      button.buttonImage = images[index]
    }
  }

  private fun DialogInfoBinding.updateTitle() {
    title.isVisible = !this@STInfoDialog.title.isNullOrBlank()
    title.text = this@STInfoDialog.title
    this@STInfoDialog.titleColor?.let { title.setTextColor(it) }
  }

  private fun DialogInfoBinding.updateContent() {
    // LinkMovementMethod replaces the one set on the line before; it extends
    // ScrollingMovementMethod, so the content can still scroll while its links stay clickable.
    content.movementMethod = ScrollingMovementMethod.getInstance()
    content.movementMethod = LinkMovementMethod.getInstance()
    content.text = this@STInfoDialog.content
    this@STInfoDialog.linkTextColor?.let { content.setLinkTextColor(it) }
    this@STInfoDialog.contentTextColor?.let { content.setTextColor(it) }
  }

  private fun DialogInfoBinding.updateImageTint() {
    // tintTarget gets a color filter only when a tint was set; applyTheme sets the tint to the
    // background color.
    this@STInfoDialog.imageTint?.let { tintTarget.setColorFilter(it) }
  }

  private fun DialogInfoBinding.updateCloseButton() {
    buttonClose.isVisible = showCloseButton
    if (!showCloseButton) {
      // Without the close button, the card container loses its margins, the space otherwise left
      // around it; getDialogSize drops the extra width in the same case.
      val buttonLayoutParams = cardContainer.layoutParams as ConstraintLayout.LayoutParams
      buttonLayoutParams.topMargin = 0
      buttonLayoutParams.leftMargin = 0
      buttonLayoutParams.rightMargin = 0
      buttonLayoutParams.bottomMargin = 0
      cardContainer.layoutParams = buttonLayoutParams
    }
  }

  fun updateDarkMode(isDarkMode: Boolean) {
    // Returns early before the view exists or once the fragment is detached, because the steps
    // below need the binding and requireContext.
    if (!this::binding.isInitialized || !isAdded) {
      return
    }

    binding.apply {
      val context = requireContext()
      applyTheme(context, isDarkMode)
      // Uses the image applyTheme just chose instead of the raw argument.
      this@STInfoDialog.updateImage(this@STInfoDialog.themedImageInfo)
      updateTopImageVisibility()
      updateImageTint()
      updateTitle()
      updateContent()
      updateButtons()
      updateNeverShowAgain()
    }
  }

  override fun getThemeRes(): Int {
    return themeRes
  }

  override fun getDialogSize(): Pair<Int, Int?> {
    requireContext().resources.apply {
      // Two close-button spaces, one per side, are added to the width only when the button is
      // shown. The pixel sum is divided by density: with a 600px width, a 40px space and density
      // 2, the result is (600 + 80) / 2 = 340, and the height stays null.
      val buttonSpace = if (showCloseButton) getDimension(this, R.dimen.dialog_left_top_cancel_button_space) * 2 else 0F
      return ((getDimension(this, R.dimen.dialog_width) + buttonSpace) / displayMetrics.density).toInt() to null
    }
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    // updateUI must come first because it assigns buttonList, which bindClicks indexes; the
    // reverse order would read an uninitialized property.
    updateUI()
    bindClicks()
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    // Inflated without attaching; the root is returned for the dialog fragment to host.
    return DialogInfoBinding.inflate(inflater, container, false)
      .also {
        binding = it
      }.root
  }

  override fun onDismiss(dialog: DialogInterface) {
    // The dismiss callback runs before the fragment's own dismissal handling.
    dismissAction?.invoke(this)
    super.onDismiss(dialog)
  }

  private fun String.measureTextWidth(): Int {
    // A throwaway text view supplies only a Paint at the minimum button text size; the width comes
    // back in pixels.
    val tv = AppCompatTextView(requireContext())
    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimension(requireContext().resources, R.dimen.text_size_button_min))
    return measureText(tv.paint!!, this)
  }

  /**
   * Set the color filter of the tinted view.
   */
  fun setImageTint(@ColorInt color: Int?) {
    this.imageTint = color
  }

  /**
   * Set color of title view text.
   */
  fun setTitleColor(@ColorInt color: Int) {
    titleColor = color
  }

  /**
   * Set color of the content text.
   */
  fun setContentTextColor(@ColorInt color: Int) {
    contentTextColor = color
  }

  /**
   * Apply light or dark colors to the views and pick the image for the current mode.
   */
  fun applyTheme(context: Context, isDarkMode: Boolean) {
    // Background and foreground colors differ only by mode; the resource ids are resolved to color
    // ints below.
    val bgColor = if (isDarkMode) R.color.gray_444444 else R.color.white
    val foreGroundColor = if (isDarkMode) R.color.gray_E1E1E1 else R.color.gray_333333

    val transformedBgColor = ContextCompat.getColor(context, bgColor)
    val transformedFgColor = ContextCompat.getColor(context, foreGroundColor)
    setImageTint(transformedBgColor)
    setTitleColor(transformedFgColor)
    setContentTextColor(transformedFgColor)
    setNeverShowAgainColor(transformedFgColor)
    // Both buttons get the same background, text and border colors; shadow colors are left as they
    // were.
    setButtonColors(transformedBgColor to transformedBgColor)
    setButtonTextColors(transformedFgColor to transformedFgColor)
    setButtonBorderColors(transformedFgColor to transformedFgColor)
    val imageInfo = imageInfo
    this.themedImageInfo =
      if (imageInfo is Pair<*, *>) {
        if (isDarkMode) imageInfo.second else imageInfo.first
      } else {
        imageInfo
      }
  }

  /**
   * Set the color of border of every button
   *
   * @param buttonBorderColors pair of button border color
   */
  fun setButtonBorderColors(buttonBorderColors: Pair<Int, Int>) {
    this.buttonBorderColors = buttonBorderColors
  }

  fun setButtonColors(buttonColors: Pair<Int, Int>) {
    this.buttonColors = buttonColors
  }

  /** Set buttons to be borderButton or not */
  fun setBorderButtons(flags: Pair<Boolean, Boolean>) {
    borderButtonFlags = flags
  }

  /**
   * Set the color of text of every button
   *
   * @param buttonTextColors pair of button text color
   */
  fun setButtonTextColors(buttonTextColors: Pair<Int, Int>) {
    this.buttonTextColors = buttonTextColors
  }

  /**
   * Set [leftAction] as the click action of the first button and [rightAction] as the click
   * action of the second button.
   */
  fun setActions(leftAction: ((STInfoDialog) -> Unit)?, rightAction: ((STInfoDialog) -> Unit)?) {
    this.leftAction = leftAction
    this.rightAction = rightAction
  }


  /** Set left action. @see [setActions] */
  fun setLeftAction(leftAction: ((STInfoDialog) -> Unit)?) {
    this.leftAction = leftAction
  }

  /** Set right action. @see [setActions] */
  fun setRightAction(rightAction: ((STInfoDialog) -> Unit)?) {
    this.rightAction = rightAction
  }

  /** Set never show again action. */
  fun setNeverShowAgainAction(neverShowAgainAction: ((STInfoDialog) -> Unit)?) {
    this.neverShowAgainAction = neverShowAgainAction
  }

  /**
   * Set color of the never show again text.
   */
  fun setNeverShowAgainColor(@ColorInt color: Int) {
    neverShowAgainColor = color
  }

  /**
   * Width and height form the aspect ratio of the top image area, not pixel sizes.
   */
  enum class ImageSize(val width: Int, val height: Int) {
    SMALL(300, 140),
    EVENT(300, 230),
    NEWS(300, 250),
    ;
  }

  companion object {

    fun newInstance(
            image: Any? = null,
            title: CharSequence? = null,
            content: CharSequence,
            button1Title: String? = null,
            button2Title: String? = null,
            showCloseButton: Boolean = true,
            neverShowAgain: String? = null,
            label: CharSequence = "",
            isVerticalButtons: Boolean = false
    ): STInfoDialog {
      return STInfoDialog().apply {
        // Every setting travels in the arguments bundle under the same keys the getter properties
        // read.
        arguments = bundleOf(
          "image_info" to image,
          "title" to title,
          "content" to content,
          "button1_title" to button1Title,
          "button2_title" to button2Title,
          "show_close_button" to showCloseButton,
          "never_show_again" to neverShowAgain,
          "label" to label,
          "is_vertical_buttons" to isVerticalButtons
        )
      }
    }
  }
}
