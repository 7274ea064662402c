package fensalix.sleep.tools;

/**
 * The older screens' name of YFTouchListener: the view grows a little while pressed.
 */
public class TouchFeedbackListener extends YFTouchListener {
}
