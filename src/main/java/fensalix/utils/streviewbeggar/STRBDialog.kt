/*
 * A DialogFragment that builds its layout in code. configure, called before the dialog is shown,
 * stores the look, texts, image, colours, prompt type and callback. onCreateView stacks a close
 * mark, the optional image, title, description and a button in a vertical LinearLayout; the close
 * mark and the button each dismiss the dialog and then pass CLOSE or BUTTON to the callback. None
 * of this is saved in the instance state, so a prompt the system recreates dismisses itself.
 */
package fensalix.utils.streviewbeggar

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import fensalix.sleep.R

/**
 * The review prompt: an image, a title, a description and one button, with a close button above,
 * in a light or dark look. A tap closes it and is reported through the action given to [configure]. Where the
 * caller gives no title, description or button text, the prompt shows its type's own.
 */
class STRBDialog : DialogFragment() {

    /**
     * Null and false both give the light look; only true selects dark.
     */
    private var isDark: Boolean? = null
    private var title: String? = null
    private var description: String? = null
    private var imageResId: Int? = null
    private var buttonText: String? = null
    private var buttonTextColor: Int? = null
    private var buttonColor: Int? = null
    private var buttonShadowColor: Int? = null
    /**
     * Default until configure runs; it chooses the fallback strings in defaultTexts.
     */
    private var dialogType: STRBDialogType = STRBDialogType.SHOW_FREE_REWARD
    /**
     * Null when configure was never called; the click handlers then only dismiss.
     */
    private var action: ((ActionType) -> Unit)? = null

    /**
     * Returns this so a caller can chain the show call; every argument overwrites the stored
     * value, nulls included.
     */
    fun configure(
        isDark: Boolean?,
        title: String?,
        description: String?,
        imageResId: Int?,
        buttonText: String?,
        buttonTextColor: Int?,
        buttonColor: Int?,
        buttonShadowColor: Int?,
        dialogType: STRBDialogType,
        action: (ActionType) -> Unit
    ): STRBDialog {
        this.isDark = isDark
        this.title = title
        this.description = description
        this.imageResId = imageResId
        this.buttonText = buttonText
        this.buttonTextColor = buttonTextColor
        this.buttonColor = buttonColor
        this.buttonShadowColor = buttonShadowColor
        this.dialogType = dialogType
        this.action = action
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated prompt has lost the caller's configuration and action, so it closes.
        if (savedInstanceState != null && action == null) dismissAllowingStateLoss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val dark = isDark == true
        val textColor = if (dark) Color.WHITE else Color.BLACK
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        root.gravity = Gravity.CENTER_HORIZONTAL
        // Padding is in raw pixels, not dp.
        root.setPadding(32, 24, 32, 32)
        root.setBackgroundColor(if (dark) Color.rgb(34, 34, 34) else Color.WHITE)

        val close = TextView(context)
        close.id = R.id.strb_dialog_close
        close.text = "\u00d7"
        close.textSize = 24f
        close.setTextColor(textColor)
        // Dismisses first, so the callback runs while the dialog is already closing.
        close.setOnClickListener { dismissAllowingStateLoss(); action?.invoke(ActionType.CLOSE) }
        root.addView(close, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply { gravity = Gravity.END })

        imageResId?.let {
            val image = ImageView(context)
            image.setImageResource(it)
            root.addView(image)
        }
        // Indices 0, 1 and 2 hold the title, description and button string ids; each is used only
        // where the caller passed null.
        val texts = defaultTexts(dialogType)
        root.addView(text(title ?: getString(texts[0]), 20f, textColor))
        root.addView(text(description ?: getString(texts[1]), 15f, textColor))

        val button = Button(context)
        button.id = R.id.strb_dialog_button
        button.text = buttonText ?: getString(texts[2])
        // Without a given colour the button keeps the platform's default text colour and
        // background.
        buttonTextColor?.let { button.setTextColor(it) }
        buttonColor?.let { button.setBackgroundColor(it) }
        button.setOnClickListener { dismissAllowingStateLoss(); action?.invoke(ActionType.BUTTON) }
        root.addView(button)
        return root
    }

    override fun onStart() {
        super.onStart()
        // Clears the window's own background so only the root LinearLayout's colour is drawn.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    /** Title, description and button text of each type of prompt. */
    private fun defaultTexts(type: STRBDialogType): IntArray = when (type) {
        // Both free-reward types share the same strings.
        STRBDialogType.SHOW_FREE_REWARD, STRBDialogType.SHOW_FREE_REWARD_WITHOUT_LOGIC ->
            intArrayOf(R.string.strb_free_reward_title, R.string.strb_free_reward_description, R.string.strb_free_reward_button)
        // SUCCESS reuses the app's generic OK string for its button.
        STRBDialogType.SUCCESS -> intArrayOf(R.string.strb_success_title, R.string.strb_success_description, R.string.button_ok)
        STRBDialogType.SUCCESS_AND_RATE ->
            intArrayOf(R.string.strb_success_and_rate_title, R.string.strb_success_and_rate_description, R.string.strb_success_and_rate_button)
    }

    /**
     * Builds a centred TextView whose size is in sp, the unit setTextSize(float) takes.
     */
    private fun text(value: String, size: Float, color: Int): TextView {
        val view = TextView(requireContext())
        view.text = value
        view.textSize = size
        view.gravity = Gravity.CENTER
        view.setTextColor(color)
        return view
    }
}
