package fensalix.sleep.tools.theme;

import io.reactivex.rxjava3.functions.Consumer;
import rx.exceptions.Exceptions;
import rx.functions.Action1;

/**
 * A view, dialog or Activity that ThemeManager calls with the current Theme: older ones give
 * loadTheme(), newer ones getThemeConsumer(); ThemeManager calls loadTheme().
 */
public interface Themed {
    default Action1<Theme> loadTheme() {
        final Consumer<Theme> consumer = getThemeConsumer();
        if (consumer == null) return null;
        return new Action1<Theme>() {
            @Override
            public void call(Theme theme) {
                try {
                    consumer.accept(theme);
                } catch (Throwable e) {
                    throw Exceptions.propagate(e);
                }
            }
        };
    }

    default Consumer<Theme> getThemeConsumer() {
        return null;
    }
}
