/*
 * Holds a target value with the start and end times of its change.
 */
package com.bravotec.gui

data class Transition(val startTime: Long, val endTime: Long, val targetValue: Float)
