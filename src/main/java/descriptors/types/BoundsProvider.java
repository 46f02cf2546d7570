/*
 * Type head that also exposes a bound through getBounds.
 */
package descriptors.types;

import typesystem.TypeArgument;
import typesystem.TypeHead;

public interface BoundsProvider extends TypeHead {
    TypeArgument getBounds();
}
