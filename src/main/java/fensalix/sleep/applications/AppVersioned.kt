package fensalix.sleep.applications

import android.app.Application

import fensalix.sleep.activities.common.Versioned

/**
 * The application's Versioned: what differs between builds of the app at its start. This build
 * ships no ads and its store billing never reaches a store, so there is nothing of its own to start.
 */
class AppVersioned : Versioned {

  fun onAppCreate(application: Application) {
  }

  companion object {
    /** This build's version code. */
    const val APP_VERSION: Int = 1
  }
}
