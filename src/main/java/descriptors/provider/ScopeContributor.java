/*
 * Supplies extra members of a class scope: its constructors, its functions with a given name, its
 * nested class names and its type aliases, each asked for one class descriptor. EmptyContributor
 * is the shared implementation that adds nothing and returns the same EmptyCollection.INSTANCE for
 * every query.
 */
package descriptors.provider;

import util.EmptyCollection;

import java.util.Collection;

import typesystem.TypeInstance;

import app.crypto.Checks;

import declarations.ClassConstructor;
import declarations.ClassDescriptor;
import declarations.RewardEarnedListener;

public interface ScopeContributor {
    final class EmptyContributor implements ScopeContributor {
        public static final ScopeContributor.EmptyContributor INSTANCE = new ScopeContributor.EmptyContributor();

        /**
         * Unlike the other three methods, this one runs no parameter check, so a null
         * classDescriptor returns the empty collection instead of failing.
         */
        @Override
        public Collection<ClassConstructor> getConstructors(ClassDescriptor classDescriptor) {
            return EmptyCollection.INSTANCE;
        }

        /**
         * The name argument is ignored; the result is empty for every name.
         */
        @Override
        public Collection<RewardEarnedListener> getFunctions(names.Name name, ClassDescriptor classDescriptor) {
            Checks.checkParameter(classDescriptor, "classDescriptor");
            return EmptyCollection.INSTANCE;
        }

        @Override
        public Collection<names.Name> getNestedClasses(ClassDescriptor classDescriptor) {
            Checks.checkParameter(classDescriptor, "classDescriptor");
            return EmptyCollection.INSTANCE;
        }

        @Override
        public Collection<TypeInstance> getTypeAliases(ClassDescriptor classDescriptor) {
            Checks.checkParameter(classDescriptor, "classDescriptor");
            return EmptyCollection.INSTANCE;
        }
    }

    Collection<ClassConstructor> getConstructors(ClassDescriptor classDescriptor);

    Collection<RewardEarnedListener> getFunctions(names.Name name, ClassDescriptor classDescriptor);

    Collection<names.Name> getNestedClasses(ClassDescriptor classDescriptor);

    Collection<TypeInstance> getTypeAliases(ClassDescriptor classDescriptor);
}
