/*
 * Contract for the orbiting view Planet positions and tells each new time.
 */
package fensalix.sleep.views.planet;

import android.view.View;

import java.util.Calendar;

public interface SateliiteInterface {
  void updateTimeInfo(Calendar time);
  View getSatelliteView();
}
