package fensalix.sleep.utils.helpcenter

import android.app.Application

import io.intercom.android.sdk.Intercom

import fensalix.sleep.R

/**
 * Sets up the Intercom chat that the settings screen opens (Intercom.client() needs it).
 */
object IntercomManager {

  @JvmStatic
  fun initialize(application: Application) {
    Intercom.initialize(
      application,
      application.getString(R.string.intercom_api_key),
      application.getString(R.string.intercom_app_id)
    )
  }
}
