package JAVARuntime;

/**
 * Which rect an SUI event listens on: its own, its parent's or another object's (names match SUIEventEntry.RectObject).
 */
@ClassCategory(cat = "SupremeUI")
public enum STargetRect {
    MySelf, Parent, Other
}
