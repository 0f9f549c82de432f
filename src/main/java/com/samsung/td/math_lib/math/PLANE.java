/*
 * Represents a plane by the coefficients of ax + by + cz + d = 0, where (a,b,c) is the normal. The
 * builders fill these fields in place and return this for chaining. The dot methods evaluate the
 * equation for points, directions and homogeneous vectors. The intersection methods find where a
 * line meets the plane.
 */
package com.samsung.td.math_lib.math;

public class PLANE {
    public float a,b,c,d;

    public PLANE(){
        a = 0.0f;
        b = 0.0f;
        c = 0.0f;
        d = 0.0f;
    }
    public PLANE(PLANE copy){
        a = copy.a;
        b = copy.b;
        c = copy.c;
        d = copy.d;
    }

    public PLANE(float _a,float _b,float _c,float _d){
        a = _a;
        b = _b;
        c = _c;
        d = _d;
    }

    // intersection of the plane with the line through vSta and vEnd
    public VECTOR3 planeIntersectLine(VECTOR3 vSta, VECTOR3 vEnd)
    {
        VECTOR3 vN = new VECTOR3(a, b, c);
        VECTOR3 vD = new VECTOR3(vEnd.x - vSta.x, vEnd.y - vSta.y, vEnd.z - vSta.z);
        // Zero means the line is parallel to the plane, so it has no single hit.
        float dn = VEC3_Calc.dot(vD, vN);
        if( dn == 0)
            return new VECTOR3(0f, 0f, 0f);
        // Scales the direction in place by t = (n·start + d)/(n·dir), and subtracting it gives the
        // hit. For the plane z=0, a start of (0,0,2) and an end of (0,0,-2): dir (0,0,-4), dn=-4,
        // t=-0.5, result (0,0,0).
        vD.multiple((VEC3_Calc.dot(vN, vSta) + d) / dn);
        return VEC3_Calc.sub(vSta, vD);
    }

    /**
     * The line runs both ways from vOrigin; the sign of the parameter is not checked, so the hit
     * may lie behind the origin.
     */
    public VECTOR3 planeIntersectDirLine(VECTOR3 vOrigin, VECTOR3 vDir)
    {
        VECTOR3 vN = new VECTOR3(a, b, c);
        VECTOR3 vD = new VECTOR3(vDir);
        float dn = VEC3_Calc.dot(vD, vN);
        if( dn == 0)
            return new VECTOR3(0f, 0f, 0f);
        vD.multiple((VEC3_Calc.dot(vN, vOrigin) + d) / dn);
        return VEC3_Calc.sub(vOrigin, vD);
    }

    // normal is assumed to be normalized
    public PLANE planeFromPointNormal(VECTOR3 point, VECTOR3 normal)
    {
        a = normal.x;
        b = normal.y;
        c = normal.z;

        // d is set so the given point satisfies the equation exactly.
        d = -VEC3_Calc.dot(normal, point);

        return this;
    }

    /**
     * With w=1 this gives the signed value for a point, and with w=0 it tests only the normal, as
     * for a direction.
     */
    public float planeDot(VECTOR4 vec4)
    {
        return ((a) * (vec4.x)
                + ( (b) * (vec4.y) )
                + ( (c) * (vec4.z) )
                + ( d * vec4.w ));
    }

    public float planeDotCoord(VECTOR3 vec3)
    {
        return ((a) * (vec3.x)
                + ( (b) * (vec3.y) )
                + ( (c) * (vec3.z) )
                + d);
    }

    public float planeDotNormal(VECTOR3 vec3)
    {
        return ((a) * (vec3.x)
                + ( (b) * (vec3.y) )
                + ( (c) * (vec3.z) ));
    }

    public PLANE planeNormalize()
    {
        // A zero normal gives infinite or NaN coefficients.
        float length = 1.0f / (float)(Math.sqrt(a * a + b * b + c * c));

        a *= length;
        b *= length;
        c *= length;
        d *= length;

        return this;
    }

    public PLANE planeFormPoints(VECTOR3 pA, VECTOR3 pB, VECTOR3 pC)
    {
        // The normal comes from (B-A)×(C-A), so its side follows the winding order of the three
        // points.
        VECTOR3 vN = VEC3_Calc.sub(pB,pA).cross(VEC3_Calc.sub(pC,pA)).Normalize();

        a = vN.x;
        b = vN.y;
        c = vN.z;

        d = -VEC3_Calc.dot(vN,pA);

        return this;
    }
};
