/*
 * A mutable 3D float vector whose arithmetic and transform methods update x, y and z in place and
 * return this for chaining. Cross-style results are staged in temporaries so each new component is
 * computed from the old values. It uses the same matrix convention as VEC3_Calc, a row vector
 * times mat.values[row][column]. Its reflection methods call VEC3_Calc.mul to build the scaled
 * normal, and it adds NaN checks, 1-based component access and export to an array or a direct
 * FloatBuffer.
 */
package com.samsung.td.math_lib.math;

public class VECTOR3 {

	public float x;
	public float y;
	public float z;

	public VECTOR3(){
		x = 0;
		y = 0;
		z = 0;
	}
	
	public VECTOR3(VECTOR3 getVec){
		x = getVec.x;
		y = getVec.y;
		z = getVec.z;
	}

	public VECTOR3(float _x,float _y){
		x = _x;
		y = _y;
		z = 0;
	}

	public VECTOR3(float _x,float _y,float _z){
		x = _x;
		y = _y;
		z = _z;
	}

	/**
	 * This places the vector in the XY plane with z at 0, and normalizes it afterwards if asked.
	 */
	public VECTOR3(float _x,float _y,boolean bNormalize){
		x = _x;
		y = _y;
		z = 0;
		
		if(bNormalize){
			Normalize();
		}
	}
	
	public VECTOR3(float _x,float _y,float _z,boolean bNormalize){
		x = _x;
		y = _y;
		z = _z;
		
		if(bNormalize){
			Normalize();
		}
	}
	
	public VECTOR3 setX(float x) {
		this.x = x;
		return this;
	}

	public VECTOR3 setY(float y) {
		this.y = y;
		return this;
	}

	public VECTOR3 setZ(float z) {
		this.z = z;
		return this;
	}
	
	public float getX(){
		return x;
	}
	
	public float getY(){
		return y;
	}
	
	public float getZ(){
		return z;
	}

	public VECTOR3 setValue(float _x,float _y,float _z){
		x = _x;
		y = _y;
		z = _z;
		return this;
	}

	public VECTOR3 setValue(float _x,float _y){
		x = _x;
		y = _y;
		z = 0;
		return this;
	}

	public VECTOR3 setValue(VECTOR3 vec3){
		x = vec3.x;
		y = vec3.y;
		z = vec3.z;
		return this;
	}

	public VECTOR3 Normalize(){
		// A zero vector makes invVecLength infinite and every component NaN, which fixNan can
		// reset to 0.
		final float invVecLength = 1.0f / (float)Math.sqrt(x * x + y * y + z * z);
		x = x * invVecLength;
		y = y * invVecLength;
		z = z * invVecLength;
		return this;
	}
	
	public boolean checkNaN(){
		final float vec = 
				x +
				y +
				z;
		
		// NaN is the only value not equal to itself
		if(x != x || y != y || z != z){
			return true;
		}
		
		return false;
	}
	
	public boolean fixNan() {
		boolean bisNaned = false;
		
		// Each NaN component is replaced with 0 on its own, and the method reports whether any was
		// replaced, so (NaN,2,NaN) becomes (0,2,0) and returns true.
		if(x != x){x = 0; bisNaned = true;}
		if(y != y){y = 0; bisNaned = true;}
		if(z != z){z = 0; bisNaned = true;}
		
		return bisNaned;
	}

	public float Length(){
		return (float)Math.sqrt(x*x + y*y + z*z);
	}

	public float LengthSQ(){
		return (x*x + y*y + z*z);
	}

	public VECTOR3 inverse(){
		x *= -1;
		y *= -1;
		z *= -1;

		return this;
	}

	public VECTOR3 multiple(float scalar){
		x *= scalar;
		y *= scalar;
		z *= scalar;

		return this;
	}

	public VECTOR3 multiple(VECTOR3 mulVec){
		x *= mulVec.x;
		y *= mulVec.y;
		z *= mulVec.z;
		return this;
	}
	
	public VECTOR3 multiple(float x,float y,float z){
		this.x *= x;
		this.y *= y;
		this.z *= z;
		return this;
	}

	public VECTOR3 addition(VECTOR3 sumVec3){
		x += sumVec3.x;
		y += sumVec3.y;
		z += sumVec3.z;

		return this;
	}

	public VECTOR3 addition(float x,float y,float z){
		this.x += x;
		this.y += y;
		this.z += z;
		
		return this;
	}

	public VECTOR3 subtraction(VECTOR3 sumVec3){
		x -= sumVec3.x;
		y -= sumVec3.y;
		z -= sumVec3.z;

		return this;
	}

	public VECTOR3 subtraction(float x,float y,float z){
		this.x -= x;
		this.y -= y;
		this.z -= z;
		
		return this;
	}

	public VECTOR3 cross(VECTOR3 vec3){

		final VECTOR3 bufVec = new VECTOR3();
		
		// The results go to bufVec first because x, y and z are still needed for the later rows;
		// writing them directly would corrupt y and z.
		bufVec.x = y * vec3.z - z * vec3.y;
		bufVec.y = z * vec3.x - x * vec3.z;
		bufVec.z = x * vec3.y - y * vec3.x;

		x = bufVec.x;
		y = bufVec.y;
		z = bufVec.z;

		return this;
	}

