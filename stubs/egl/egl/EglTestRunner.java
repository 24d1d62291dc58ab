// Stand-in for the phone's EGL driver, part 1 of 2 (with ShadowEGLImpl): Robolectric has no EGL.
// This runner loads the EGL classes (javax.microedition.khronos.*, com.google.android.gles_jni.*)
// into the sandbox and instruments them, so their native calls do nothing and answer 0/false.
// Every Robolectric class of the project runs with it, so all share one sandbox.
package egl;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

public class EglTestRunner extends RobolectricTestRunner {

	public EglTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		InstrumentationConfiguration.Builder b = new InstrumentationConfiguration.Builder(
				super.createClassLoaderConfig(method))
				.addInstrumentedPackage("javax.microedition.khronos.")
				.addInstrumentedPackage("com.google.android.gles_jni.");
		return new InstrumentationConfiguration(b.classNameTranslations, b.interceptedMethods,
				b.instrumentedPackages, b.instrumentedClasses, b.classesToNotAcquire,
				b.packagesToNotAcquire, b.classesToNotInstrument, b.packagesToNotInstrument,
				b.classesToNotInstrumentRegex) {
			@Override
			public boolean shouldAcquire(String name) {
				return name.startsWith("javax.microedition.khronos.") || super.shouldAcquire(name);
			}
		};
	}
}
