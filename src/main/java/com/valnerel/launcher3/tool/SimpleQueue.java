package com.valnerel.launcher3.tool;

import java.util.Comparator;

/**
 * A basic singly linked queue. This exposes a super basic API
 * that makes it more than a stack but less than a full blown queue.
 *
 */
public final class SimpleQueue<E> {
    private Node head, tail;
    private int size;

    /**
     * We pool empty nodes to avoid allocations.
     */
    private static final int POOL_SIZE = 3;
    /**
     * The node pool is static, so every queue of any element type shares it, with no locking.
     */
    private static Node sPool;
    private static int sPoolSize;

    private static Node obtain(Object element) {
        Node instance;
        if (sPool != null) {
            instance = sPool;
            sPool = instance.next;
            instance.next = null;
            sPoolSize--;
            instance.element = element;
        } else {
            instance = new Node(element);
        }

        return instance;
    }

    private static void recycle(Node node) {
        // At most POOL_SIZE spare nodes are kept; extra nodes are left to the GC.
        if (sPoolSize < POOL_SIZE) {
            node.element = null;
            node.next = sPool;
            sPool = node;
            sPoolSize++;
        }
    }
    /**
     * Inserts the element into the queue in the order given by the comparator
     * @param e The element to be inserted
     */
    public void enqueue(E e, Comparator<E> comparator) {
        // Null elements are ignored, so a null from peek() or pop() always means the queue is
        // empty.
        if (e == null) {
            return;
        }

        Node node = obtain(e);
        // The first element is placed without calling the comparator.
        if (head == null && tail == null) {
            tail = node;
            head = node;
        } else {
            boolean set = false;
            Node current = head;
            Node preNode = null;
            int compare;
            // The new element goes before the first element it compares less than or equal to, so
            // among equals the newest comes first. Example: inserting 3 into 1,3,5 gives
            // 1,3(new),3,5, and inserting 6 appends it.
            while (current != null) {
                compare = comparator.compare(e, (E) current.element);
                if (compare > 0) {
                    preNode = current;
                    current = current.next;
                } else {
                    if (preNode == null) {
                        node.next = head;
                        head = node;
                    } else {
                        preNode.next = node;
                        node.next = current;
                    }
                    set = true;
                    break;
                }
            }

            if (!set) {
                tail.next = node;
                tail = node;
            }
        }
        size++;
    }

    /**
     * Pushes the element into the queue.
     * @param e The element to be pushed (FIFO order)
     */
    public void push(E e) {
        if (e == null) {
            return;
        }

        Node node = obtain(e);
        if (head == null && tail == null) {
            tail = node;
            head = node;
        } else {
            // push() ignores ordering, so mixing it with enqueue() leaves the list only partly
            // sorted.
            tail.next = node;
            tail = node;
        }
        size++;
    }

    /**
     * Returns the next unread item without removing it from the queue
     * @return The next unread item (user type E)
     */
    public E peek() {
        return head != null ? (E) head.element : null;
    }

    /**
     * Pops the next unread item from the queue
     * @return The next unread item (user type E)
     */
    public E pop() {
        E element = null;
        if (head != null) {
            Node current = head;
            Node next = current.next;
            if (next != null) {
                current.next = null;
                head = next;
            } else {
                head = tail = null;
            }
            size--;
            element = (E) current.element;
            recycle(current);
        }
        return element;
    }

    /**
     * @return The number of items in the queue.
     */
    public int size() {
        return size;
    }

    public boolean isEmpty() {
        return size() == 0;
    }

    /**
     * Clears the queue.
     */
    public void clear() {
        // Only the head node returns to the pool; the other nodes are dropped for the GC.
        if (head != null) {
            recycle(head);
        }
        tail = head = null;
        size = 0;
    }

    @Override
    public String toString() {
        if (size() == 0){
            return "Queue{}";
        }

        Node current = head;
        StringBuffer results = new StringBuffer("Queue{");
        while(current != null) {
            results.append(current != head ? " ->\n" + current.toString() : "\n" + current.toString());
            current = current.next;
        }
        results.append("\n}");
        return results.toString();
    }

    private static class Node {
        public Node(Object element) {
            this.element = element;
        }

        Object element;
        Node next;

        @Override
        public String toString() {
            return element.toString();
        }
    }
}
