/*
 * Contract for a mutable, position-indexed item list, covering adds, replacements and removals by
 * item or index, lookup and clearing; each implementation decides what happens with bad indexes or
 * missing items.
 */
package com.fendetro.zanqian.base.commonadapter;

import java.util.List;

public interface DataIO<T> {
    void add(T t);
    void addAt(int position, T t);
    void addAll(List<T> list);
    void addAllAt(int position, List<T> list);
    boolean contains(T t);
    void replace(T old, T new1);
    void replaceAt(int position, T new1);
    void replaceAll(List<T> list);
    void remove(T t);
    void removeAt(int position);
    void removeAll(List<T> list);
    T get(int position);
    int getSize();
    List<T> getAll();
    void clear();
}
