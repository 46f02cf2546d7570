/*
 * Class lookup contract: relates a qualified name to a name, resolves a class reference, and lists
 * the classes under a package name.
 */
package descriptors.provider;

import java.util.Collection;

import declarations.ClassDescriptor;

public interface ClassResolver {

    boolean isRelated(names.QualifiedName first, names.Name second);

    ClassDescriptor resolveClass(names.ClassReference classId);

    Collection<ClassDescriptor> getSubclasses(names.QualifiedName packageFqName);
}
