package net.meltario.core;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A generic class with a default method for retrieving data libraries (Managers).
 *
 * It stores the different libraries of the FLEXS model by tag and allows iterating through the stored managers.
 */
public class CoreManagerLibrary <T extends CoreManager> implements Iterable<T> {
    private Map<String, T> managers;

    CoreManagerLibrary() {
        managers = new HashMap<>();
    }

    public T getManager(String managerTag) {
        if (managers.containsKey(managerTag)) {
            return managers.get(managerTag);
        }

        return null;
    }

    public void addManager(String managerTag, T manager) {
        managers.put(managerTag, manager);
    }

    @Override
    public Iterator<T> iterator() {
        return new CoreManagerIterator();
    }

    public class CoreManagerIterator implements Iterator<T> {

        private String[] keys;
        private int index;

        private CoreManagerIterator() {
            // The keys are copied when the iterator is created, so managers added later are not
            // visited.
            keys = managers.keySet().toArray(new String[managers.keySet().size()]);
        }

        @Override
        public boolean hasNext() {
            return index < keys.length;
        }

        @Override
        public T next() {
            return managers.get(keys[index++]);
        }

        /**
         * remove has no effect.
         */
        @Override
        public void remove() {
            // Unimplemented
        }
    }
}
