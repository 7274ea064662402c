/*
 * Builds a custom button from an inflated layout and configures it through XML attributes or
 * write-only properties. At construction, obtainStyle reads the GeneralButton styleable and passes
 * each value through the property setters. initBackground then rounds the shared GradientDrawable
 * and installs the touch listener. There are three modes: the default animated button with a
 * motion background and a shadow layer, a bordered button that uses shapeDrawable as its ripple
 * background, and an image button that shows an image fill layer. The touch listener picks its
 * behaviour from buttonAnimationEnabled and borderButton, and every path ends in performClick on
 * this view.
 */
package fensalix.utils.stuikit.core.button

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.annotation.StyleRes
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.motion.widget.TransitionAdapter
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.core.widget.TextViewCompat
import fensalix.sleep.R
import fensalix.utils.stuikit.databinding.ButtonGeneralBinding
import fensalix.utils.stuikit.utils.applyImageRipple
import fensalix.utils.stuikit.utils.applyRippleColor
import fensalix.utils.stuikit.utils.applyRippleEffect
import fensalix.utils.stuikit.utils.dpToPx
import fensalix.utils.stuikit.utils.throwDeprecatedGetter
import fensalix.utils.stuikit.utils.useStyledAttributes

/**
 * 概註：按鈕，支援點擊動畫。
 */
