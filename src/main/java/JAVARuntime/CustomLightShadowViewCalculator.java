package JAVARuntime;

/**
 * Set on a sun light to place its shadow view for a camera: fill position, target and up (the
 * light's eye, the point it looks at and its up vector); the light builds its view matrix from
 * them.
 */
@ClassCategory(cat = {"Lights"})
public interface CustomLightShadowViewCalculator {
    void calculate(Camera camera, Light light, Vector3 position, Vector3 target, Vector3 up);
}
