package com.bravotec.paplib.engine;

/**
 * Thrown by Task.reportProgress once the task is canceled, so the work in progress stops.
 */
public class TaskCanceledException extends RuntimeException {

    public TaskCanceledException() {
        super("canceled");
    }
}
