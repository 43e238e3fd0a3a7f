/*
 * Static helpers for converting between arrays, lists and sets, for searching and comparing
 * arrays, and for selecting the k-th smallest float. Most conversion helpers go through addAll,
 * which accepts a null array. partition and quickSelect work in place on a float array and reorder
 * it. main copies an array, writes to the original and to the copy, and prints both.
 */
package com.bravotec.util;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
* some useful functions on plain java collections
*/
public class Collections {
          public static <T> void addAll(Collection<T> set, T[] items) {
                    // A null array adds nothing, so set, makeArrayList and arrayList(T[]) return
                    // an empty collection for it.
                    if (items == null) return;
                    for (int i = 0; i < items.length; ++i) {
                              set.add(items[i]);
                    }
          }

          /** Returns all positions where the maximum value happens.
           */
          public static <T extends Comparable<T>> Collection<Integer> argmax(List<T> list)
          {
              // Indices stay in increasing order, since each is appended as the scan reaches it.
              Collection<Integer> result = new LinkedList<Integer>();
              int i = 0;
              T m = null;
              for (T v : list)
              {
                  if (m == null)
                  {
                      m = v;
                      // The first element starts the maximum, so its index 0 is recorded.
                      result.add(0);
                  }
                  else
                  {
                      int c = m.compareTo(v);
                      // A strictly larger value drops the earlier positions; e.g. [3, 5, 5, 1]
                      // gives [1, 2], and an empty list gives an empty result.
                      if (c < 0)
                      {
                          m = v;
                          result.clear();
                          result.add(i);
                      }
                      else if (c == 0)
                      {
                          result.add(i);
                      }
                  }
                  i++;
              }
              return result;
          }

          public static <T> ArrayList<T> arrayList(ArrayList<T> l) {
                    ArrayList<T> v = new ArrayList<T>();
                    // Shallow copy: the new list holds the same element references.
                    v.addAll(l);
                    return v;
          }

          public static ArrayList<Byte> arrayList(byte [] bytes) {
                    ArrayList<Byte> A = new ArrayList<Byte>();
                    for (int i = 0; i < bytes.length; ++i) {
                              A.add(bytes[i]);
                    }
                    return A;
          }

          public static ArrayList<Character> arrayList(char [] bytes) {
                    ArrayList<Character> A = new ArrayList<Character>();
                    for (int i = 0; i < bytes.length; ++i) {
                              A.add(bytes[i]);
                    }
                    return A;
          }

          public static ArrayList<Double> arrayList(double [] doubles) {
                    ArrayList<Double> A = new ArrayList<Double>();
                    for (int i = 0; i < doubles.length; ++i) {
                              A.add(doubles[i]);
                    }
                    return A;
          }

          public static ArrayList<Float> arrayList(float [] floats) {
                    ArrayList<Float> A = new ArrayList<Float>();
                    for (int i = 0; i < floats.length; ++i) {
                              A.add(floats[i]);
                    }
                    return A;
          }

          public static ArrayList<Integer> arrayList(int [] ints) {
                    ArrayList<Integer> A = new ArrayList<Integer>();
                    for (int i = 0; i < ints.length; ++i) {
                              A.add(ints[i]);
                    }
                    return A;
          }

          public static <T> ArrayList<T> arrayList(T [] items) {
                    ArrayList<T> A = new ArrayList<T>();
                    addAll(A, items);
                    return A;
          }

          /**
           * Two passes: first the total length, then each block copied in list order; e.g. blocks
           * of 2 and 3 bytes give a 5-byte array.
           */
          public static byte[] concatBytes(List<byte[]> blocks)
          {
              int size = 0;
              for (byte[] b : blocks)
              {
                  size += b.length;
              }

              byte[] result = new byte[size];
              int i = 0;
              for (byte[] b : blocks)
              {
                  for (byte b2 : b)
                  {
                      result[i] = b2;
                      i++;
                  }
              }
              return result;
          }

          public static <T>  boolean contains(T[] array, T value) {
                    if (array == null) return false;
                    for (T v: array) {
                              // A null value matches a null element; otherwise equals decides, so
                              // elements are compared by value, not identity.
                              if (value == null) {
                                        if (v == null) {
                                                  return true;
                                        }
                              }
                              else if (value.equals(v)) {
                                        return true;
                              }
                    }
                    return false;
          }

          public static <T> T [] copyArray(T [] p) {
                    if (p == null) return null;
                    else {
                              return p.clone();
                    }
          }

          public static <T> boolean equalArray(T[] a, T[]b) {
                    // Two null arrays count as equal and one null does not; otherwise the lengths
                    // must match and each pair at the same index is checked with Equality.equal.
                    if (a == null && b == null) return true;
                    if (a == null || b == null) return false;
                    if (a.length != b.length) return false;
                    for (int i = 0; i < a.length; ++i) {
                              if (!Equality.equal(a[i], b[i])) return false;
                    }
                    return true;
          }

