/*
 * Runtime field annotation naming which share parameter a field supplies; the params factory reads
 * it and expects a String value.
 */
package cn.sharesdk.annotation;

import cn.sharesdk.eunm.Property;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ShareProperty{
    Property property();
}
