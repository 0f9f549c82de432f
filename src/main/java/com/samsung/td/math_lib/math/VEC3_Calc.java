/*
 * Stateless three-component vector math on VECTOR3 values: componentwise arithmetic, cross and dot
 * products, lengths, normalization, matrix transforms, reflection and a planar angle. Every
 * vector-returning method builds a new VECTOR3 and leaves its arguments unchanged. The reflection
 * methods first build the scaled normal with mul, then apply VECTOR3's in-place subtraction or
 * addition to that fresh vector. Matrices are read through mat.values as [row][column], with the
 * vector as a row vector on the left.
 */
package com.samsung.td.math_lib.math;

public class VEC3_Calc {
	
	public static VECTOR3 add(VECTOR3 vec_a,VECTOR3 vec_b){
		final VECTOR3 resultVec = new VECTOR3();
		
		resultVec.x = vec_a.x + vec_b.x;
		resultVec.y = vec_a.y + vec_b.y;
		resultVec.z = vec_a.z + vec_b.z;
		
		return resultVec;
	}
	
	public static VECTOR3 sub(VECTOR3 vec_a,VECTOR3 vec_b){
		final VECTOR3 resultVec = new VECTOR3();
		
		resultVec.x = vec_a.x - vec_b.x;
		resultVec.y = vec_a.y - vec_b.y;
		resultVec.z = vec_a.z - vec_b.z;
		
		return resultVec;
	}
	
	/**
	 * This is a componentwise product, not a dot or cross product: (1,2,3) and (4,5,6) give
	 * (4,10,18).
	 */
	public static VECTOR3 mul(VECTOR3 vec_a,VECTOR3 vec_b){
		final VECTOR3 resultVec = new VECTOR3();
		
		resultVec.x = vec_a.x * vec_b.x;
		resultVec.y = vec_a.y * vec_b.y;
		resultVec.z = vec_a.z * vec_b.z;
		
		return resultVec;
	}
	
	public static VECTOR3 interpolation(VECTOR3 vec_a,VECTOR3 vec_b,float x){
		final float bufX = MathUtils.lerp(vec_a.x, vec_b.x, x);
		final float bufY = MathUtils.lerp(vec_a.y, vec_b.y, x);
		final float bufZ = MathUtils.lerp(vec_a.z, vec_b.z, x);
		final VECTOR3 resultVec = new VECTOR3(bufX, bufY, bufZ);
		
		return resultVec;
	}
	
	public static VECTOR3 mul(VECTOR3 vec_a,float fscalar){
		final VECTOR3 resultVec = new VECTOR3();
		
		resultVec.x = vec_a.x * fscalar;
		resultVec.y = vec_a.y * fscalar;
		resultVec.z = vec_a.z * fscalar;
		
		return resultVec;
	}
	
	public static VECTOR3 cross(VECTOR3 vec_a,VECTOR3 vec_b){
		final VECTOR3 resultVec = new VECTOR3();

		// This is the right-handed cross product, so (1,0,0) crossed with (0,1,0) gives (0,0,1).
		resultVec.x = vec_a.y * vec_b.z - vec_a.z * vec_b.y;
		resultVec.y = vec_a.z * vec_b.x - vec_a.x * vec_b.z;
		resultVec.z = vec_a.x * vec_b.y - vec_a.y * vec_b.x;

		return resultVec;
	}
	
	public static VECTOR3 transformCoord(MATRIX mat, VECTOR3 vec3) {

		final VECTOR3 resultVec = new VECTOR3();
		
		// Column 3 gives the homogeneous w of (x, y, z, 1), and dividing by it is the perspective
		// divide. If column 3 is (0,0,0,1), w is 1 and only rotation plus the row-3 translation
		// remain. A w of zero makes invW infinite.
		final float invW = 1.0f / 
					(mat.values[0][3] * vec3.x + mat.values[1][3] * vec3.y + mat.values[2][3] * vec3.z + mat.values[3][3]);
		
		resultVec.x =	(mat.values[0][0] * vec3.x + mat.values[1][0] * vec3.y + mat.values[2][0] * vec3.z + mat.values[3][0]) * invW;
		resultVec.y = 	(mat.values[0][1] * vec3.x + mat.values[1][1] * vec3.y + mat.values[2][1] * vec3.z + mat.values[3][1]) * invW;
		resultVec.z = 	(mat.values[0][2] * vec3.x + mat.values[1][2] * vec3.y + mat.values[2][2] * vec3.z + mat.values[3][2]) * invW;

		return resultVec;
	}
	
