// Stand-in for Icepick (not served here): saves and restores a target's @State fields through
// the generated <Class>$$Icepick injector of its class or nearest superclass that has one.
package icepick;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class Icepick {
    private static final Injector.Object<Object> NONE = new Injector.Object<>();
    private static final Map<Class<?>, Injector.Object<Object>> INJECTORS = new HashMap<>();

    private Icepick() {}

    public static <T> void saveInstanceState(T target, Bundle state) {
        injectorFor(target.getClass()).save(target, state);
    }

    public static <T> void restoreInstanceState(T target, Bundle state) {
        if (state != null) {
            injectorFor(target.getClass()).restore(target, state);
        }
    }

    @SuppressWarnings("unchecked")
    private static synchronized Injector.Object<Object> injectorFor(Class<?> cls) {
        Injector.Object<Object> injector = INJECTORS.get(cls);
        if (injector == null) {
            try {
                injector = (Injector.Object<Object>) Class.forName(cls.getName() + "$$Icepick").newInstance();
            } catch (ReflectiveOperationException e) {
                Class<?> parent = cls.getSuperclass();
                injector = parent == null || parent.getName().startsWith("android.") || parent.getName().startsWith("java.")
                        ? NONE : injectorFor(parent);
            }
            INJECTORS.put(cls, injector);
        }
        return injector;
    }
}
