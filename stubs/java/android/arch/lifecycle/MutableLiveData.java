// Stand-in for android.arch.lifecycle:livedata-core (MutableLiveData), which Maven Central does
// not serve here: a small working replacement.
package android.arch.lifecycle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A value that observers receive while their owner is at least STARTED: each value once, the
 * latest again when an owner becomes active; an observer is dropped when its owner is destroyed.
 * setValue is for the main thread. A value set inside onChanged is what the later observers see.
 */
public class MutableLiveData<T> {

    private static final int START_VERSION = -1;

    private final Map<Observer<T>, Binding> bindings = new LinkedHashMap<>();
    private T value;
    private int version = START_VERSION;

    public void setValue(T value) {
        this.value = value;
        version++;
        for (Binding binding : new ArrayList<>(bindings.values())) {
            binding.deliver();
        }
    }

    public void observe(LifecycleOwner owner, Observer<T> observer) {
        if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED || bindings.containsKey(observer)) {
            return;
        }
        Binding binding = new Binding(owner, observer);
        bindings.put(observer, binding);
        owner.getLifecycle().addObserver(binding);
    }

    private class Binding implements GenericLifecycleObserver {
        final LifecycleOwner owner;
        final Observer<T> observer;
        int lastVersion = START_VERSION;

        Binding(LifecycleOwner owner, Observer<T> observer) {
            this.owner = owner;
            this.observer = observer;
        }

        void deliver() {
            if (!owner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)
                    || lastVersion >= version || bindings.get(observer) != this) {
                return;
            }
            lastVersion = version;
            observer.onChanged(value);
        }

        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                bindings.remove(observer);
                owner.getLifecycle().removeObserver(this);
            } else {
                deliver();
            }
        }
    }
}
