/*
 * Builds the shapes effect group. Twenty shape effects, each built on the same model, are handed
 * to EffectGroup together with a localized title, a triangle icon and a tip string read from the
 * fragment's resources. All the work happens in the superclass constructor call, so every new
 * group instance creates its own effect objects.
 */
package com.bravotec.paplib.effect.groups

import com.bravotec.paplib.R
import com.bravotec.paplib.effect.EffectGroup
import com.bravotec.paplib.effect.color.Shape
import com.bravotec.paplib.effect.color.ShapeNoAngle
import com.bravotec.paplib.effect.color.SpikeShape
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain

/**
 * Entries use three effect types. ShapeNoAngle is used for the two plain circles. SpikeShape is
 * used for six entries: STAR passes 5 as its integer argument and the other five pass 6. Shape is
 * used for the rest. Each entry pairs an upper-case identifier string with a readable name. Eight
 * entries set enhancement = true, and the others omit that argument.
 */
class ShapesGroupNonGL(model: Model,
                       fragment: FragmentMain):
        EffectGroup(fragment.getString(R.string.group_shapes),
                R.drawable.ic_triangle,
                fragment.resources.getString(R.string.tip_shapes_group), arrayOf(
                Shape(model, "TRIANGLE", "Equilateral triangle 1"),
                Shape(model, "TRIANGLE_BORDER", "Equilateral triangle 2"),
                Shape(model, "BORDERED_TRIANGLE", "Equilateral triangle 3"),
                Shape(model, "QUAD_TRIANGLES", "Equilateral triangle 4", enhancement = true),
                Shape(model, "THIN_RECT_BORDER", "Border 1"),
                ShapeNoAngle(model, "CIRCLE", "Circle"),
                Shape(model, "TRIPLE_CIRCLE", "3 circles", enhancement = true),
                ShapeNoAngle(model, "BORDERED_CIRCLE", "Bordered circle"),
                Shape(model, "THIN_RECT_BOSQUARERDER", "Square"),
                SpikeShape(model, "STAR", 5, "Star"),
                SpikeShape(model, "POLYGON", 6, "Polygon"),
                SpikeShape(model, "SMOOTH_STAR", 6, "Smooth star", enhancement = true),
                SpikeShape(model, "LOTUS", 6, "Lotus", enhancement = true),
                SpikeShape(model, "FLOWER", 6, "Flower"),
                SpikeShape(model, "GEAR", 6, "Gear", enhancement = true),
                Shape(model, "DISCRETE_GRADIENT", "Gradient stripes"),
                Shape(model, "DISCRETE_GRADIENT2", "Gradient stripes 2", enhancement = true),
                Shape(model, "DISCRETE_GRADIENT3", "Gradient checkerboard"),
                Shape(model, "BOTTOM_LEFT_TRIANGLE", "Triangle 1", enhancement = true),
                Shape(model, "UPPER_LEFT_TRIANGLE", "Triangle 2", enhancement = true)))
