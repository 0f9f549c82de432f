/*
 * A mutable four-component float vector whose setters and arithmetic change the fields in place
 * and return this for chaining; getValue is the copying alternative. It converts from VECTOR3 by
 * adding a w. It transforms as a row vector through mat.values[row][column] with no divide, and
 * exports to an array or a direct FloatBuffer.
 */
package com.samsung.td.math_lib.math;

public class VECTOR4 {
	public float x;
	public float y;
	public float z;
	public float w;
	
	public VECTOR4 setX(float x) {
		this.x = x;
		return this;
	}
	public VECTOR4 setY(float y) {
		this.y = y;
		return this;
	}
	public VECTOR4 setZ(float z) {
		this.z = z;
		return this;
	}
	/**
	 * This sets only w.
	 */
	public VECTOR4 set(float w) {
		this.w = w;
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
	public float getW(){
		return w;
	}
	
	public VECTOR4(){
		x = 0; y = 0; z = 0; w = 0;
	}
	
	public VECTOR4(float _x,float _y,float _z,float _w){
		x = _x; y = _y; z = _z; w = _w;
	}
	public VECTOR4(VECTOR4 getVec){
		x = getVec.x;
		y = getVec.y;
		z = getVec.z;
		w = getVec.w;
	}
	
	public VECTOR4(VECTOR3 vec3,float _w){
		x = vec3.x; y = vec3.y; z = vec3.z; w = _w;
	}
	
	public VECTOR4 setValue(float _x,float _y,float _z,float _w){
		x = _x; y = _y; z = _z; w = _w;
		return this;
	}
	
	public VECTOR4 setValue(VECTOR3 vec3,float _w){
		x = vec3.getX(); y = vec3.getY(); z = vec3.getZ(); w = _w;
		return this;
	}
	/**
	 * w keeps its old value; setValue(vec3, w) sets it as well.
	 */
	public VECTOR4 setValue(VECTOR3 vec3){
		x = vec3.getX(); y = vec3.getY(); z = vec3.getZ();
		return this;
	}
	
	public VECTOR4 setValue(VECTOR4 vec4){
		x = vec4.x; y = vec4.y; z = vec4.z; w = vec4.w;
		return this;
	}
	
	public VECTOR4 inverse(){
		x *= -1; y *= -1; z *= -1; w *= -1;
		return this;
	}

	public VECTOR4 multiple(float scalar){
		x *= scalar; y *= scalar; z *= scalar; w *= scalar;
		return this;
	}
	
	public VECTOR4 multiple(VECTOR4 mulVec){
		x *= mulVec.x;
		y *= mulVec.y;
		z *= mulVec.z;
		w *= mulVec.w;
		return this;
	}
	
	public VECTOR4 addition(VECTOR4 sumVec4){
		x += sumVec4.x;
		y += sumVec4.y;
		z += sumVec4.z;
		w += sumVec4.w;
		return this;
	}
	
	public VECTOR4 addition(float x,float y,float z,float w){
		this.x += x;
		this.y += y;
		this.z += z;
		this.w += w;
		
		return this;
	}
	
	public VECTOR4 subtraction(VECTOR4 subVec){
		x -= subVec.x;
		y -= subVec.y;
		z -= subVec.z;
		w -= subVec.w;
		return this;
	}
	
	public VECTOR4 subtraction(float x,float y,float z,float w){
		this.x -= x;
		this.y -= y;
		this.z -= z;
		this.w -= w;
		
		return this;
	}
	
	/**
	 * This returns a new VECTOR4 with the same values, so later changes to either one do not
	 * affect the other.
	 */
	public VECTOR4 getValue(){
		return new VECTOR4(x, y, z, w);
	}

	public VECTOR4 vec3Cross(VECTOR4 vec3){

		final VECTOR4 bufVec = new VECTOR4();
		
		// This is the cross product of the x, y and z parts, staged in bufVec so the old
		// components feed each row. w is then set to 1 whatever either input held.
		bufVec.x = y * vec3.z - z * vec3.y;
		bufVec.y = z * vec3.x - x * vec3.z;
		bufVec.z = x * vec3.y - y * vec3.x;

		x = bufVec.x; y = bufVec.y; z = bufVec.z; w = 1;
		
		return this;
	}
	
	public VECTOR4 transform(MATRIX mat){
		
		// This is the full 4x4 product with w as the fourth component and no division by the new
		// w. For example, (1,2,3,1) through a matrix with row 3 equal to (10,0,0,1) and identity
		// elsewhere becomes (11,2,3,1).
		final float bufVec[] = {
				mat.values[0][0] * x + mat.values[1][0] * y + mat.values[2][0] * z + mat.values[3][0] * w,
				mat.values[0][1] * x + mat.values[1][1] * y + mat.values[2][1] * z + mat.values[3][1] * w,
				mat.values[0][2] * x + mat.values[1][2] * y + mat.values[2][2] * z + mat.values[3][2] * w,
				mat.values[0][3] * x + mat.values[1][3] * y + mat.values[2][3] * z + mat.values[3][3] * w
				};
		
		x = bufVec[0]; y = bufVec[1]; z = bufVec[2]; w = bufVec[3];
		
		return this;
	}
	
	public void setComponent(int index,float fVal){
		// Indices run from 1 to 4; others are ignored here and read back as 0 from getComponent.
		switch(index){
		case 1 : x = fVal; break;
		case 2 : y = fVal; break;
		case 3 : z = fVal; break;
		case 4 : w = fVal; break;
		}
	}
	
	public float getComponent(int index){
		float retfVal = 0;
		
		switch(index){
		case 1 : retfVal = x; break;
		case 2 : retfVal = y; break;
		case 3 : retfVal = z; break;
		case 4 : retfVal = w; break;
		}
		
		return retfVal;
	}
	
	public VECTOR4 copy(VECTOR4 vec3){
		x = vec3.x;
		y = vec3.y;
		z = vec3.z;
		w = vec3.w;
		return this;
	}
	
	public float[] getArray(){
		final float mat[] = {x,y,z,w};
		return mat;
	}
	
	public java.nio.FloatBuffer GetBuffer(){
		final float vec[] = {x,y,z,w};
		return getPointer(vec);
	}
	
	public String getStr(){
		return "x : " + x + " y : " + y + " z : " + z + " w : " + w;
	}
	
	private java.nio.FloatBuffer getPointer(float[] arr){
        // The buffer holds four bytes per float in native order and is rewound to position 0 so it
        // reads from the first value. Each call returns a new snapshot.
        java.nio.ByteBuffer byteBuf = java.nio.ByteBuffer.allocateDirect(arr.length * 4);      
        byteBuf.order(java.nio.ByteOrder.nativeOrder());
        
        java.nio.FloatBuffer buffer = byteBuf.asFloatBuffer();
        buffer.put(arr);
        ((java.nio.Buffer) buffer).position(0);

        return buffer;
    }
}
