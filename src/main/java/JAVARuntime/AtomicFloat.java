package JAVARuntime;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A float that several threads can read and write safely (its bits live in an AtomicInteger).
 */
@ClassCategory(cat = {"Thread"})
public class AtomicFloat {
    private final AtomicInteger bits;

    public AtomicFloat() {
        this(0f);
    }

    @MethodArgs(args = {"value"})
    public AtomicFloat(float value) {
        bits = new AtomicInteger(Float.floatToIntBits(value));
    }

    public float get() {
        return Float.intBitsToFloat(bits.get());
    }

    @MethodArgs(args = {"value"})
    public void set(float value) {
        bits.set(Float.floatToIntBits(value));
    }

    /**
     * Sets the new value and returns the old one.
     */
    @MethodArgs(args = {"value"})
    public float getAndSet(float value) {
        return Float.intBitsToFloat(bits.getAndSet(Float.floatToIntBits(value)));
    }

    /**
     * Adds delta atomically and returns the new value.
     */
    @MethodArgs(args = {"delta"})
    public float addAndGet(float delta) {
        while (true) {
            int current = bits.get();
            float next = Float.intBitsToFloat(current) + delta;
            if (bits.compareAndSet(current, Float.floatToIntBits(next))) {
                return next;
            }
        }
    }

    @Override
    public String toString() {
        return Float.toString(get());
    }
}
