package JAVARuntime;

/**
 * The side of the anchor object a vertical constraint edge attaches to (names match SUIConstraintInjection.VerticalConstraintTarget).
 */
@ClassCategory(cat = "SupremeUI")
public enum SVerticalConstraintTarget {
    Unfixed, ToTopOf, ToBottomOf
}
