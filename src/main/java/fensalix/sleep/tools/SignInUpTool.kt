package fensalix.sleep.tools

import android.app.Activity
import androidx.fragment.app.FragmentManager
import fensalix.sleep.activities.setting.SignInUpDialog
import io.reactivex.rxjava3.functions.Consumer

/**
 * Opens the sign-in / sign-up dialog from the newer screens (on the sign-up page when signUpFirst)
 * and hands a successful sign-up or sign-in to the given consumer, when there is one.
 * showSignInDialog is the same call under the name NextBuildingDialog uses.
 */
object SignInUpTool {

  fun showSignInUp(activity: Activity, fragmentManager: FragmentManager, signUpFirst: Boolean,
                   onSignUp: Consumer<Unit>?, onSignIn: Consumer<Unit>?) {
    val dialog = SignInUpDialog(activity, signUpFirst)
    dialog.signupSubscribe { onSignUp?.accept(Unit) }
    dialog.signinSubscribe { onSignIn?.accept(Unit) }
    dialog.show()
  }

  fun showSignInDialog(activity: Activity, fragmentManager: FragmentManager, signUpFirst: Boolean,
                       onSignUp: Consumer<Unit>?, onSignIn: Consumer<Unit>?) =
    showSignInUp(activity, fragmentManager, signUpFirst, onSignUp, onSignIn)
}
