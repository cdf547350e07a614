package JAVARuntime;

/**
 * The direction an SUI linear layout stacks its children in (names match SUILinearLayout.Orientation).
 */
@ClassCategory(cat = "SupremeUI")
public enum SLinearOrientation {
    Horizontal, Vertical
}
