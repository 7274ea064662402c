/*
 * Shows an alert dialog built from its constructor arguments: an optional title, body text, icon
 * tint and up to two buttons. onCreateView inflates the binding. onActivityCreated then calls
 * updateViews and then setupListeners, and that order matters because setupListeners reads
 * buttonList, which only updateButtons assigns. updateButtons chooses between a side-by-side and a
 * stacked button pair by measuring both button titles. The style fields are nullable pairs: the
 * first element styles the first button, the second element styles the second, and null keeps the
 * button's own look.
 */
package fensalix.utils.stuikit.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jakewharton.rxbinding3.view.clicks
import fensalix.sleep.R
import fensalix.utils.stuikit.core.button.GeneralButton
import fensalix.utils.stuikit.databinding.DialogAlertBinding
import fensalix.utils.stuikit.dpToPx
import fensalix.utils.stuikit.textWidth
import fensalix.utils.stuikit.throttleClicks

@Suppress("unused")
@Deprecated("Use the C-version instead.")
internal class STAlertDialog(
    private val title: String? = null,
    private val content: String? = null,
    private val button1Title: String? = null,
    private val button2Title: String? = null,
    private var isVerticalButtons: Boolean = false
) : STDialog() {

    private lateinit var binding: DialogAlertBinding
    /**
     * Assigned only in updateButtons. Reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var buttonList: List<GeneralButton>

    private var iconTint: Int? = null
    private var titleColor: Int? = null
    private var bodyColor: Int? = null
    /**
     * first applies to buttonList[0] and second to buttonList[1]. The three color pairs below
     * follow the same rule.
     */
    private var borderFlags: Pair<Boolean, Boolean>? = null
    private var buttonColors: Pair<Int, Int>? = null
    private var buttonTextColors: Pair<Int, Int>? = null
    private var buttonBorderColors: Pair<Int, Int>? = null

    /**
     * Emptied through clearViewCache whenever the view is destroyed.
     */
    private var viewCache = HashMap<Any, Any>()

    /**
     * 更新介面.
     */
    private fun updateViews() {
        applyIconTint()
        updateTitle()
        updateBody()
        updateButtons()
    }

    /**
     * Measures with the paint of a new, unstyled TextView, not the button's own paint.
     */
    private fun measureTextWidth(text: String): Int {
        val tempTextView = TextView(requireContext())
        return tempTextView.paint.textWidth(text)
    }

    private fun applyIconTint() {
        iconTint?.let {
            binding.imageViewDialogIcon.setColorFilter(it)
        }
    }

    /**
     * 更新 dialog 按鈕區域.
     */
    private fun updateButtons() {
        // Measurement runs only while horizontal. Nothing here sets the flag back to false, so
        // once vertical, the buttons stay stacked.
        if (!isVerticalButtons) {
            val button1Width = if (button1Title != null) {
                measureTextWidth(button1Title)
            } else {
                0
            }
            val button2Width = if (button2Title != null) {
                measureTextWidth(button2Title)
            } else {
                0
            }
            // A null title counts as width 0. The threshold below uses integer division, so a
            // dialog width of 309 gives dpToPx(154).
            val buttonWidth = maxOf(button1Width, button2Width)

            // Buttons too wide to sit side by side are stacked vertically
            if (buttonWidth > requireContext().dpToPx(getDialogSize().first / 2)) {
                isVerticalButtons = true
            }
        }

        binding.generalButtonLeft.visibility = if (!isVerticalButtons) View.VISIBLE else View.GONE
        binding.generalButtonRight.visibility = if (!isVerticalButtons) View.VISIBLE else View.GONE
        binding.generalButtonTop.visibility = if (isVerticalButtons) View.VISIBLE else View.GONE
        binding.generalButtonBottom.visibility = if (isVerticalButtons) View.VISIBLE else View.GONE

        // The unused pair keeps the GONE visibility set just above.
        buttonList = if (isVerticalButtons) {
            listOf(binding.generalButtonTop, binding.generalButtonBottom)
        } else {
            listOf(binding.generalButtonLeft, binding.generalButtonRight)
        }

        buttonList[0].let {
            // Each button hides on a null title even when its row is visible, so only one button
            // may show.
            it.visibility = if (button1Title != null) View.VISIBLE else View.GONE
            it.buttonText = button1Title
            borderFlags?.let { borderFlags -> it.setBorderButton(borderFlags.first) }
            buttonColors?.let { buttonColors -> it.buttonColor = buttonColors.first }
            buttonTextColors?.let { buttonTextColors -> it.buttonTextColor = buttonTextColors.first }
            buttonBorderColors?.let { buttonBorderColors -> it.buttonBorderColor = buttonBorderColors.first }
        }

        buttonList[1].let {
            it.visibility = if (button2Title != null) View.VISIBLE else View.GONE
            it.buttonText = button2Title
            borderFlags?.let { borderFlags -> it.setBorderButton(borderFlags.second) }
            buttonColors?.let { buttonColors -> it.buttonColor = buttonColors.second }
            buttonTextColors?.let { buttonTextColors -> it.buttonTextColor = buttonTextColors.second }
            buttonBorderColors?.let { buttonBorderColors -> it.buttonBorderColor = buttonBorderColors.second }
        }
    }

    private fun updateBody() {
        binding.textViewDialogBody.text = content
        bodyColor?.let {
            binding.textViewDialogBody.setTextColor(it)
        }
    }

    /**
     * 更新對話框標題.
     */
    private fun updateTitle() {
        binding.textViewDialogTitle.visibility = if (title != null) View.VISIBLE else View.GONE
        binding.textViewDialogTitle.text = title
        titleColor?.let {
            binding.textViewDialogTitle.setTextColor(it)
        }
    }

    /**
     * Must run after updateButtons, because both click streams are taken from buttonList.
     */
    private fun setupListeners() {
        buttonList[0].clicks().throttleClicks(this).subscribe {
        }
        buttonList[1].clicks().throttleClicks(this).subscribe {
        }
    }

    override fun clearViewCache() {
        viewCache.clear()
    }

    override fun getDialogSize(): Pair<Int, Int?> {
        val resources = requireContext().resources
        // The shadow dimension is converted from pixels to density-independent units and doubled,
        // one share per side. With shadow_space 12px at density 2: 300 + 12 / 2 * 2 = 312. Height
        // stays null.
        val width = (DIALOG_WIDTH + resources.getDimension(R.dimen.shadow_space) / resources.displayMetrics.density * 2).toInt()
        return Pair(width, null)
    }

    override fun getThemeRes(): Int = R.style.Seekr_UIKit_Dialog_TouchOutsideNotClose

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        updateViews()

        setupListeners()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The superclass view is discarded; the inflated binding root is what the dialog shows.
        super.onCreateView(inflater, container, savedInstanceState)

        binding = DialogAlertBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        clearViewCache()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
    }

    companion object {
        internal const val DIALOG_WIDTH = 300F
    }
}
