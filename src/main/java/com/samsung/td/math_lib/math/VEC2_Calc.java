/*
 * Static 2D vector helpers, each returning a new VECTOR2 and leaving its inputs unchanged.
 * complexMultiple and multipleComplexNum compute the same complex product.
 */
package com.samsung.td.math_lib.math;

public class VEC2_Calc {
    public static VECTOR2 add(VECTOR2 vec_a, VECTOR2 vec_b){
        VECTOR2 resultVec = new VECTOR2();

        resultVec.x = vec_a.x + vec_b.x;
        resultVec.y = vec_a.y + vec_b.y;

        return  resultVec;
    }

    public static VECTOR2 sub(VECTOR2 vec_a, VECTOR2 vec_b){
        VECTOR2 resultVec = new VECTOR2();

        resultVec.x = vec_a.x - vec_b.x;
        resultVec.y = vec_a.y - vec_b.y;

        return  resultVec;
    }

    public static VECTOR2 complexMultiple(VECTOR2 vec_a, VECTOR2 vec_b){
        VECTOR2 resultVec = new VECTOR2();

        // Treats each vector as a complex number: (1,2)·(3,4) = (3-8, 4+6) = (-5,10).
        resultVec.x = vec_a.x * vec_b.x - vec_a.y * vec_b.y;
        resultVec.y = vec_a.x * vec_b.y + vec_a.y * vec_b.x;

        return  resultVec;
    }

    public static VECTOR2 interpolation( VECTOR2 vec_a, VECTOR2 vec_b,  float x){
        VECTOR2 resultVec = new VECTOR2(
                MathUtils.lerp(vec_a.x, vec_b.x, x),
                MathUtils.lerp(vec_a.y, vec_b.y, x)
        );

        return  resultVec;
    }
    public static VECTOR2 computeRightAngleAxis(VECTOR2 vec2){
        VECTOR2 resultVec = new VECTOR2();
        // perpendicular vector (-y, x), normalized below
        resultVec.x = -vec2.y;
        resultVec.y = vec2.x;

        // A zero input makes the inverse length infinite, so both components become NaN.
        final float invLen =  1.0f / (float)Math.sqrt(resultVec.x * resultVec.x + resultVec.y * resultVec.y);

        resultVec.x *= invLen;
        resultVec.y *= invLen;

        return  resultVec;
    }

    public static VECTOR2 mul(VECTOR2 vec_a, VECTOR2 vec_b) {
        VECTOR2 resultVec = new VECTOR2();

        resultVec.x = vec_a.x * vec_b.x;
        resultVec.y = vec_a.y * vec_b.y;

        return  resultVec;
    }

    public static VECTOR2 mul(VECTOR2 vec_a, float fscalar) {
        VECTOR2 resultVec = new VECTOR2();

        resultVec.x = vec_a.x * fscalar;
        resultVec.y = vec_a.y * fscalar;

        return  resultVec;
    }
    public static VECTOR2 transformCoord(float[] mat33, VECTOR2 vec2) {
        VECTOR2 resultVec = new VECTOR2();

        //[x y 1]*mat33
        float invW = 1.0f / ( vec2.x * mat33[2] + vec2.y *  mat33[5] + mat33[8]);

        resultVec.x = vec2.x * mat33[0] + vec2.y *  mat33[3] + mat33[6];
        resultVec.y = vec2.x * mat33[1] + vec2.y *  mat33[4] + mat33[7];

        resultVec.x *= invW;
        resultVec.y *= invW;

        return  resultVec;
    }

    public static float dot(VECTOR2 vec_a, VECTOR2 vec_b) {
        // Equals |a||b|cos θ; zero means the vectors are perpendicular.
        return vec_a.x * vec_b.x + vec_a.y * vec_b.y;
    }

    public static VECTOR2 multipleComplexNum(VECTOR2 vec_a, VECTOR2 vec_b) {
        VECTOR2 vec2 = new VECTOR2();
        //(a+b i)*(c+d i) = (ac-bd)+(ad+cb)i.
        vec2.x = vec_a.x * vec_b.x - vec_a.y * vec_b.y;
        vec2.y = vec_a.x * vec_b.y + vec_a.y * vec_b.x;

        return vec2;
    }
}
