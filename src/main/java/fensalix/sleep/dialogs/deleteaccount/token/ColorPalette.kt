/*
 * Defines the fixed color palette for this package as read-only properties of one object, created
 * once on first access. Most families hold ten shades keyed 50 to 900, running from light to dark.
 * There are also black, white and two alpha ramps. Only the properties not marked private can be
 * read by other code in the module; Gradient reads green300, green400, seaGreen400, orange400 and
 * orange500 from here. Each value is an ARGB hex literal: the first byte is alpha and the other
 * three are red, green and blue.
 */
package fensalix.sleep.dialogs.deleteaccount.token

import androidx.compose.ui.graphics.Color

/**
 * 色盤 value
 */
internal object ColorPalette {
    private val black = Color(0xFF000000)
    /**
     * An alpha byte of 00 makes this fully transparent, so its black channels never show when it
     * is drawn.
     */
    private val transparent = Color(0x00000000)
    /**
     * Literals above 0x7FFFFFFF, like this one, are Long in Kotlin and go to the Color(Long)
     * constructor. Smaller ones, such as the alpha ramps below, are Int and go to Color(Int). Both
     * constructors read the same ARGB layout.
     */
    val white = Color(0xFFFFFFFF)
    /**
     * Lime shades, each at alpha FF so fully opaque; only lime300 and lime500 are visible outside
     * the object.
     */
    private val lime50 = Color(0xFFFBFFF2)
    private val lime100 = Color(0xFFC8ED82)
    private val lime200 = Color(0xFFA7DB46)
    val lime300 = Color(0xFF8DC925)
    private val lime400 = Color(0xFF77B612)
    val lime500 = Color(0xFF64A408)
    private val lime600 = Color(0xFF529203)
    private val lime700 = Color(0xFF418000)
    private val lime800 = Color(0xFF336E00)
    private val lime900 = Color(0xFF265C00)
    /**
     * Mint shades; only mint300 and mint500 are public.
     */
    private val mint50 = Color(0xFFF3FFFB)
    private val mint100 = Color(0xFFC4F9E7)
    private val mint200 = Color(0xFF94EACC)
    val mint300 = Color(0xFF67D0AC)
    private val mint400 = Color(0xFF42AB88)
    val mint500 = Color(0xFF278063)
    private val mint600 = Color(0xFF165943)
    private val mint700 = Color(0xFF0C3C2E)
    private val mint800 = Color(0xFF082C21)
    private val mint900 = Color(0xFF06261D)
    /**
     * Yellow shades; yellow300 and yellow500 are the public ones.
     */
    private val yellow50 = Color(0xFFFFFDF4)
    private val yellow100 = Color(0xFFFDE282)
    private val yellow200 = Color(0xFFF8D041)
    val yellow300 = Color(0xFFF1C21B)
    private val yellow400 = Color(0xFFE7B405)
    val yellow500 = Color(0xFFDAA700)
    private val yellow600 = Color(0xFFC89800)
    private val yellow700 = Color(0xFFB28600)
    private val yellow800 = Color(0xFF987100)
    private val yellow900 = Color(0xFF7D5C00)
    /**
     * Black at rising opacity, where the number in each name is the alpha percent. For example,
     * 0x1A is 26 of 255, about 10 percent, and 0x80 is 128 of 255, about 50 percent.
     */
    val blackAlpha5 = Color(0x0D000000)
    val blackAlpha10 = Color(0x1A000000)
    val blackAlpha20 = Color(0x33000000)
    private val blackAlpha30 = Color(0x4D000000)
    val blackAlpha40 = Color(0x66000000)
    private val blackAlpha50 = Color(0x80000000)
    val blackAlpha60 = Color(0x99000000)
    private val blackAlpha70 = Color(0xB2000000)
    val blackAlpha80 = Color(0xCC000000)
    private val blackAlpha90 = Color(0xE5000000)
    /**
     * Uses the same alpha bytes as the black ramp, but over white; all ten are private.
     */
    private val whiteAlpha5 = Color(0x0DFFFFFF)
    private val whiteAlpha10 = Color(0x1AFFFFFF)
    private val whiteAlpha20 = Color(0x33FFFFFF)
    private val whiteAlpha30 = Color(0x4DFFFFFF)
    private val whiteAlpha40 = Color(0x66FFFFFF)
    private val whiteAlpha50 = Color(0x80FFFFFF)
    private val whiteAlpha60 = Color(0x99FFFFFF)
    private val whiteAlpha70 = Color(0xB2FFFFFF)
    private val whiteAlpha80 = Color(0xCCFFFFFF)
    private val whiteAlpha90 = Color(0xE5FFFFFF)
    /**
     * Brown shades; brown500 and brown600 are public.
     */
    private val brown50 = Color(0xFFFFF9F2)
    private val brown100 = Color(0xFFE7C7A7)
    private val brown200 = Color(0xFFCF9D68)
    private val brown300 = Color(0xFFB77B3A)
    private val brown400 = Color(0xFF9F611B)
    val brown500 = Color(0xFF874E07)
    val brown600 = Color(0xFF6F4000)
    private val brown700 = Color(0xFF563400)
    private val brown800 = Color(0xFF3E2800)
    private val brown900 = Color(0xFF261A00)
    /**
     * Olive shades; olive200 and olive300 are public.
     */
    private val olive50 = Color(0xFFFFFFF7)
    private val olive100 = Color(0xFFF8F9CE)
    val olive200 = Color(0xFFE9E9A2)
    val olive300 = Color(0xFFD0CE79)
    private val olive400 = Color(0xFFADA955)
    private val olive500 = Color(0xFF868239)
    private val olive600 = Color(0xFF635E25)
    private val olive700 = Color(0xFF494519)
    private val olive800 = Color(0xFF3A3512)
    private val olive900 = Color(0xFF332E0F)
    /**
     * Cyan shades; only cyan300 is public.
     */
    private val cyan50 = Color(0xFFF3FEFF)
    private val cyan100 = Color(0xFFB8F3F9)
    private val cyan200 = Color(0xFF7DDFEB)
    val cyan300 = Color(0xFF4BC3D3)
    private val cyan400 = Color(0xFF269FB0)
    private val cyan500 = Color(0xFF0E7788)
    private val cyan600 = Color(0xFF035462)
    private val cyan700 = Color(0xFF003B48)
    private val cyan800 = Color(0xFF002D39)
    private val cyan900 = Color(0xFF002833)
    /**
     * Gray shades; seven of the ten, gray100 through gray600 and gray900, are public.
     */
    private val gray50 = Color(0xFFF9F9F9)
    val gray100 = Color(0xFFF4F4F4)
    val gray200 = Color(0xFFECECEC)
    val gray300 = Color(0xFFC9C9C9)
    val gray400 = Color(0xFFA8A8A8)
    val gray500 = Color(0xFF888888)
    val gray600 = Color(0xFF666666)
    private val gray700 = Color(0xFF454545)
    private val gray800 = Color(0xFF373737)
    val gray900 = Color(0xFF333333)
    /**
     * Green shades; green300 and green400 feed Gradient's fade brush and primary brush.
     */
    private val green50 = Color(0xFFF6FFED)
    val green100 = Color(0xFFE4FACE)
    private val green200 = Color(0xFFCCEEAC)
    val green300 = Color(0xFFADD886)
    val green400 = Color(0xFF8ABA5F)
    private val green500 = Color(0xFF65963E)
    private val green600 = Color(0xFF477624)
    private val green700 = Color(0xFF315F13)
    private val green800 = Color(0xFF225108)
    private val green900 = Color(0xFF194D00)
    /**
     * Orange shades; orange500 and orange400 are the two ends of Gradient.tertiaryHorizontalBrush.
     */
    private val orange50 = Color(0xFFFFF7F3)
    private val orange100 = Color(0xFFFDCFBA)
    private val orange200 = Color(0xFFF8A984)
    private val orange300 = Color(0xFFF28756)
    val orange400 = Color(0xFFE86B32)
    val orange500 = Color(0xFFDB5417)
    private val orange600 = Color(0xFFC94206)
    private val orange700 = Color(0xFFB33700)
    private val orange800 = Color(0xFF9A2F00)
    private val orange900 = Color(0xFF802600)
    /**
     * Red shades; red300, red400 and red500 are public.
     */
    private val red50 = Color(0xFFFFF4F4)
    private val red100 = Color(0xFFFDC0C0)
    private val red200 = Color(0xFFF88F8E)
    val red300 = Color(0xFFF26663)
    val red400 = Color(0xFFE84741)
    val red500 = Color(0xFFDB3328)
    private val red600 = Color(0xFFC92716)
    private val red700 = Color(0xFFB3200B)
    private val red800 = Color(0xFF9A1D04)
    private val red900 = Color(0xFF801B01)
    /**
     * Sea green shades; seaGreen400 is the start color of Gradient.secondaryHorizontalBrush.
     */
    private val seaGreen50 = Color(0xFFEEFFF9)
    private val seaGreen100 = Color(0xFFC7E8DD)
    private val seaGreen200 = Color(0xFF9CCEBD)
    val seaGreen300 = Color(0xFF74B6A0)
    val seaGreen400 = Color(0xFF51A387)
    val seaGreen500 = Color(0xFF3E856C)
    val seaGreen600 = Color(0xFF306E57)
    private val seaGreen700 = Color(0xFF275B47)
    val seaGreen800 = Color(0xFF224C3B)
    private val seaGreen900 = Color(0xFF1F4032)
    /**
     * Gold shades; gold50 has the same ARGB value as yellow50.
     */
    private val gold50 = Color(0xFFFFFDF4)
    val gold100 = Color(0xFFFCF0BE)
    private val gold200 = Color(0xFFF6E085)
    val gold300 = Color(0xFFEECE55)
    private val gold400 = Color(0xFFE1BC30)
    val gold500 = Color(0xFFD0A715)
    private val gold600 = Color(0xFFB98F03)
    private val gold700 = Color(0xFF9D7701)
    private val gold800 = Color(0xFF7C5C00)
    private val gold900 = Color(0xFF594100)
}
