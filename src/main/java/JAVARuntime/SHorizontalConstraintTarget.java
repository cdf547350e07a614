package JAVARuntime;

/**
 * The side of the anchor object a horizontal constraint edge attaches to (names match SUIConstraintInjection.HorizontalConstraintTarget).
 */
@ClassCategory(cat = "SupremeUI")
public enum SHorizontalConstraintTarget {
    Unfixed, ToLeftOf, ToRightOf
}
