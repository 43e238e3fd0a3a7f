/*
 * Adapts ImageTransformGL.lambda4 to TypedFunction1; an argument that is not
 * GLUtilities.IncludeArgs fails the cast.
 */
package com.bravotec.paplib.filter

import com.bravotec.util.GLUtilities
import com.bravotec.util.TypedFunction1

class ImageTransformGLLambda4 : TypedFunction1<Any?, Any?> {
    override fun eval (args : Any?): Any? {
        return ImageTransformGL.lambda4(args as GLUtilities.IncludeArgs)
    }
}
