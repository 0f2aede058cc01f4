/*
 * Insertion-ordered map stored as a doubly linked list of immutable key/value nodes, with a
 * running entry count. Every iterator it hands out is registered in a WeakHashMap used as a weak
 * set, so unreferenced iterators drop out on their own. remove notifies each registered iterator
 * before unlinking the node, while the node's links are still intact for stepping past it. The
 * ascending and descending iterators walk a span fixed when they are created; the removal-aware
 * iterator follows the live links instead.
 */
package app.linkedmap;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * 按插入顺序链接条目的映射；删除条目时会通知仍在使用的迭代器。
 */
public class LinkedEntryMap implements Iterable {

    /**
     * Both head and tail are null when the map is empty.
     */
    public Node head;

    public Node tail;

    /**
     * Keys are the live iterators; the Boolean values are unused placeholders.
     */
    public final WeakHashMap iterators = new WeakHashMap();

    /**
     * Changed only by appendNode and remove.
     */
    public int count;

    public LinkedEntryMap() {
        this.count = 0;
    }

    public Iterator descendingIterator() {
        DescendingIterator it = new DescendingIterator(this.tail, this.head);
        this.iterators.put(it, Boolean.FALSE);
        return it;
    }

    /**
     * Linear scan from head using the stored key's equals; returns null when nothing matches.
     */
    public Node findNode(Object key) {
        Node node = this.head;
        while (node != null && !node.getKey().equals(key)) {
            node = node.next;
        }
        return node;
    }

    /**
     * Unlike iterator(), this follows live links, so entries appended after it is created are
     * still visited.
     */
    public RemovalAwareIterator newRemovalIterator() {
        RemovalAwareIterator it = new RemovalAwareIterator();
        this.iterators.put(it, Boolean.FALSE);
        return it;
    }

