/*
 * A mutable pair with public key and value fields and no equals or hashCode of its own.
 */
package cn.lorvebex.dfusionlibrary.window.base.model;

/**
 * 键值对
 */
public class Entry<K, V> {

    public K key;
    public V value;

    public Entry(K key, V value) {
        this.key = key;
        this.value = value;
    }
}
