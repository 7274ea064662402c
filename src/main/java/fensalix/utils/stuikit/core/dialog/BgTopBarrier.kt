package fensalix.utils.stuikit.core.dialog

/**
 * Enum class to define which item should be the top border of the gradient background.
 * */
enum class BgTopBarrier {
    /**
     * Default value of STDSBgBuilder.topBarrier.
     */
    Dialog,
    Cover,
}
