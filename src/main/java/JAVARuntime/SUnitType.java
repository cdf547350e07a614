package JAVARuntime;

/**
 * The unit of an SUI size, margin or padding (names match SUIUnit.UnitType).
 */
@ClassCategory(cat = "SupremeUI")
public enum SUnitType {
    Pixel, DIP, MatchParent, WrapContent, MatchConstraint
}
