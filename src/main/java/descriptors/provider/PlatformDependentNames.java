/*
 * Holds the annotation name that ClassFilter.NonAnnotatedFilter uses to reject members.
 */
package descriptors.provider;

public final class PlatformDependentNames {
    public static final names.QualifiedName PLATFORM_DEPENDENT = new names.QualifiedName("kotlin.internal.PlatformDependent");
}
