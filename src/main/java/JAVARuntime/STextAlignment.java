package JAVARuntime;

/**
 * Where SUI text sits in its rect (names match SUITextEntry.Alignment).
 */
@ClassCategory(cat = "SupremeUI")
public enum STextAlignment {
    TopLeft, TopCenter, TopRight, MiddleLeft, MiddleCenter, MiddleRight, BottomLeft, BottomCenter, BottomRight
}
