/*
 * Stand-in for Luban's filter (top.zibin.luban): true for a path that is to be compressed.
 */
package top.zibin.luban;

public interface CompressionPredicate {
    boolean apply(String path);
}