	public static VECTOR3 transformNormal(MATRIX mat, VECTOR3 vec3) {
		final VECTOR3 resultVec = new VECTOR3();
		
		// Only the upper 3x3 block is used, so the translation in row 3 and the w column have no
		// effect on directions.
		resultVec.x = (mat.values[0][0] * vec3.x + mat.values[1][0] * vec3.y + mat.values[2][0] * vec3.z);
		resultVec.y = (mat.values[0][1] * vec3.x + mat.values[1][1] * vec3.y + mat.values[2][1] * vec3.z);
		resultVec.z = (mat.values[0][2] * vec3.x + mat.values[1][2] * vec3.y + mat.values[2][2] * vec3.z);
		
		return resultVec;
	}

	public static VECTOR3 reflection(VECTOR3 vecInput, VECTOR3 normal) {
		// This computes 2(n·v)n − v, which mirrors v about the normal's line only when the normal
		// has unit length. For v=(1,1,0) and n=(0,1,0), the dot is 1, the scaled normal is (0,2,0)
		// and the result is (−1,1,0).
		return mul(normal, dot(normal, vecInput) * 2.0f).subtraction(vecInput);
	}

	public static VECTOR3 reflection_Inversed(VECTOR3 vecInput, VECTOR3 normal) {
		// This computes v − 2(n·v)n, the negation of reflection, so the same example gives
		// (1,−1,0).
		return mul(normal, dot(normal, vecInput) * -2.0f).addition(vecInput);
	}

	public static float length(VECTOR3 vec3){
		return (float)Math.sqrt(vec3.x * vec3.x + vec3.y * vec3.y + vec3.z * vec3.z);
	}
	
	public static float length_squared(VECTOR3 vec3){
		return (vec3.x * vec3.x + vec3.y * vec3.y + vec3.z * vec3.z);
	}
	
	public static float length(VECTOR3 pointA,VECTOR3 pointB){
		float x = pointB.x - pointA.x;
		float y = pointB.y - pointA.y;
		float z = pointB.z - pointA.z;
		
		return (float)Math.sqrt((x*x) + (y*y) + (z*z));
	}
	
	public static float length_squared(VECTOR3 pointA,VECTOR3 pointB){
		float x = pointB.x - pointA.x;
		float y = pointB.y - pointA.y;
		float z = pointB.z - pointA.z;

		return (x*x) + (y*y) + (z*z);
	}

	public static float dot(VECTOR3 vec_a,VECTOR3 vec_b){
		return vec_a.x * vec_b.x + vec_a.y * vec_b.y + vec_a.z * vec_b.z;
	}

	public float computeXYAngleFromNormalizedVertices(VECTOR3 vecA, VECTOR3 vecB)
	{
		// acos on its own yields 0 to π and is only an angle when both inputs have unit length.
		// For A=(0,1,0) and B=(1,0,0), it gives π/2 and cross(B,A).z is 1, so the value stays;
		// swapping A and B makes z equal −1 and the result 3π/2.
		float fretAngle = (float)Math.acos(dot(vecA, vecB));
		// map to the full circle when the turn from B to A is clockwise
		if (cross(vecB, vecA).z < 0)
		{
			fretAngle = 6.2831855f - fretAngle ;
		}

		return fretAngle;
	}

	public float computeXYAngleFromVertices(VECTOR3 vecA, VECTOR3 vecB){
		return computeXYAngleFromNormalizedVertices(normalize(vecA), normalize(vecB));
	}
	
	public static VECTOR3 normalize(VECTOR3 vec){
		// A zero-length vector makes invVecLength infinite, which turns every component into NaN.
		final float invVecLength = 1.0f / (float)Math.sqrt(vec.x * vec.x + vec.y * vec.y + vec.z * vec.z);
		final float vecX = vec.x * invVecLength;
		final float vecY = vec.y * invVecLength;
		final float vecZ = vec.z * invVecLength;
		
		VECTOR3 retVec = new VECTOR3(vecX, vecY, vecZ);
		
		return retVec;
	}

}
