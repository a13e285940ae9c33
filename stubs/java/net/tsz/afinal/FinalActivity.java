/*
 * Stand-in for the outside afinal library's view injector, written from the app's callers
 * (BaseFragmentActivity, BaseLayout, BaseDialog): only the two static initInjectedView calls.
 */
package net.tsz.afinal;

import android.app.Activity;
import android.view.View;

import net.tsz.afinal.annotation.view.ViewInject;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class FinalActivity {

	/** Injects the activity's @ViewInject fields from its window. */
	public static void initInjectedView(Activity activity) {
		initInjectedView(activity, activity.getWindow().getDecorView());
	}

	/**
	 * Sets every @ViewInject field of source (its own class and the app's superclasses) to
	 * root.findViewById(id); a non-empty click makes a click call source's public void click(View).
	 */
	public static void initInjectedView(final Object source, View root) {
		// Also walks the app's superclasses; afinal reads only the source's own class.
		for (Class<?> type = source.getClass(); type != null && !type.getName().startsWith("android."); type = type.getSuperclass()) {
			for (Field field : type.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject == null) {
					continue;
				}
				View view = root.findViewById(inject.id());
				try {
					field.setAccessible(true);
					// Overwrites a field that already holds a value; afinal skips those.
					field.set(source, view);
					if (view != null && inject.click().length() > 0) {
						final Method method = source.getClass().getMethod(inject.click(), View.class);
						view.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View clicked) {
								invoke(method, source, clicked);
							}
						});
					}
				} catch (IllegalAccessException | NoSuchMethodException e) {
					// Throws, where afinal prints the error and goes on.
					throw new RuntimeException(e);
				}
			}
		}
	}

	private static void invoke(Method method, Object source, View clicked) {
		try {
			method.invoke(source, clicked);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			if (cause instanceof Error) {
				throw (Error) cause;
			}
			throw new RuntimeException(cause);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
