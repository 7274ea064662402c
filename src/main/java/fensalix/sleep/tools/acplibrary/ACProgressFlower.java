/*
 * Adds no behaviour of its own; every field and drawing comes from LoadingDialog, and the builder
 * only renames and re-types its setters.
 */
package fensalix.sleep.tools.acplibrary;

import android.content.Context;

import fensalix.sleep.tools.dialog.LoadingDialog;

/**
 * The newer screens' name of LoadingDialog; its builder also takes direction (the size) and
 * themeColor (the colour).
 */
public class ACProgressFlower extends LoadingDialog {

    /**
     * Private, so instances come only from Builder.build.
     */
    private ACProgressFlower(Context context, int size, int color, int alpha) {
        super(context, size, color, alpha);
    }

    public static class Builder extends LoadingDialog.Builder {
        public Builder(Context context) {
            super(context);
        }

        /**
         * The narrowed return type keeps chained calls on this builder, so direction and
         * themeColor stay reachable after setSize or setColor.
         */
        @Override
        public Builder setSize(int size) {
            super.setSize(size);
            return this;
        }

        @Override
        public Builder setColor(int color) {
            super.setColor(color);
            return this;
        }

        public Builder direction(int size) {
            return setSize(size);
        }

        public Builder themeColor(int color) {
            return setColor(color);
        }

        @Override
        public ACProgressFlower build() {
            return new ACProgressFlower(context, size, color, alpha);
        }
    }
}
