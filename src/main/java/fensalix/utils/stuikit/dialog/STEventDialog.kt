/*
 * Shows an Event in a dialog: a cover image with rounded corners, a title, a body, an optional
 * time, up to two buttons and an optional cancel button. The caller assigns event, and optionally
 * pairButtonClickListener, before showing the dialog. onActivityCreated runs initViews, which
 * assigns buttonList, rounds the cover and calls bindEvent, and then runs setupListeners.
 * setupListeners relies on the visibility that bindEvent gave the cancel button.
 * PairButtonClickCallbacks adapts two optional lambdas to the listener interface.
 */
package fensalix.utils.stuikit.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.facebook.drawee.generic.GenericDraweeHierarchy
import com.facebook.drawee.generic.RoundingParams
import kotlin.Pair
import fensalix.sleep.R
import fensalix.utils.stuikit.core.button.GeneralButton
import fensalix.utils.stuikit.databinding.DialogEventBinding
import fensalix.utils.stuikit.model.Event

@Deprecated(message = "Use the C-version instead.")
class STEventDialog : STDialog() {

    private lateinit var binding: DialogEventBinding

    /**
     * Must be assigned before the dialog is shown; bindEvent reads it in onActivityCreated. Re-created
     * by the system without it, the dialog closes.
     */
    lateinit var event: Event
    /**
     * Read once in setupListeners. A listener assigned after the dialog's activity is created is
     * never attached.
     */
    var pairButtonClickListener: OnPairButtonClickListener? = null

    private lateinit var buttonList: List<GeneralButton>

    private var viewCache = HashMap<Any, Any>()

    private fun initViews() {
        buttonList = listOf(
            binding.generalButtonButton1Event,
            binding.generalButtonButton2Event
        )

        setupCoverImage()
        bindEvent()
    }

    private fun setupCoverImage() {
        (binding.draweeViewCoverImageEvent.hierarchy as GenericDraweeHierarchy)
            .setRoundingParams(RoundingParams.fromCornersRadius(requireContext().resources.getDimension(R.dimen.dialog_radius)))
    }

    /**
     * Only visibility comes from the pair: a non-null slot shows its button and a null slot hides
     * it. A null pair hides both buttons through buttonList, so buttonList must already be
     * assigned.
     */
    private fun updateButtonVisibility(pair: Pair<Int?, Int?>?) {
        if (pair != null) {
            binding.generalButtonButton1Event.visibility = if (pair.first != null) {
                View.VISIBLE
            } else {
                View.GONE
            }
            binding.generalButtonButton2Event.visibility = if (pair.second != null) {
                View.VISIBLE
            } else {
                View.GONE
            }
        } else {
            buttonList.forEach { button -> button.visibility = View.GONE }
        }
    }

    private fun bindEvent() {
        // Fills the views from event, which throws if event was never assigned.
        binding.draweeViewCoverImageEvent.setActualImageResource(event.coverImageRes)
        binding.textViewDialogTitleEvent.text = event.title
        binding.textViewDialogBodyEvent.text = event.body
        binding.textViewDialogTimeEvent.visibility = if (event.time != null) {
            View.VISIBLE
        } else {
            View.GONE
        }
        event.time?.let {
            binding.textViewDialogTimeEvent.text = it
        }

        updateButtonVisibility(event.buttonTexts)
        updateCancelButton(event.showCancelButton)
    }

    private fun updateCancelButton(isCancelable: Boolean) {
        binding.imageButtonCancelDialog.visibility = if (isCancelable) {
            View.VISIBLE
        } else {
            View.GONE
        }

        // The two ways out are mutually exclusive: showing the cancel button blocks closing by an
        // outside touch, and hiding it allows one.
        requireDialog().setCanceledOnTouchOutside(!isCancelable)
    }

    private fun setupListeners() {
        // Depends on updateCancelButton having run first; a hidden cancel button gets no listener.
        if (binding.imageButtonCancelDialog.visibility == View.VISIBLE) {
            binding.imageButtonCancelDialog.setOnClickListener {
                dismiss()
            }
        }

        // Without a listener set before the dialog is shown, both event buttons keep no click
        // handler.
        pairButtonClickListener?.also { navigator ->
            binding.generalButtonButton1Event.setOnClickListener {
                navigator.onButton1Click(it)
            }

            binding.generalButtonButton2Event.setOnClickListener {
                navigator.onButton2Click(it)
            }
        }
    }

    override fun clearViewCache() {
        viewCache.clear()
    }

    override fun getDialogSize(): Pair<Int, Int?> {
        val resources = requireContext().resources
        // Unlike the alert dialog, the margins are not doubled. With shadow 12px, cancel space
        // 20px and density 2: 300 + 32 / 2 = 316.
        val width =
            (DIALOG_WIDTH + (resources.getDimension(R.dimen.shadow_space) + resources.getDimension(
                R.dimen.dialog_left_top_cancel_button_space
            )) / resources.displayMetrics.density).toInt()

        return Pair(width, null)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Re-created by the system, the dialog has neither its event nor its listener: it closes.
        if (savedInstanceState != null) {
            dismiss()
            return
        }

        initViews()
        setupListeners()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DialogEventBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        clearViewCache()
    }

    /**
     * Reads the binding on each call, so it is valid only between onCreateView and the destruction
     * of the view.
     */
    private inner class ButtonPairProvider : () -> Pair<GeneralButton, GeneralButton> {
        override fun invoke(): Pair<GeneralButton, GeneralButton> {
            return Pair(
                binding.generalButtonButton1Event,
                binding.generalButtonButton2Event
            )
        }
    }

    /**
     * setupListeners routes the first event button to onButton1Click and the second to
     * onButton2Click.
     */
    interface OnPairButtonClickListener {
        fun onButton2Click(view: View)

        fun onButton1Click(view: View)
    }

    class PairButtonClickCallbacks : OnPairButtonClickListener {

        /**
         * A null callback makes the matching click do nothing.
         */
        var button1Callback: ((View) -> Unit)? = null
        var button2Callback: ((View) -> Unit)? = null

        override fun onButton2Click(view: View) {
            button2Callback?.also { it(view) }
        }

        override fun onButton1Click(view: View) {
            button1Callback?.also { it(view) }
        }
    }

    companion object {
        /**
         * Base width, in the same units as the value getDialogSize returns, before the margins are
         * added.
         */
        internal const val DIALOG_WIDTH = 300F
    }
}
