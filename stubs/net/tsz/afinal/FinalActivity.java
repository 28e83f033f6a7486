// Stand-in for afinal's FinalActivity, reduced to its static view-injection helper
// initInjectedView(Activity). It is a plain class, not an Activity subclass: the app's base
// activity is a support FragmentActivity and only calls this static method.
package net.tsz.afinal;

import android.app.Activity;

import java.lang.reflect.Field;

import net.tsz.afinal.annotation.view.ViewInject;

public class FinalActivity {

    /**
     * Sets each field declared by activity's own class that carries @ViewInject (private ones
     * too) to activity.findViewById(id). Fields that already hold a value are left alone. Call it
     * after setContentView.
     */
    public static void initInjectedView(Activity activity) {
        for (Field field : activity.getClass().getDeclaredFields()) {
            ViewInject inject = field.getAnnotation(ViewInject.class);
            if (inject == null) {
                continue;
            }
            try {
                field.setAccessible(true);
                if (field.get(activity) != null) {
                    continue;
                }
                field.set(activity, activity.findViewById(inject.id()));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException("cannot inject " + field, e);
            } catch (IllegalArgumentException e) {
                throw new IllegalStateException("view for " + field + " has the wrong type", e);
            }
        }
    }
}