    /**
     * Maps are equal when they hold equal entries in the same order; sizes are compared first, so
     * the paired walk runs only for maps of the same length.
     */
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof LinkedEntryMap)) {
            return false;
        } else {
            LinkedEntryMap that = (LinkedEntryMap) obj;
            if (this.size() != that.size()) {
                return false;
            } else {
                Iterator thisIt = this.iterator();
                Iterator thatIt = that.iterator();

                while (thisIt.hasNext() && thatIt.hasNext()) {
                    Object thisObj = thisIt.next();
                    Object thatObj = thatIt.next();
                    if (thisObj != null) {
                        if (!thisObj.equals(thatObj)) {
                            return false;
                        }
                    } else if (thatObj != null) {
                        return false;
                    }
                }

                return !thisIt.hasNext() && !thatIt.hasNext();
            }
        }
    }

    /**
     * Appends without checking for an existing key; callers look the key up first, as putIfAbsent
     * does.
     */
    public Node appendNode(Object key, Object value) {
        Node node = new Node(key, value);
        ++this.count;
        if (this.tail == null) {
            this.head = this.tail = node;
        } else {
            this.tail.next = node;
            node.previous = this.tail;
            this.tail = node;
        }

        return node;
    }

    /**
     * For an existing key, returns the stored value and leaves it unchanged; for a new key,
     * appends the entry and returns null.
     */
    public Object putIfAbsent(Object key, Object value) {
        Node find = this.findNode(key);
        if (find != null) {
            return find.getValue();
        } else {
            this.appendNode(key, value);
            return null;
        }
    }

    public Object remove(Object key) {
        Node node = this.findNode(key);
        if (node == null) {
            return null;
        } else {
            --this.count;
            // Listeners run before unlinking because the iterators use the node's next and
            // previous links to move past it.
            if (!this.iterators.isEmpty()) {
                for (RemovalListener listener : (Set<RemovalListener>) this.iterators.keySet()) {
                    listener.onNodeRemoved(node);
                }
            }

            if (node.previous != null) {
                node.previous.next = node.next;
            } else {
                this.head = node.next;
            }

            if (node.next != null) {
                node.next.previous = node.previous;
            } else {
                this.tail = node.previous;
            }

            // Detaches the removed node so that an entry still held elsewhere no longer points
            // into the list.
            node.next = null;
            node.previous = null;
            return node.getValue();
        }
    }

    /**
     * A sum of entry hashes is independent of order, while equals is order-sensitive; equal maps
     * still get equal sums.
     */
    public int hashCode() {
        int hashCode = 0;

        Map.Entry entry;
        for (Iterator it = this.iterator(); it.hasNext(); hashCode += entry.hashCode()) {
            entry = (Map.Entry) it.next();
        }
        return hashCode;
    }

    public Iterator iterator() {
        AscendingIterator it = new LinkedEntryMap.AscendingIterator(this.head, this.tail);
        this.iterators.put(it, Boolean.FALSE);
        return it;
    }

    /**
     * Produces text such as [a=1, b=2].
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        for (Iterator it = this.iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            sb.append(entry.toString());
            if (it.hasNext()) {
                sb.append(", ");
            }

        }
        sb.append("]");
        return sb.toString();
    }

    public Map.Entry getFirstEntry() {
        return this.head;
    }

    public Map.Entry getLastEntry() {
        return this.tail;
    }

    public int size() {
        return this.count;
    }

    /**
     * Immutable entry whose setValue throws; equality and the hash use both key and value.
     */
    public static class Node implements Map.Entry {

        public final Object key;

        public final Object value;

        public Node next;

        public Node previous;

        public Node(Object key, Object value) {
            this.key = key;
            this.value = value;
        }

        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            } else if (!(obj instanceof LinkedEntryMap.Node)) {
                return false;
            } else {
                LinkedEntryMap.Node entry = (LinkedEntryMap.Node) obj;
                return this.getKey().equals(entry.getKey()) && this.getValue().equals(entry.getValue());
            }
        }

        public Object getKey() {
            return this.key;
        }

        public Object getValue() {
            return this.value;
        }

        public int hashCode() {
            int hashCode = this.getKey().hashCode();
            hashCode ^= this.getValue().hashCode();
            return hashCode;
        }

        public Object setValue(Object value) {
            throw new UnsupportedOperationException("An entry modification is not supported");
        }

        public String toString() {
            return this.getKey() + "=" + this.getValue();
        }
    }

    /**
     * Walks from head to tail; stepping toward the start follows previous links, which is how a
     * removed end node falls back.
     */
    public static class AscendingIterator extends LinkedIterator {

        public AscendingIterator(Node start, Node end) {
            super(start, end);
        }

        public Node stepTowardStart(Node node) {
            return node.previous;
        }

        public Node stepTowardEnd(Node node) {
            return node.next;
        }
    }

    /**
     * Walks from tail to head, so the directions are mirrored: toward the end means previous,
     * toward the start means next.
     */
    public static class DescendingIterator extends LinkedIterator {

        public DescendingIterator(Node start, Node end) {
            super(start, end);
        }

        public Node stepTowardStart(Node node) {
            return node.next;
        }

        public Node stepTowardEnd(Node node) {
            return node.previous;
        }
    }

    public class RemovalAwareIterator extends RemovalListener implements Iterator {

        /**
         * The entry last returned by next, or null.
         */
        public Node current;

        /**
         * True before the first next, and again after the front entry it pointed at was removed,
         * so the next call starts from the current head.
         */
        public boolean beforeFirst;

        public RemovalAwareIterator() {
            this.beforeFirst = true;
        }

        /**
         * Stepping back to previous makes the following next return previous.next, which remove
         * has relinked by then. Over A, B, C with current B, removing B sets current to A, and
         * next then gives C. Removing A while current is A sets current to null and beforeFirst to
         * true, so next gives the new head.
         */
        public void onNodeRemoved(Node node) {
            if (node == this.current) {
                this.current = this.current.previous;
                this.beforeFirst = this.current == null;
            }

        }

        public Map.Entry next() {
            if (this.beforeFirst) {
                this.beforeFirst = false;
                this.current = LinkedEntryMap.this.head;
            } else {
                this.current = this.current != null ? this.current.next : null;
            }

            return this.current;
        }

        public boolean hasNext() {
            if (this.beforeFirst) {
                return LinkedEntryMap.this.head != null;
            } else {
                return this.current != null && this.current.next != null;
            }
        }
    }


    /**
     * nextNode is what next() will return and endNode is the last node to visit. endNode is fixed
     * at creation, so entries appended later are not visited.
     */
    public static abstract class LinkedIterator extends RemovalListener implements Iterator {

        public Node endNode;

        public Node nextNode;


        public LinkedIterator(Node start, Node end) {
            this.endNode = end;
            this.nextNode = start;
        }

        /**
         * Ascending over A, B, C with nextNode B and endNode C: removing B recomputes nextNode
         * from B's intact links, giving C. Removing C instead moves endNode back to B, so
         * iteration stops after B. If nextNode and endNode are both the removed node, both are
         * cleared and hasNext turns false.
         */
        public void onNodeRemoved(Node node) {
            if (endNode == node && node == nextNode) {
                nextNode = endNode = null;
            }
            if (endNode == node) {
                endNode = stepTowardStart(endNode);
            }
            if (nextNode == node) {
                nextNode = computeNextNode();
            }
        }

        /**
         * When the iterator is exhausted this returns null rather than throwing.
         */
        public Map.Entry next() {
            Node node = nextNode;
            nextNode = computeNextNode();
            return node;
        }

        /**
         * 返回给定节点朝起始方向的相邻节点；结束节点被删除时用于回退。
         */
        public abstract Node stepTowardStart(Node node);

        /**
         * 计算当前节点之后要迭代的下一个节点。
         *
         * @return 下一个节点或 {@code null}。
         */
        public final Node computeNextNode() {
            Node result = null;
            // Once nextNode reaches endNode, or the span has become empty, there is nothing after
            // it.
            if (this.nextNode != this.endNode && this.endNode != null) {
                result = stepTowardEnd(this.nextNode);
            }
            return result;
        }

        /**
         * 向结束节点前进一步。
         */
        public abstract Node stepTowardEnd(Node node);

        public boolean hasNext() {
            return nextNode != null;
        }
    }


    public abstract static class RemovalListener {
        public abstract void onNodeRemoved(Node node);
    }
}
