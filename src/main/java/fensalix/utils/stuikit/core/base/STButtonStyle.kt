package fensalix.utils.stuikit.core.base

/** The kinds of UI-kit button (see GeneralButton: filled, border, image). */
enum class STButtonStyle {
    Filled,
    Border,
    Image
}
