/*
 * Shows a news item in a dialog: a cover image, a title, a scrolling body, a see-more button and a
 * cancel button. onCreateView inflates the binding. onActivityCreated then either dismisses a
 * re-created instance or runs initViews. initViews configures the image and body, fills them from
 * news and wires the throttled clicks. getDialogSize and getDialogStyle supply the size and style.
 */
package fensalix.utils.stuikit.dialog

import android.net.Uri
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.facebook.drawee.generic.GenericDraweeHierarchy
import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.functions.Consumer
import java.util.HashMap
import fensalix.utils.stuikit.NewsScaleType
import fensalix.sleep.R
import fensalix.utils.stuikit.throttleClick
import fensalix.utils.stuikit.databinding.DialogNewsBinding
import fensalix.utils.stuikit.model.News

@Deprecated("We don't use that anymore")
class STNewsDialog(
    private val dialogStyle: Int,
    val news: News,
    private val seeMoreListener: ((DialogFragment, Uri) -> Unit)?,
    private val cancelListener: ((DialogFragment) -> Unit)?
) : STDialog() {

  /** The system re-creates a shown dialog with this; without its news and listeners it closes. */
  constructor() : this(0, News("", "", "", "", null), null, null)

  /**
   * Assigned in onCreateView, so every view method here must run after it.
   */
  lateinit private var binding: DialogNewsBinding

  private var mViewCache: HashMap<Any, Any>? = null

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
      savedInstanceState: Bundle?): View? {
    binding = DialogNewsBinding.inflate(inflater, container, false)
    return binding.root
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    // Re-created by the system: the news and listeners were not kept, so the dialog closes.
    if (savedInstanceState != null) {
      dismiss()
      return
    }
    initViews()
  }

  override fun onDestroyView() {
    super.onDestroyView()
    clearViewCache()
  }

  /**
   * The cover hierarchy's scale type and corners are set before bindNews loads the image URI.
   */
  private fun initViews() {
    setupCoverImage()
    setupBodyText()
    bindNews()
    setupClickListeners()
  }

  private fun setupBodyText() {
    binding.textViewDialogBody.movementMethod = ScrollingMovementMethod()
  }

  private fun setupCoverImage() {
    val hierarchy: GenericDraweeHierarchy = binding.draweeViewCoverImage.hierarchy
    hierarchy.setActualImageScaleType(NewsScaleType())
    applyCornerRadius(hierarchy, requireContext().resources.getDimension(R.dimen.dialog_radius))
  }

  private fun setupClickListeners() {
    // The cancel listener runs before dismiss, so it still receives a dialog that has not been
    // dismissed yet.
    binding.imageButtonCancelDialog.clicks().throttleClick(this)
        .subscribe(Consumer {
          cancelListener?.invoke(this)
          dismiss()
        })
    // See more does not dismiss; the news URI string is parsed on each click.
    binding.generalButtonSeeMore.clicks().throttleClick(this)
        .subscribe(Consumer { seeMoreListener?.invoke(this, Uri.parse(news.newsUriString)) })
  }

  private fun bindNews() {
    binding.draweeViewCoverImage.setImageURI(news.imageUriString, requireContext())
    binding.textViewDialogTitle.text = news.title
    binding.textViewDialogBody.text = news.body
    binding.generalButtonSeeMore.buttonText = news.buttonText
  }

  override fun getDialogSize(): Pair<Int?, Int?> {
    val resources = requireContext().resources
    // The two pixel dimensions are divided by density and added to 315, e.g. 16px plus 24px at
    // density 2 gives 315 + 20 = 335.
    val width = (315 + (resources.getDimension(R.dimen.shadow_space) +
        resources.getDimension(R.dimen.dialog_left_top_cancel_button_space)) / resources.displayMetrics.density).toInt()
    val height = null
    return Pair(width, height)
  }

  /**
   * The no-argument constructor passes 0 here.
   */
  override fun getDialogStyle() = dialogStyle

  override fun clearViewCache() {
    mViewCache?.run { clear() }
  }
}
