package com.bravotec.util.math

data class Vec3(val x: Float, val y: Float, val z: Float)