	public VECTOR3 transformCoord(MATRIX mat) {
		
		final float bufX = 
				mat.values[0][0] * x + 
				mat.values[1][0] * y + 
				mat.values[2][0] * z + 
				mat.values[3][0];
					
		final float bufY = 
				mat.values[0][1] * x + 
				mat.values[1][1] * y + 
				mat.values[2][1] * z + 
				mat.values[3][1];
		
		final float bufZ = 
				mat.values[0][2] * x + 
				mat.values[1][2] * y + 
				mat.values[2][2] * z + 
				mat.values[3][2];
		
		// w comes from column 3 with an implied fourth component of 1, and every output is divided
		// by it, so a w of 0 gives infinities. Unlike VEC3_Calc.transformCoord, this overwrites
		// the vector itself.
		final float w = 
				mat.values[0][3] * x + 
				mat.values[1][3] * y + 
				mat.values[2][3] * z + 
				mat.values[3][3];
		
		final float invW = 1.0f / w;
		x = bufX * invW;
		y = bufY * invW;
		z = bufZ * invW;

		return this;
	}

	public VECTOR3 transformNormal(MATRIX mat) {

		final VECTOR3 bufVec = new VECTOR3();
		
		// Only the upper 3x3 block is used, so the translation in row 3 does not move a direction.
		bufVec.x = (mat.values[0][0] * x + mat.values[1][0] * y + mat.values[2][0] * z);
		bufVec.y = (mat.values[0][1] * x + mat.values[1][1] * y + mat.values[2][1] * z);
		bufVec.z = (mat.values[0][2] * x + mat.values[1][2] * y + mat.values[2][2] * z);

		x = bufVec.x; y = bufVec.y; z = bufVec.z;

		return this;
	}
	
	public VECTOR3 copy(VECTOR3 vec3){
		x = vec3.x;
		y = vec3.y;
		z = vec3.z;
		return this;
	}
	
	private java.nio.FloatBuffer getPointer(float[] arr){
        java.nio.ByteBuffer byteBuf = java.nio.ByteBuffer.allocateDirect(arr.length * 4);      
        byteBuf.order(java.nio.ByteOrder.nativeOrder());
        
        java.nio.FloatBuffer buffer = byteBuf.asFloatBuffer();
        buffer.put(arr);
        ((java.nio.Buffer) buffer).position(0);

        return buffer;
    }
	
	public float[] getArray(){
		final float mat[] = {x,y,z};
		return mat;
	}
	
	public java.nio.FloatBuffer GetBuffer(){
		final float mat[] = {x,y,z};
		return getPointer(mat);
	}

	public void setComponent(int index,float fVal){
		switch(index){
		case 1 : x = fVal; break;
		case 2 : y = fVal; break;
		case 3 : z = fVal; break;
		}
	}
	
	public float dot(VECTOR3 vec){
		return x*vec.x + y*vec.y + z*vec.z;
	}

	public float getComponent(int index){
		float retfVal = 0;
		
		switch(index){
		case 1 : retfVal = x; break;
		case 2 : retfVal = y; break;
		case 3 : retfVal = z; break;

		}
		
		return retfVal;
	}

	public VECTOR3 reflection(VECTOR3 normal) {
		// mul returns a new vector and subtraction(this) changes only that one; setValue then
		// copies 2(n·v)n − v into this. dot is read before anything is overwritten. For v=(1,1,0)
		// and n=(0,1,0) the result is (−1,1,0), and it is a true mirror only for a unit normal.
		return setValue(VEC3_Calc.mul(normal, dot(normal) * 2.0f).subtraction(this));
	}

	public VECTOR3 reflection_Inversed(VECTOR3 normal) {
		// This adds −2(n·v)n to this, giving v − 2(n·v)n, so the same example yields (1,−1,0).
		return addition(VEC3_Calc.mul(normal, dot(normal) * -2.0f));
	}
	
	public boolean comparing(VECTOR3 vec3){
		// This uses exact float equality, so values that differ only by rounding compare false,
		// and a NaN component never matches.
		if(x == vec3.x && y == vec3.y && z == vec3.z){
			return true;
		}
		else return false;
	}

	public VECTOR3 interpolation(VECTOR3 vec,float val){
		this.x =  MathUtils.lerp(val, x, vec.x);
		this.y =  MathUtils.lerp(val, y, vec.y);
		this.z =  MathUtils.lerp(val, z, vec.z);
			
		return this;
	}
	
	public VECTOR3 rotationZFromAngle(float angle){

		float rotationX = (float) Math.cos(angle);
		float rotationY = (float) Math.sin(angle);
		
		// This rotates around the Z axis by angle in radians, counterclockwise as seen from +Z,
		// and leaves z untouched.
		final float _x = x * rotationX - y * rotationY;
		final float _y = x * rotationY + y * rotationX;
		
		x = _x;
		y = _y;
			
		return this;
	}
	
	public String getStr(){
		return "x : " + x + " y : " + y + " z : " + z;
	}
	
	
}
