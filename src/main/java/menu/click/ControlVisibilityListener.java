/*
 * Click handler that shows or hides the menu layout's controls and icon according to a mode number
 * fixed at construction.
 */
package menu.click;

import android.content.Context;
import android.view.View;

import com.joke.speedmenu.widget.SpeedMenu.SpeedMenuControlLayout;

public final class ControlVisibilityListener implements View.OnClickListener {

   @Override
    public final void onClick(View view) {
        // Mode 0 shows the controls with a fully opaque icon. Mode 1 hides only the controls and
        // leaves the icon alpha as it was. Any other value hides the controls and sets the icon
        // alpha to 0.
        switch (mode) {
            case 0:
                this.layout.setControlsVisible(true);
                this.layout.iconView.setImageAlpha(255);
                break;
            case 1:
                this.layout.setControlsVisible(false);
                break;
            default:
                this.layout.setControlsVisible(false);
                this.layout.iconView.setImageAlpha(0);
                break;
        }
    }

    public final int mode;
    public final SpeedMenuControlLayout layout;

    public ControlVisibilityListener(SpeedMenuControlLayout layout, Context context, int mode) {
        this.mode = mode;
        this.layout = layout;
    }
}
