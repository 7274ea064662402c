/*
 * Copies the GeneralButton attributes of a Paris style onto one GeneralButton. Paris resolves the
 * style against the attribute array that attributes() returns and passes the result to
 * processAttributes. processAttributes writes each attribute the style sets to the matching setter
 * or property of the button. An attribute the style leaves out is skipped, so a style changes only
 * what it names and the button keeps its other values.
 */
package fensalix.utils.stuikit.core.button

import com.airbnb.paris.StyleApplier
import com.airbnb.paris.styles.Style
import com.airbnb.paris.typed_array_wrappers.TypedArrayWrapper
import fensalix.sleep.R

/**
 * Applies a style resource's GeneralButton attributes to a button: the applier that Paris'
 * annotation processor would generate for GeneralButton, written by hand.
 */
class GeneralButtonStyleApplier(view: GeneralButton) : StyleApplier<GeneralButtonStyleApplier, GeneralButton>(view) {

    /**
     * The GeneralButton_* indexes read below are positions in this array, so both must come from
     * the same styleable.
     */
    override fun attributes(): IntArray = R.styleable.GeneralButton

    override fun processAttributes(style: Style, a: TypedArrayWrapper) {
        val button = view
        // Same order as GeneralButton reads its XML attributes: the border flag before the colours.
        if (a.hasValue(R.styleable.GeneralButton_isBorderButton)) {
            button.setBorderButton(a.getBoolean(R.styleable.GeneralButton_isBorderButton))
        }
        if (a.hasValue(R.styleable.GeneralButton_buttonText)) {
            button.buttonText = a.getString(R.styleable.GeneralButton_buttonText)
        }
        if (a.hasValue(R.styleable.GeneralButton_buttonTextColor)) {
            button.buttonTextColor = a.getColor(R.styleable.GeneralButton_buttonTextColor)
        }
        if (a.hasValue(R.styleable.GeneralButton_buttonTextAppearance)) {
            button.buttonTextAppearance = a.getResourceId(R.styleable.GeneralButton_buttonTextAppearance)
        }
        if (a.hasValue(R.styleable.GeneralButton_buttonColor)) {
            button.buttonColor = a.getColor(R.styleable.GeneralButton_buttonColor)
        }
        if (a.hasValue(R.styleable.GeneralButton_buttonBorderColor)) {
            button.buttonBorderColor = a.getColor(R.styleable.GeneralButton_buttonBorderColor)
        }
        if (a.hasValue(R.styleable.GeneralButton_buttonShadowColor)) {
            button.buttonShadowColor = a.getColor(R.styleable.GeneralButton_buttonShadowColor)
        }
        // This runs after the colours and before buttonImage, so when a style sets both the image
        // flag and an image, setImageButton is called first.
        if (a.hasValue(R.styleable.GeneralButton_isImageButton)) {
            button.setImageButton(a.getBoolean(R.styleable.GeneralButton_isImageButton))
        }
        if (a.hasValue(R.styleable.GeneralButton_buttonImage)) {
            button.buttonImage = a.getResourceId(R.styleable.GeneralButton_buttonImage)
        }
    }
}
