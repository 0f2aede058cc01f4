/*
 * Insertion-ordered linked map plus a HashMap from key to node, so lookups, putIfAbsent and remove
 * avoid the base class's linear scan. Both putIfAbsent and remove keep the links and the index in
 * step.
 */
package app.linkedmap;

import java.util.HashMap;
import java.util.Map;

public class IndexedLinkedMap extends LinkedEntryMap {

    public final HashMap index;

    public IndexedLinkedMap() {
        index = new HashMap();
    }

    public Object putIfAbsent(Object key, Object value) {
        Node find = this.findNode(key);
        if (find != null) {
            return find.getValue();
        } else {
            Node node = this.appendNode(key, value);
            this.index.put(key, node);
            return null;
        }
    }

    public Object remove(Object key) {
        Object ret = super.remove(key);
        this.index.remove(key);
        return ret;
    }

    public Map.Entry getEntry(Object key) {
        if (contains(key)) {
            return (Node) index.get(key);
        } else {
            return null;
        }
    }

    /**
     * This overrides the base scan, and the inherited remove calls findNode, so its lookup also
     * goes through the index.
     */
    public Node findNode(Object key) {
        return (Node) this.index.get(key);
    }

    public boolean contains(Object key) {
        return this.index.containsKey(key);
    }
}
