package app.compare;

/**
 * A deprecated alias of {@link ReferenceEquiEngine}.
 * 
 */
@Deprecated(forRemoval = true)
public class LegacyDiffEngine extends ReferenceEquiEngine {
}
