/*
 * Type substitution that hands work to upperBound through its superclass and carries a nullable
 * flag, which isNullable reports.
 */
package descriptors.types;

import typesystem.DelegatingSubstitution;
import typesystem.TypeArgument;
import typesystem.TypeInstance;
import typesystem.TypeSubstitution;

import declarations.ClassifierDescriptor;
import declarations.TypeParameterDescriptor;

public final class FlexibleTypeImpl extends DelegatingSubstitution {
    public final boolean nullable;

    @Override
    public TypeArgument enhance(TypeInstance qualifiers) {
        // A null result from the delegate is passed through as null. Otherwise the result is
        // wrapped by Projections.wrap with the type parameter when the classifier is one, and with
        // null when it is any other classifier.
        TypeArgument enhance = delegate.enhance(qualifiers);
        if (enhance != null) {
            ClassifierDescriptor classifier = qualifiers.getConstructor().getClassifier();
            return Projections.wrap(enhance, classifier instanceof TypeParameterDescriptor ? (TypeParameterDescriptor) classifier : null);
        }
        return null;
    }

    public FlexibleTypeImpl(TypeSubstitution lowerBound, boolean nullable, TypeSubstitution upperBound) {
        super(upperBound);
        this.nullable = nullable;
    }

    @Override
    public boolean isNullable() {
        return this.nullable;
    }
}
