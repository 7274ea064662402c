/*
 * Contract for the view Planet centers and tells each new angle.
 */
package fensalix.sleep.views.planet;

import android.view.View;

public interface PlanetInterface {
  View getPlanetView();
  void updateAngle(int angle);
}
