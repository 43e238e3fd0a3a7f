package com.bravotec.paplib.engine;

/**
 * The rendering engine an App creates (App.newEngine); apps return their own subclass.
 */
public class Engine {
}
