package com.bravotec.paplib.filter;

/**
 * Marks the filters that bring an image into the graph (loaders), whose results the cache keeps
 * with a higher priority.
 */
public interface ImageFilter {
}
