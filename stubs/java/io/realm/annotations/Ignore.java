/*
 * Stand-in for Realm Java 5.x (io.realm.annotations.Ignore): marks a model field that the store
 * does not keep; copies leave it at the value the model's no-argument constructor gives.
 */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Ignore {
}
