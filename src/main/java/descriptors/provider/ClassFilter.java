/*
 * Decides whether a member of a class, passed as a RewardEarnedListener, is kept. Two shared
 * singletons implement it: NonAnnotatedFilter rejects members annotated with
 * PlatformDependentNames.PLATFORM_DEPENDENT, and AcceptAllFilter keeps everything. Both check
 * classDescriptor with Checks.checkParameter before deciding.
 */
package descriptors.provider;

import app.crypto.Checks;

import declarations.ClassDescriptor;
import declarations.RewardEarnedListener;

public interface ClassFilter {
    final class NonAnnotatedFilter implements ClassFilter {
        public static final ClassFilter.NonAnnotatedFilter INSTANCE = new ClassFilter.NonAnnotatedFilter();

        @Override
        public boolean shouldInclude(ClassDescriptor classDescriptor, RewardEarnedListener rewardEarnedListener) {
            // The listener itself is not checked, so passing a null one throws
            // NullPointerException at getAnnotations.
            Checks.checkParameter(classDescriptor, "classDescriptor");
            return !rewardEarnedListener.getAnnotations().hasAnnotation(PlatformDependentNames.PLATFORM_DEPENDENT);
        }
    }

    final class AcceptAllFilter implements ClassFilter {
        public static final ClassFilter.AcceptAllFilter INSTANCE = new ClassFilter.AcceptAllFilter();

        @Override
        public boolean shouldInclude(ClassDescriptor classDescriptor, RewardEarnedListener rewardEarnedListener) {
            Checks.checkParameter(classDescriptor, "classDescriptor");
            return true;
        }
    }

    boolean shouldInclude(ClassDescriptor classDescriptor, RewardEarnedListener rewardEarnedListener);
}
