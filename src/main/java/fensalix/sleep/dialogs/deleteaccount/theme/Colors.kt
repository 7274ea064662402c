/*
 * Holds a mutable palette of 58 slots: 54 of type Color and four of type Brush, at 15, 49, 50 and
 * 54. Each constructor argument seeds its own private MutableState. Each slot's read-only property
 * returns that state's current value, and the matching setColorN or setBrushN writes it. Reads go
 * through Compose snapshot state, so a composable that reads a slot while composing is recomposed
 * when that slot is later set. ForestTheme.colors returns whichever instance LocalColors.current
 * yields, so setter calls reach the readers under that provider.
 */
package fensalix.sleep.dialogs.deleteaccount.theme

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Stable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

/**
 * Represents Colors for a theme.
 */
@Stable
internal class Colors(
  color1: Color,
  color2: Color,
  color3: Color,
  color4: Color,
  color5: Color,
  color6: Color,
  color7: Color,
  color8: Color,
  color9: Color,
  color10: Color,
  color11: Color,
  color12: Color,
  color13: Color,
  color14: Color,
  brush15: Brush,
  color16: Color,
  color17: Color,
  color18: Color,
  color19: Color,
  color20: Color,
  color21: Color,
  color22: Color,
  color23: Color,
  color24: Color,
  color25: Color,
  color26: Color,
  color27: Color,
  color28: Color,
  color29: Color,
  color30: Color,
  color31: Color,
  color32: Color,
  color33: Color,
  color34: Color,
  color35: Color,
  color36: Color,
  color37: Color,
  color38: Color,
  color39: Color,
  color40: Color,
  color41: Color,
  color42: Color,
  color43: Color,
  color44: Color,
  color45: Color,
  color46: Color,
  color47: Color,
  color48: Color,
  brush49: Brush,
  brush50: Brush,
  color51: Color,
  color52: Color,
  color53: Color,
  brush54: Brush,
  color55: Color,
  color56: Color,
  color57: Color,
  color58: Color,
) {
  private val color1State: MutableState<Color> = mutableStateOf(color1)
  private val color2State: MutableState<Color> = mutableStateOf(color2)
  private val color3State: MutableState<Color> = mutableStateOf(color3)
  private val color4State: MutableState<Color> = mutableStateOf(color4)
  private val color5State: MutableState<Color> = mutableStateOf(color5)
  private val color6State: MutableState<Color> = mutableStateOf(color6)
  private val color7State: MutableState<Color> = mutableStateOf(color7)
  private val color8State: MutableState<Color> = mutableStateOf(color8)
  private val color9State: MutableState<Color> = mutableStateOf(color9)
  private val color10State: MutableState<Color> = mutableStateOf(color10)
  private val color11State: MutableState<Color> = mutableStateOf(color11)
  private val color12State: MutableState<Color> = mutableStateOf(color12)
  private val color13State: MutableState<Color> = mutableStateOf(color13)
  private val color14State: MutableState<Color> = mutableStateOf(color14)
  /**
   * Slot 15 stores a Brush instead of a Color. It is read through brush15 and written through
   * setBrush15, under the same snapshot rules as the Color slots.
   */
  private val brush15State: MutableState<Brush> = mutableStateOf(brush15)
  private val color16State: MutableState<Color> = mutableStateOf(color16)
  private val color17State: MutableState<Color> = mutableStateOf(color17)
  private val color18State: MutableState<Color> = mutableStateOf(color18)
  private val color19State: MutableState<Color> = mutableStateOf(color19)
  private val color20State: MutableState<Color> = mutableStateOf(color20)
  private val color21State: MutableState<Color> = mutableStateOf(color21)
  private val color22State: MutableState<Color> = mutableStateOf(color22)
  private val color23State: MutableState<Color> = mutableStateOf(color23)
  private val color24State: MutableState<Color> = mutableStateOf(color24)
  private val color25State: MutableState<Color> = mutableStateOf(color25)
  private val color26State: MutableState<Color> = mutableStateOf(color26)
  private val color27State: MutableState<Color> = mutableStateOf(color27)
  private val color28State: MutableState<Color> = mutableStateOf(color28)
  private val color29State: MutableState<Color> = mutableStateOf(color29)
  private val color30State: MutableState<Color> = mutableStateOf(color30)
  private val color31State: MutableState<Color> = mutableStateOf(color31)
  private val color32State: MutableState<Color> = mutableStateOf(color32)
  private val color33State: MutableState<Color> = mutableStateOf(color33)
  private val color34State: MutableState<Color> = mutableStateOf(color34)
  private val color35State: MutableState<Color> = mutableStateOf(color35)
  private val color36State: MutableState<Color> = mutableStateOf(color36)
  private val color37State: MutableState<Color> = mutableStateOf(color37)
  private val color38State: MutableState<Color> = mutableStateOf(color38)
  private val color39State: MutableState<Color> = mutableStateOf(color39)
  private val color40State: MutableState<Color> = mutableStateOf(color40)
  private val color41State: MutableState<Color> = mutableStateOf(color41)
  private val color42State: MutableState<Color> = mutableStateOf(color42)
  private val color43State: MutableState<Color> = mutableStateOf(color43)
  private val color44State: MutableState<Color> = mutableStateOf(color44)
  private val color45State: MutableState<Color> = mutableStateOf(color45)
  private val color46State: MutableState<Color> = mutableStateOf(color46)
  private val color47State: MutableState<Color> = mutableStateOf(color47)
  private val color48State: MutableState<Color> = mutableStateOf(color48)
  /**
   * Slots 49 and 50 also hold Brush values, so their accessors are named brush49, brush50,
   * setBrush49 and setBrush50, and the colorN accessor names skip these two numbers.
   */
  private val brush49State: MutableState<Brush> = mutableStateOf(brush49)
  private val brush50State: MutableState<Brush> = mutableStateOf(brush50)
  private val color51State: MutableState<Color> = mutableStateOf(color51)
  private val color52State: MutableState<Color> = mutableStateOf(color52)
  private val color53State: MutableState<Color> = mutableStateOf(color53)
  /**
   * Slot 54 is the last Brush slot; the remaining states, up to slot 58, hold Color again.
   */
  private val brush54State: MutableState<Brush> = mutableStateOf(brush54)
  private val color55State: MutableState<Color> = mutableStateOf(color55)
  private val color56State: MutableState<Color> = mutableStateOf(color56)
  private val color57State: MutableState<Color> = mutableStateOf(color57)
  /**
   * The accessors below are declared in no numeric order, and each slot has exactly one getter and
   * one setter. Find a slot by its number, not by its position in the class.
   */
  private val color58State: MutableState<Color> = mutableStateOf(color58)

  /**
   * Getters have no backing field: each access reads color57State.value afresh and registers a
   * snapshot read in the current scope. A Color copied into a variable outside that scope will not
   * follow later changes.
   */
  public val color57: Color
    get() = this.color57State.value

  /**
   * Setters replace the whole value. For example, setColor10(Color.Red) makes the next read of
   * color10 return Color.Red and invalidates scopes that read the older value. Calling
   * setColor10(Color.Red) a second time changes nothing, because the stored value is already
   * equal.
   */
  public fun setColor10(color10: Color) {
    this.color10State.value = color10
  }

  public val color55: Color
    get() = this.color55State.value

  public fun setColor39(color39: Color) {
    this.color39State.value = color39
  }

  public val color56: Color
    get() = this.color56State.value

  public fun setColor41(color41: Color) {
    this.color41State.value = color41
  }

  public val color47: Color
    get() = this.color47State.value

  public fun setColor40(color40: Color) {
    this.color40State.value = color40
  }

  /**
   * Returns the Brush held in slot 50; the getter hands back the stored reference itself.
   */
  public val brush50: Brush
    get() = this.brush50State.value

  public fun setColor43(color43: Color) {
    this.color43State.value = color43
  }

  public val color58: Color
    get() = this.color58State.value

  /**
   * Accepts any Brush, including SolidColor. Nothing checks what kind of brush slot 54 receives,
   * so readers get whatever the last caller passed.
   */
  public fun setBrush54(brush54: Brush) {
    this.brush54State.value = brush54
  }

  public val color44: Color
    get() = this.color44State.value

  public fun setColor57(color57: Color) {
    this.color57State.value = color57
  }

  public val color45: Color
    get() = this.color45State.value

  public fun setColor55(color55: Color) {
    this.color55State.value = color55
  }

  public val color52: Color
    get() = this.color52State.value

  public fun setColor56(color56: Color) {
    this.color56State.value = color56
  }

  public val color51: Color
    get() = this.color51State.value

  public fun setColor47(color47: Color) {
    this.color47State.value = color47
  }

  public val color53: Color
    get() = this.color53State.value

  /**
   * setBrush50 writes only its own state and touches no other slot, so changing several slots
   * takes one call per slot.
   */
  public fun setBrush50(brush50: Brush) {
    this.brush50State.value = brush50
  }

  public val color48: Color
    get() = this.color48State.value

  public fun setColor58(color58: Color) {
    this.color58State.value = color58
  }

  /**
   * Reading brush49 during composition subscribes that scope to brush49State alone; a change to
   * slot 50 or 54 does not recompose it.
   */
  public val brush49: Brush
    get() = this.brush49State.value

  public fun setColor44(color44: Color) {
    this.color44State.value = color44
  }

  public val color46: Color
    get() = this.color46State.value

  public fun setColor45(color45: Color) {
    this.color45State.value = color45
  }

  public val color34: Color
    get() = this.color34State.value

  public fun setColor52(color52: Color) {
    this.color52State.value = color52
  }

  public val color38: Color
    get() = this.color38State.value

  public fun setColor51(color51: Color) {
    this.color51State.value = color51
  }

  public val color30: Color
    get() = this.color30State.value

  public fun setColor53(color53: Color) {
    this.color53State.value = color53
  }

  public val color31: Color
    get() = this.color31State.value

  public fun setColor48(color48: Color) {
    this.color48State.value = color48
  }

  public val color33: Color
    get() = this.color33State.value

  /**
   * setBrush49 writes brush49State. When it is called outside composition, for example from an
   * event handler, readers see the new Brush at their next recomposition.
   */
  public fun setBrush49(brush49: Brush) {
    this.brush49State.value = brush49
  }

  public val color32: Color
    get() = this.color32State.value

  public fun setColor46(color46: Color) {
    this.color46State.value = color46
  }

  public val color28: Color
    get() = this.color28State.value

  public fun setColor34(color34: Color) {
    this.color34State.value = color34
  }

  public val color29: Color
    get() = this.color29State.value

  public fun setColor38(color38: Color) {
    this.color38State.value = color38
  }

  public val color35: Color
    get() = this.color35State.value

  public fun setColor30(color30: Color) {
    this.color30State.value = color30
  }

  public val color25: Color
    get() = this.color25State.value

  public fun setColor31(color31: Color) {
    this.color31State.value = color31
  }

  public val color26: Color
    get() = this.color26State.value

  public fun setColor33(color33: Color) {
    this.color33State.value = color33
  }

  public val color22: Color
    get() = this.color22State.value

  public fun setColor32(color32: Color) {
    this.color32State.value = color32
  }

  /**
   * color21 returns the constructor's color21 argument until setColor21 is called.
   */
  public val color21: Color
    get() = this.color21State.value

  public val color36: Color
    get() = this.color36State.value

  public fun setColor28(color28: Color) {
    this.color28State.value = color28
  }

  public val color18: Color
    get() = this.color18State.value

  public val color23: Color
    get() = this.color23State.value

  public fun setColor29(color29: Color) {
    this.color29State.value = color29
  }

  public val color19: Color
    get() = this.color19State.value

  public val color37: Color
    get() = this.color37State.value

  public fun setColor35(color35: Color) {
    this.color35State.value = color35
  }

  public val color20: Color
    get() = this.color20State.value

  public val color27: Color
    get() = this.color27State.value

  public fun setColor25(color25: Color) {
    this.color25State.value = color25
  }

  /**
   * color1 through color14 start from the first fourteen constructor arguments. Slot 15 is a
   * Brush, so there is no color15 accessor.
   */
  public val color1: Color
    get() = this.color1State.value

  public val color24: Color
    get() = this.color24State.value

  public fun setColor26(color26: Color) {
    this.color26State.value = color26
  }

  public val color2: Color
    get() = this.color2State.value

  public val color42: Color
    get() = this.color42State.value

  public fun setColor22(color22: Color) {
    this.color22State.value = color22
  }

  public val color7: Color
    get() = this.color7State.value

  public fun setColor21(color21: Color) {
    this.color21State.value = color21
  }

  public fun setColor36(color36: Color) {
    this.color36State.value = color36
  }

  public val color8: Color
    get() = this.color8State.value

  public fun setColor18(color18: Color) {
    this.color18State.value = color18
  }

  public fun setColor23(color23: Color) {
    this.color23State.value = color23
  }

  public val color3: Color
    get() = this.color3State.value

  public fun setColor19(color19: Color) {
    this.color19State.value = color19
  }

  public fun setColor37(color37: Color) {
    this.color37State.value = color37
  }

  public val color4: Color
    get() = this.color4State.value

  public fun setColor20(color20: Color) {
    this.color20State.value = color20
  }

  public fun setColor27(color27: Color) {
    this.color27State.value = color27
  }

  public val color5: Color
    get() = this.color5State.value

  /**
   * setColor1 accepts any Color, including Color.Unspecified or fully transparent values. No check
   * is made, and readers get exactly what was written.
   */
  public fun setColor1(color1: Color) {
    this.color1State.value = color1
  }

  public fun setColor24(color24: Color) {
    this.color24State.value = color24
  }

  public val color6: Color
    get() = this.color6State.value

  public fun setColor2(color2: Color) {
    this.color2State.value = color2
  }

  public fun setColor42(color42: Color) {
    this.color42State.value = color42
  }

  public val color13: Color
    get() = this.color13State.value

  public fun setColor7(color7: Color) {
    this.color7State.value = color7
  }

  public val color14: Color
    get() = this.color14State.value

  public fun setColor8(color8: Color) {
    this.color8State.value = color8
  }

  public val color17: Color
    get() = this.color17State.value

  public fun setColor3(color3: Color) {
    this.color3State.value = color3
  }

  public val color16: Color
    get() = this.color16State.value

  public fun setColor4(color4: Color) {
    this.color4State.value = color4
  }

  /**
   * brush15 starts as the constructor's brush15 argument and changes only through setBrush15.
   */
  public val brush15: Brush
    get() = this.brush15State.value

  public fun setColor5(color5: Color) {
    this.color5State.value = color5
  }

  public val color11: Color
    get() = this.color11State.value

  public fun setColor6(color6: Color) {
    this.color6State.value = color6
  }

  public val color12: Color
    get() = this.color12State.value

  public fun setColor13(color13: Color) {
    this.color13State.value = color13
  }

  public val color9: Color
    get() = this.color9State.value

  public fun setColor14(color14: Color) {
    this.color14State.value = color14
  }

  /**
   * color10 reads color10State like the other getters, but its setter, setColor10, is declared
   * near the top of the class, far from this getter.
   */
  public val color10: Color
    get() = this.color10State.value

  public fun setColor17(color17: Color) {
    this.color17State.value = color17
  }

  public val color39: Color
    get() = this.color39State.value

  public fun setColor16(color16: Color) {
    this.color16State.value = color16
  }

  public val color41: Color
    get() = this.color41State.value

  /**
   * setBrush15 swaps in a whole Brush object. Because equality decides whether readers are
   * invalidated, passing a new Brush that equals the old one triggers no recomposition.
   */
  public fun setBrush15(brush15: Brush) {
    this.brush15State.value = brush15
  }

  public val color40: Color
    get() = this.color40State.value

  public fun setColor11(color11: Color) {
    this.color11State.value = color11
  }

  public val color43: Color
    get() = this.color43State.value

  public fun setColor12(color12: Color) {
    this.color12State.value = color12
  }

  /**
   * brush54 has the highest Brush slot number; it reads brush54State, which setBrush54 above
   * writes.
   */
  public val brush54: Brush
    get() = this.brush54State.value

  /**
   * setColor9 changes slot 9 only. Composables reading through ForestTheme.colors see the change
   * only if this instance is the one LocalColors.current returns at their position.
   */
  public fun setColor9(color9: Color) {
    this.color9State.value = color9
  }
}
