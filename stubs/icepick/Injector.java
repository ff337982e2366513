// Stand-in for Icepick's Injector (not served here): the base of the generated <Class>$$Icepick
// injectors, and the Helper they use to put and get prefixed keys of a Bundle.
package icepick;

import android.os.Bundle;

import java.io.Serializable;
import java.util.Map;

public class Injector {

    public static class Object<T> extends Injector {
        public void restore(T target, Bundle state) {}

        public void save(T target, Bundle state) {}
    }

    public static class Helper {
        private final String prefix;
        private final Map<String, Bundler<?>> bundlers;

        public Helper(String prefix, Map<String, Bundler<?>> bundlers) {
            this.prefix = prefix;
            this.bundlers = bundlers;
        }

        public boolean getBoolean(Bundle state, String key) {
            return state.getBoolean(prefix + key);
        }

        public void putBoolean(Bundle state, String key, boolean value) {
            state.putBoolean(prefix + key, value);
        }

        public Serializable getSerializable(Bundle state, String key) {
            return state.getSerializable(prefix + key);
        }

        public void putSerializable(Bundle state, String key, Serializable value) {
            state.putSerializable(prefix + key, value);
        }
    }
}
