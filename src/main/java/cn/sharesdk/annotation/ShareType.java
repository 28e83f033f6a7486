/*
 * Runtime class annotation tagging an entity with the kind of content it shares, such as text or
 * web.
 */
package cn.sharesdk.annotation;

import cn.sharesdk.eunm.Type;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ShareType{
    Type type();
}
