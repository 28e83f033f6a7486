// Stand-in for afinal's @ViewInject: marks an Activity field to be filled with
// findViewById(id) by FinalActivity.initInjectedView. Only id is used by the app.
package net.tsz.afinal.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewInject {
    int id();
}
