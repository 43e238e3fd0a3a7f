/*
 * Emits GLSL source that turns a view direction into a background color sampled from u_Tex0,
 * picking one of three projections by the u_BackgroundMode uniform that the text itself declares.
 * The text uses getVecAngle, M_PI, u_Tex0 and u_Tex0Dim without declaring them, so GLSL requires
 * them to appear earlier in the shader.
 */
package com.bravotec.paplib.filter

import com.bravotec.util.GLUtilities
import com.bravotec.util.TypedFunction1

/*
    Provides a background() function based on u_Tex0 and u_Tex0Dim

        vec4 background(vec3 dir)
 */
object BackgroundSingleTextureInclude : TypedFunction1<GLUtilities.IncludeArgs, String> {
    /**
     * The arguments are never read; every call returns the same text.
     */
    override fun eval(args: GLUtilities.IncludeArgs): String {
        // Mode 1 projects onto a plane by dividing by dir.z and dims points more than 4 units from
        // the origin, so m = 8 gives darken = 0.5. Mode 2 picks a box face by the dominant axis,
        // with the y test scaled by the height-to-width ratio. Any other mode, including 0, uses
        // the equirectangular sphereMap, where a straight-up direction gives beta = pi/2 and v.y =
        // 1.0.
        return """uniform int u_BackgroundMode;
    vec4 sphereMap(vec3 dir) {
    vec3 n = normalize(dir);
    float alpha = getVecAngle(n.xz);
    float beta = asin(n.y);
    float ratio = (u_Tex0Dim.x/u_Tex0Dim.y);
    float nX = 2.0;
    float nY = 1.0;
    return texture2D(u_Tex0, vec2(-alpha/M_PI*0.5*nX, 0.5+nY*beta/M_PI));
}

vec4 planeMap(vec3 dir) {
    vec2 pos = vec2(-dir.x/dir.z * u_Tex0Dim.y/u_Tex0Dim.x, -dir.y/dir.z)*0.5 + vec2(0.5, 0.5);
    float m = max(abs(pos.x), abs(pos.y));
    float darken = 4.0/max(4.0, m);
    return texture2D(u_Tex0, pos)*vec4(darken, darken, darken, 1.0);
}

vec4 boxMap(vec3 dir) {
    float ratio = (u_Tex0Dim.y/u_Tex0Dim.x);
    float X = 0.5;
    float Y = 0.5;
    if (abs(dir.y)>abs(dir.z)*ratio && abs(dir.y)>abs(dir.x)*ratio) {
        X += -dir.x/dir.y*0.5;
        Y += -dir.z/dir.y*0.5;
    }
    else if (abs(dir.x)<abs(dir.z)) {
        X += dir.x/abs(dir.z)*ratio*0.5 * -sign(dir.z);
        Y += dir.y/abs(dir.z)*0.5;
    }
    else {
        X += dir.z/abs(dir.x)*ratio*0.5 * -sign(dir.x);
        Y += dir.y/abs(dir.x)*0.5;
    }
    return texture2D(u_Tex0, vec2(X, Y));
}

vec4 background(vec3 dir) {
    if (u_BackgroundMode==1) return planeMap(dir);
    else if (u_BackgroundMode==2) return boxMap(dir);
    else return sphereMap(dir);
}"""
    }
}
