/*
 * Stand-in for the outside afinal library's view annotation, written from the app's callers:
 * a field marked with it gets findViewById(id), and a non-empty click names the source's
 * public void method(View) that a click on that view calls. FinalActivity reads it.
 */
package net.tsz.afinal.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * afinal's annotation also has longClick and itemClick.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewInject {
	int id();

	String click() default "";
}
