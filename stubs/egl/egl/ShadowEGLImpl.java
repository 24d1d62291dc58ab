// Stand-in for the phone's EGL driver, part 2 of 2 (with EglTestRunner): the instrumented native
// call answers 0, which EGLImpl takes as "no context"; this one hands out a context handle.
// Registered for every run through shadows= in robolectric.properties. Nothing is drawn.
package egl;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.google.android.gles_jni.EGLImpl", isInAndroidSdk = false)
public class ShadowEGLImpl {

	@Implementation
	protected long _eglCreateContext(EGLDisplay display, EGLConfig config,
			EGLContext shareContext, int[] attribList) {
		return 1;
	}
}