          public static float[] floatArray(Collection<Float> list) {
                    float[] result = new float[list.size()];
                    int i = 0;
                    // Unboxing a null element throws NullPointerException; the same holds for the
                    // other unboxing conversions here.
                    for (float f : list) {
                              result[i++] = f;
                    }
                    return result;
          }

          /**
           * Chosen over the Collection version when the static type is a List; reads by index
           * instead of iterating.
           */
          public static float[] floatArray(List<Float> list) {
                    int n = list.size();
                    float[] result = new float[n];
                    for (int i = 0; i < n; ++i) {
                            result[i] = list.get(i);
                    }
                    return result;
          }

          public static int[] intArray(Collection<Integer> list) {
                    int[] result = new int[list.size()];
                    int i = 0;
                    for (int f : list) {
                              result[i++] = f;
                    }
                    return result;
          }

          public static int[] intArray(List<Integer> list) {
                    int n = list.size();
                    int[] result = new int[n];
                    for (int i = 0; i < n; ++i) {
                              result[i] = list.get(i);
                    }
                    return result;
          }

          public static void keep(ArrayList<?> list, int i0) {
                    // Removes from the end so earlier indices stay valid; keeps the first i0
                    // elements and does nothing when i0 is at least the size.
                    for (int i = list.size() - 1; i >= i0; --i) {
                              list.remove(i);
                    }
          }

          /**
           * Prints the array references with their element lists before and after writing to each,
           * showing how the copy relates to the original.
           */
          public static void main(String [] args) {
                  Integer [] p = { 1, 2, 3};
                  Integer [] b = copyArray(p);
                  System.err.println("p=" + p);
                  System.err.println("b=" + b);
                  p[1] = 20;
                  System.err.println("p=" + p + " " + makeArrayList(p));
                  System.err.println("b=" + b + " " + makeArrayList(b));
                  b[2] = 30;
                  System.err.println("p=" + p + " " + makeArrayList(p));
                  System.err.println("b=" + b + " " + makeArrayList(b));
          }

          public static <T>  ArrayList<T> makeArrayList(T ... items) {
                    ArrayList<T> L = new ArrayList<T>();
                    addAll(L, items);
                    return L;
          }

          /**
           * Moves array[pivot] to r, shifts every element below it to the front of [l, r), then
           * puts the pivot at the boundary s; values before s are smaller, values after s are at
           * least as large, and s is returned.
           */
          public static int partition(float[] array, int l, int r, int pivot)
          {
              float v = array[pivot];
              array[pivot] = array[r];
              array[r] = v;
              int s = l;
              for (int i = l; i < r; i++)
              {
                  if (array[i] < v)
                  {
                      float w = array[s];
                      array[s] = array[i];
                      array[i] = w;
                      s++;
                  }
              }
              float w = array[s];
              array[s] = array[r];
              array[r] = w;
              return s;
          }

          /** compute k-th min */
          public static float quickSelect(float[] array, int k)
          {
              // k is a 0-based index into the array, and the array is reordered in place. Example
              // {3, 1, 2} with k = 1: the first partition around 3 puts it at index 2, so r
              // becomes 1; the second, around 2 on {2, 1}, puts it at 1 = k and returns 2.
              int l = 0;
              int r = array.length-1;
              while (true)
              {
                  // The leftmost element is always the pivot; each round narrows [l, r] to the
                  // side that holds k.
                  int pivot = l;
                  int s = partition(array, l, r, pivot);
                  if (k == s) { return array[k]; }
                  if (k < s) r = s-1;
                  else l = s+1;
              }
          }

          public static <T>  T [] removeNulls(T [] items) {
                    int n = 0;
                    for (T v : items) {
                              if (v == null) ++n;
                    }
                    // Without nulls the same array is returned, not a copy.
                    if (n == 0) return items;
                    // Array.newInstance keeps the runtime component type, so a String[] input
                    // yields a String[]; e.g. {a, null, b} gives length 3 - 1 = 2.
                    T [] result = (T[])Array.newInstance(items.getClass().getComponentType(), items.length - n);
                    int ndx = 0;
                    for (T v : items) {
                              if (v != null) {
                                        result[ndx] = v;
                                        ++ndx;
                              }
                    }
                    return result;
          }

          /**
           * Gives the same result as removeNulls; only the counting loop differs, indexing instead
           * of iterating.
           */
          public static <T>  T [] removeNullsProbablyBugged(T [] items) {
                    int n = 0;
                    for (int i = 0, end = items.length; i < end; ++i) {
                              if (items[i] == null) ++n;
                    }
                    if (n == 0) return items;

                    T [] result = (T [])Array.newInstance(items.getClass().getComponentType(), items.length - n);
                    int ndx = 0;
                    for (T v : items) {
                              if (v != null) {
                                        result[ndx] = v;
                                        ++ndx;
                              }
                    }
                    return result;
          }

          /**
           * Duplicates collapse by equals and hashCode, and the set's iteration order is unrelated
           * to the array's order.
           */
          public static <T> HashSet<T> set(T [] items) {
                    HashSet<T> all = new HashSet<T>();
                    addAll(all, items);
                    return all;
          }
}