@Deprecated("This button has too many usages nowadays. No necessity to adjust it.")
class GeneralButton constructor(context: Context, attrs: AttributeSet) :
    ConstraintLayout(context, attrs) {

    /**
     * Held for obtainStyle, which reads the styled attribute values from it.
     */
    private val attributes = attrs
    /**
     * Inflates the layout attached to this view. It is declared before the init block, so the
     * views exist when obtainStyle's setters run.
     */
    private val binding =
        ButtonGeneralBinding.inflate(LayoutInflater.from(context), this, true)
    /**
     * Shared background for bordered buttons: the border setters stroke it, the color setters fill
     * it, and it is passed to the ripple helpers as their shape. initBackground fixes its corners
     * at 8dp.
     */
    private val shapeDrawable = GradientDrawable()
    // button type
    @DrawableRes
    private var leftImageRes: Int = 0
    /**
     * Set only through setBorderButton. The color setters read it to decide whether to recolor the
     * text ripple, and the touch listener uses it when animation is off.
     */
    private var borderButton = false
    private var imageButton = false
    /**
     * Turned off by setBorderButton(true) and setImageButton(true). When false, the touch listener
     * skips the press animation and clicks directly on release.
     */
    var buttonAnimationEnabled = true


    /**图片资源*/
    @DrawableRes
    var buttonImage: Int = 0
        set(value) {
            // The value is stored even when it is 0, but 0 leaves the image layer untouched.
            field = value
            if (value == 0) return
            binding.imageFillBackground.run {
                isClickable = true
                applyImageRipple(this, context, value)
                // Taps on the image layer are forwarded to this view, so listeners set on
                // GeneralButton receive them.
                setOnClickListener {
                    this@GeneralButton.performClick()
                }
            }
        }

    /**
     * The getter reads the TextView rather than the field, so setting null reads back as an empty
     * string.
     */
    var buttonText: String? = null
        get() = binding.textButton.text.toString()
        set(value) {
            field = value
            binding.textButton.text = value
        }

    /**边框色*/
    @get:Deprecated("Getter is not supported.")
    @ColorInt
    var buttonBorderColor: Int = 0
        get() {
            // Like every getter marked deprecated here, it only calls throwDeprecatedGetter, which
            // cannot return normally or this Int getter would not compile, so the property is
            // write-only.
            throwDeprecatedGetter()
        }
        set(value) {
            field = value
            // The stroke is always 1dp wide and only its color changes. The default 0 passed by
            // obtainStyle gives a fully transparent border.
            shapeDrawable.setStroke(dpToPx(context, 1).toInt(), value)
        }


    /**边框色资源*/
    @get:Deprecated("Getter is not supported.")
    @ColorRes
    var buttonBorderColorRes: Int = 0
        get() {
            throwDeprecatedGetter()
        }
        set(value) {
            field = value
            shapeDrawable.setStroke(dpToPx(context, 1).toInt(), ContextCompat.getColor(context, value))
        }

    /**填充背景色*/
    @get:Deprecated("Getter is not supported.")
    @ColorInt
    var buttonColor: Int = 0
        get() {
            throwDeprecatedGetter()
        }
        set(value) {
            field = value
            shapeDrawable.setColor(value)
            // Luminance below 0.25 picks the dark ripple: black (luminance 0) gets
            // ripple_color_dark, and white (1.0) gets ripple_color_light. The ripple is recolored
            // only for bordered buttons, so setBorderButton must run first, as obtainStyle does.
            val luminance = ColorUtils.calculateLuminance(value)
            val isLuminanceExceed = luminance < 0.25
            if (borderButton) {
                binding.textButton.run {
                    applyRippleColor(
                        this,
                        ContextCompat.getColor(
                            this@GeneralButton.context,
                            if (isLuminanceExceed) R.color.ripple_color_dark else R.color.ripple_color_light
                        ),
                        shapeDrawable
                    )
                }
            }
            // Tints the motion background layer so the animated button shows the same fill as
            // shapeDrawable.
            binding.imageMotionBackground.setColorFilter(value)
        }


    /**填充背景色資源*/
    @get:Deprecated("Getter is not supported.")
    @ColorRes
    var buttonColorRes: Int = 0
        get() {
            throwDeprecatedGetter()
        }
        set(value) {
            field = value
            // Follows the same steps as buttonColor, after resolving the resource to a color int.
            val colorInt = ContextCompat.getColor(context, value)
            val luminance = ColorUtils.calculateLuminance(colorInt)
            val isLuminanceExceed = luminance < 0.25
            if (borderButton) {
                binding.textButton.run {
                    applyRippleColor(
                        this,
                        ContextCompat.getColor(
                            this@GeneralButton.context,
                            if (isLuminanceExceed) R.color.ripple_color_dark else R.color.ripple_color_light
                        ),
                        shapeDrawable
                    )
                }
            }
            shapeDrawable.setColor(colorInt)
            binding.imageMotionBackground.setColorFilter(colorInt)
        }


    /**左邊圖片資源*/
    @get:Deprecated("Getter is not supported.")
    var buttonLeftImageRes: Int
        get() {
            throwDeprecatedGetter()
        }
        set(value) {
            // A value of 0 hides the icon with GONE, so the layout collapses its space.
            if (value != 0) {
                binding.imageLeftIcon.visibility = View.VISIBLE
                binding.imageLeftIcon.setImageResource(value)
            } else {
                binding.imageLeftIcon.visibility = View.GONE
            }

            // This property has no backing field, so the value is kept in leftImageRes instead.
            leftImageRes = value
        }

    /**按鈕圓角*/
    @get:Deprecated("Getter is not supported.")
    var buttonRadius: Float = 0f
        get() {
            throwDeprecatedGetter()
        }
        set(value) {
            field = value
            // Zero or negative radii are stored but change nothing, and the layers keep their
            // existing drawables.
            if (value <= 0) return
            // Both layers get a white rounded rectangle, and their color filters from buttonColor
            // and buttonShadowColor supply the visible colors. shapeDrawable keeps its fixed 8dp
            // corners.
            listOf(binding.imageMotionBackground, binding.imageShadow).forEach {
                val drawable = GradientDrawable().apply {
                    shape = GradientDrawable.RECTANGLE
                    cornerRadii =
                        floatArrayOf(value, value, value, value, value, value, value, value)
                    setColor(Color.WHITE)
                }
                it.setImageDrawable(drawable)
            }

        }

    /**陰影色塊*/
    @get:Deprecated("Getter is not supported.")
    @ColorInt
    var buttonShadowColor: Int = 0
        get() {
            throwDeprecatedGetter()
        }
        set(value) {
            field = value
            // Tints the shadow layer behind the motion background. This layer is hidden for
            // bordered and image buttons.
            binding.imageShadow.setColorFilter(value)
        }


    /**陰影色塊資源*/
    @get:Deprecated("Getter is not supported.")
    @ColorRes
    var buttonShadowColorRes: Int = 0
        get() {
            throwDeprecatedGetter()
        }
        set(value) {
            field = value
            binding.imageShadow.setColorFilter(ContextCompat.getColor(context, value))
        }

    /**按鈕文字字串資源*/
    @get:Deprecated("Getter is not supported.")
    @StringRes
    var buttonTextRes: Int = -1
        get() {
            throwDeprecatedGetter()
        }
        set(value) {
            field = value
            binding.textButton.setText(value)
        }

    /**按鈕文字樣式資源*/
    @get:Deprecated("Getter is not supported.")
    @StyleRes
    var buttonTextAppearance: Int = 0
        get() {
            throwDeprecatedGetter()
        }
        set(value) {
            field = value
            // obtainStyle applies this after buttonTextColor, so a text color inside the
            // appearance style would replace the XML color.
            TextViewCompat.setTextAppearance(binding.textButton, value)
        }

    /**按鈕文字顏色*/
    @get:Deprecated("Getter is not supported.")
    @ColorInt
    var buttonTextColor: Int = 0
        get() {
            throwDeprecatedGetter()
        }
        set(value) {
            field = value
            binding.textButton.setTextColor(value)
        }


    /**按鈕文字顏色資源*/
    @get:Deprecated("Getter is not supported.")
    @ColorRes
    var buttonTextColorRes: Int = 0
        get() {
            throwDeprecatedGetter()
        }
        set(value) {
            field = value
            binding.textButton.setTextColor(ContextCompat.getColor(context, value))
        }


    /**
     * obtainStyle must run first, because initBackground checks borderButton, which is only set
     * from XML inside obtainStyle.
     */
    init {
        obtainStyle()
        initBackground()
    }

    // Start region: 實作方法

    fun setBorderButton(value: Boolean) {
        // Bordered buttons drop the press animation, the shadow and the motion layers, and rely on
        // a ripple over shapeDrawable instead.
        this.borderButton = value
        this.buttonAnimationEnabled = !value
        binding.apply {
            imageShadow.visibility = if (value) GONE else VISIBLE
            imageMotionBackground.visibility = if (value) GONE else VISIBLE
            if (value) {
                textButton.apply {
                    val params =
                        layoutParams as ConstraintLayout.LayoutParams
                    // The 1 is in raw pixels, not dp, and sets only a right margin.
                    params.setMargins(0, 0, 1, 0)
                    layoutParams = params
                    applyRippleEffect(this, this@GeneralButton.context, shapeDrawable)
                }
            } else {
                textButton.apply {
                    val params =
                        layoutParams as ConstraintLayout.LayoutParams
                    // Non-bordered text sits 3dp above the bottom, and its ripple background is
                    // cleared in case a bordered state was set earlier.
                    params.setMargins(0, 0, 0, dpToPx(this@GeneralButton.context, 3).toInt())
                    layoutParams = params
                    background = null
                }
            }
        }
    }

    fun setImageButton(value: Boolean) {
        this.imageButton = value
        // Only true changes the animation and the layers. False hides the image fill but does not
        // re-enable animation or show the hidden layers.
        if (value) {
            this.buttonAnimationEnabled = false
            binding.imageMotionBackground.visibility = GONE
            binding.imageShadow.visibility = GONE
        }
        binding.imageFillBackground.visibility = if (value) VISIBLE else GONE
    }

    // End region: 實作方法

    /**設置按鈕背景的圓角形狀與觸控監聽*/
    private fun initBackground() {
        shapeDrawable.run {
            shape = GradientDrawable.RECTANGLE
            val radius = dpToPx(context, 8)
            cornerRadii = floatArrayOf(
                radius, radius, radius, radius, radius, radius, radius, radius
            )
            if (borderButton) {
                binding.textButton.apply {
                    applyRippleEffect(this, this@GeneralButton.context, shapeDrawable)
                }
            }
        }

        setTouchListener()
    }

    /**
     * 概註：獲取xml中所設置按鈕的樣式設定值
     * - 按鈕類型：參照參數：borderButton、imageButton。
     * - 按鈕文字：參照參數：buttonText。
     * */
    private fun obtainStyle() {
        context.useStyledAttributes(attributes, R.styleable.GeneralButton) {
            val isBorderButton =
                it.getBoolean(R.styleable.GeneralButton_isBorderButton, false)
            // Runs before any color setter, so buttonColor sees the final borderButton value when
            // it chooses the ripple color.
            setBorderButton(isBorderButton)

            // button text
            buttonText = it.getString(R.styleable.GeneralButton_buttonText)
            // Falls back to the TextView's current color, so a missing attribute leaves the text
            // color as inflated.
            buttonTextColor = it.getColor(
                R.styleable.GeneralButton_buttonTextColor,
                binding.textButton.currentTextColor
            )
            buttonTextAppearance = it.getResourceId(R.styleable.GeneralButton_buttonTextAppearance, 0)

            // button色塊與邊框設置
            buttonColor = it.getColor(R.styleable.GeneralButton_buttonColor, 0)
            buttonBorderColor = it.getColor(R.styleable.GeneralButton_buttonBorderColor, 0)

            // shadow color
            buttonShadowColor = it.getColor(R.styleable.GeneralButton_buttonShadowColor, 0)

            val isImageButton = it.getBoolean(R.styleable.GeneralButton_isImageButton, false)
            // With isImageButton true, this hides the motion and shadow layers even if
            // setBorderButton left them visible. buttonImage is assigned afterwards.
            setImageButton(isImageButton)
            buttonImage = it.getResourceId(R.styleable.GeneralButton_buttonImage, 0)

        }
    }

    // Start region: 點擊動畫
    @SuppressLint("ClickableViewAccessibility")
    private fun setTouchListener() {
        binding.motionLayout.setOnTouchListener { _, event ->
            when {
                // In the animated path, a press runs the transition to its end state. DOWN, CANCEL
                // and UP return false so the event still reaches the view's own handling, while
                // other actions such as moves are consumed with true.
                buttonAnimationEnabled -> {
                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> {
                            binding.motionLayout.transitionToEnd()
                            false
                        }
                        MotionEvent.ACTION_CANCEL -> {
                            binding.motionLayout.transitionToStart()
                            false
                        }
                        MotionEvent.ACTION_UP -> {
                            // Only a release within the button's bounds schedules the click, so it
                            // fires only once the transition settles.
                            val condition = event.x >= 0 && event.y >= 0 &&
                                event.x <= binding.motionLayout.width &&
                                event.y <= binding.motionLayout.height
                            // A release at x = -5 fails the bounds check, so the listener is set
                            // to null. This also discards any listener left from an earlier press,
                            // and no click happens.
                            binding.motionLayout.setTransitionListener(
                                if (condition)
                                    object : TransitionAdapter() {
                                        override fun onTransitionCompleted(
                                            motionLayout: MotionLayout?,
                                            currentId: Int
                                        ) {
                                            // The click fires only when a transition completes at
                                            // R.id.button_action_down. The listener then removes
                                            // itself, so one release gives one click.
                                            if (currentId == R.id.button_action_down) {
                                                performClick()
                                                binding.motionLayout.setTransitionListener(null)
                                            }
                                        }
                                    }
                                else null
                            )
                            binding.motionLayout.transitionToStart()
                            false
                        }
                        else -> true
                    }
                }
                // In the bordered path every event returns false, and the click is sent on
                // ACTION_UP with no bounds check.
                borderButton -> {
                    if (event.action == MotionEvent.ACTION_UP) {
                        performClick()
                    }
                    false
                }
                else -> {
                    // The remaining path covers image buttons and buttons with animation turned
                    // off. The click is sent on ACTION_UP without a bounds check, and other
                    // actions are consumed with true.
                    if (event.action == MotionEvent.ACTION_UP) {
                        performClick()
                        false
                    } else {
                        true
                    }
                }
            }
        }
    }
    // End region
}
