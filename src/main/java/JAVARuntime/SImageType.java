package JAVARuntime;

/**
 * How an SUI image fills its rect: stretched, or nine-sliced keeping its borders (names match SUIImageUtils.Type).
 */
@ClassCategory(cat = "SupremeUI")
public enum SImageType {
    Simple, Sliced
}
