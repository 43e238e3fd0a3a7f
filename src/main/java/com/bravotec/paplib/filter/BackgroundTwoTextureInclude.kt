/*
 * Emits the same direction-to-color GLSL as the single-texture variant, except that every texture
 * read, and the box ratio, switches to u_Tex2 and u_Tex2Dim whenever u_Tex2Transform[2][2] is
 * non-zero; otherwise it uses u_Tex0. It adds mode 3, fixedBkg, which reads u_Model3DTransform,
 * u_InverseViewTransform and u_ViewTransform and samples through proj0 or proj2. Those names,
 * together with getVecAngle and M_PI, must be declared earlier in the shader.
 */
package com.bravotec.paplib.filter

import com.bravotec.util.GLUtilities
import com.bravotec.util.TypedFunction1

/*
    A version of BackgroundSingleTextureInclude that allows for an optional (non-zero transform M33)
    u_Tex2 to be used instead of u_Tex0, and adds a fixed background mode (3).
 */
object BackgroundTwoTextureInclude : TypedFunction1<GLUtilities.IncludeArgs, String> {
    /**
     * The arguments are ignored, so the returned text is constant.
     */
    override fun eval(args: GLUtilities.IncludeArgs): String {
        // fixedBkg rotates dir by the upper 3x3 of u_Model3DTransform, maps (-x/z, -y/z, 1)
        // through u_InverseViewTransform to get the new x and y, and keeps only the sign of z. It
        // then makes the same face choice as boxMap but without the 0.5 scale or centering, and
        // shifts the result by the third column of u_ViewTransform. For example, dir = (0.2, 0.1,
        // 1) with ratio 1 takes the z branch and gives X = -0.2, Y = 0.1 before the shift. Modes
        // other than 1, 2 and 3 fall back to sphereMap.
        return """uniform int u_BackgroundMode;
    vec4 sphereMap(vec3 dir) {
    vec3 n = normalize(dir);
    float alpha = getVecAngle(n.xz);
    float beta = asin(n.y);
    float nX = 2.0;
    float nY = 1.0;
    vec2 v = vec2(-alpha/M_PI*0.5*nX, 0.5+nY*beta/M_PI);
    return u_Tex2Transform[2][2]!=0.0 ? texture2D(u_Tex2, v) : texture2D(u_Tex0, v);
}

vec4 planeMap(vec3 dir) {
    vec2 pos = vec2(-dir.x/dir.z * u_Tex0Dim.y/u_Tex0Dim.x, -dir.y/dir.z)*0.5 + vec2(0.5, 0.5);
    float m = max(abs(pos.x), abs(pos.y));
    float darken = 4.0/max(4.0, m);
    return (u_Tex2Transform[2][2]!=0.0 ? texture2D(u_Tex2, pos) : texture2D(u_Tex0, pos)) * vec4(darken, darken, darken, 1.0);
}

vec4 boxMap(vec3 dir) {
    float ratio = u_Tex2Transform[2][2]!=0.0 ? (u_Tex2Dim.y/u_Tex2Dim.x) : (u_Tex0Dim.y/u_Tex0Dim.x);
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
    return u_Tex2Transform[2][2]!=0.0 ? texture2D(u_Tex2, vec2(X, Y)) : texture2D(u_Tex0, vec2(X, Y));
}

vec4 fixedBkg(vec3 dir) {
       dir = mat3(u_Model3DTransform) * dir;
       dir.xy = (u_InverseViewTransform * vec3(-dir.xy/dir.z, 1.0)).xy;
       dir.z = sign(dir.z);

       float ratio = u_Tex2Transform[2][2]!=0.0 ? (u_Tex2Dim.y/u_Tex2Dim.x) : (u_Tex0Dim.y/u_Tex0Dim.x);
       float X = 0.0;
       float Y = 0.0;
       if (abs(dir.y)>abs(dir.z)*ratio && abs(dir.y)>abs(dir.x)*ratio) {
           X += -dir.x/dir.y;
           Y += -dir.z/(dir.y);
       }
       else if (abs(dir.x)<abs(dir.z)) {
           X += dir.x/abs(dir.z)*ratio * -sign(dir.z);
           Y += dir.y/abs(dir.z);
       }
       else {
           X += dir.z/abs(dir.x)*ratio * -sign(dir.x);
           Y += dir.y/abs(dir.x);
       }
       dir = vec3(X, Y, 1.0)+ vec3(u_ViewTransform[2].xy, 0.0);

       return u_Tex2Transform[2][2]!=0.0 ? texture2D(u_Tex2, proj2(dir.xy)) : texture2D(u_Tex0, proj0(dir.xy)) ;
}

vec4 background(vec3 dir) {
    if (u_BackgroundMode==1) return planeMap(dir);
    else if (u_BackgroundMode==2) return boxMap(dir);
    else if (u_BackgroundMode==3) return fixedBkg(dir);
    else return sphereMap(dir);
}"""
    }
}
