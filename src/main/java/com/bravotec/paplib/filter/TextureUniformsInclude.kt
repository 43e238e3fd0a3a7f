package com.bravotec.paplib.filter

import com.bravotec.util.GLUtilities
import com.bravotec.util.TypedFunction1

/*
    Provides a set of uniforms and supporting methods for contributing textures.

        uniform sampler2D u_Tex$1
        uniform mat3 u_Tex${1}Transform
        uniform vec2 u_Tex${1}Dim

        vec2 proj$1(vec2 coord)
 */
object TextureUniformsInclude : TypedFunction1<GLUtilities.IncludeArgs, String>  {
    override fun eval(args: GLUtilities.IncludeArgs): String {
        // With argument "3" this declares u_Tex3, u_Tex3Transform and u_Tex3Dim, plus proj3(),
        // which applies the matrix to (x, y, 1) and keeps x and y. Including the same argument
        // twice redefines these names and breaks compilation.
        return """uniform sampler2D u_Tex${args.strings[0]};
uniform mat3 u_Tex${args.strings[0]}Transform;
uniform vec2 u_Tex${args.strings[0]}Dim;
vec2 proj${args.strings[0]}(vec2 coord) {
    return vec2(u_Tex${args.strings[0]}Transform * vec3(coord, 1.0));
}
"""
    }
}
