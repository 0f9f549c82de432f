/*
 * A mutable 2D float vector whose arithmetic methods change x and y in place and return this so
 * calls can chain. It also treats (x, y) as the complex number x + yi for multiplication and
 * rotation. It can copy the pair into a new array or a direct FloatBuffer.
 */
package com.samsung.td.math_lib.math;

public class VECTOR2 {
	
	public float x;
	public float y;

	public VECTOR2(){
		x = 0;
		y = 0;
	}
	public VECTOR2(float _x,float _y){
		x = _x;
		y = _y;
	}
	
	public VECTOR2(VECTOR2 getVec){
		x = getVec.x;
		y = getVec.y;
	}
	
	public VECTOR2 setValue(float _x,float _y){
		x = _x;
		y = _y;
		
		return this;
	}
	
	public VECTOR2 setValue(VECTOR2 vec2){
		x = vec2.x;
		y = vec2.y;
		
		return this;
	}
	
	public float Length(){
		return (float)Math.sqrt(x*x +y*y);
	}
	
	public VECTOR2 addition(float _x,float _y){
		x +=_x;
		y +=_y;
		return this;
	}
	

	public VECTOR2 addition(VECTOR2 vec2){
		x +=vec2.x;
		y +=vec2.y;
		return this;
	}
	
	public VECTOR2 complexMultiple(VECTOR2 vec2){

		// This is the complex product (x+yi)(a+bi), using temporaries so the old x still feeds _y;
		// (0,1) times (0,1) gives (−1,0).
		final float _x = x * vec2.x - y * vec2.y;
		final float _y = x * vec2.y + y * vec2.x;

		x = _x; y = _y;

		return this;
	}
	
	public VECTOR2 computeRightAngleAxis(){
		// This turns (x,y) into the unit perpendicular (−y,x), a quarter turn counterclockwise, so
		// (3,4) becomes (−0.8,0.6). A zero vector ends as NaN.
		final float _x = -y;
		final float _y = x;

		final float invLen = 1.0f/(float)Math.sqrt(_x*_x + _y*_y);

		x = _x * invLen;
		y = _y * invLen;

		return this;
	}

	
	
	public float[] getArray(){
		final float vecArr[] = {x,y};
		return vecArr;
	}
	
	public java.nio.FloatBuffer GetBuffer(){
		final float vec[] = {x,y};
		return getPointer(vec);
	}
	
	public void setComponent(int index,float fVal){
		// Indices are 1-based; any other index is ignored here and reads back as 0 from
		// getComponent.
		switch(index){
		case 1 : x = fVal; break;
		case 2 : y = fVal; break;
		}
	}
	
	public float getComponent(int index){
		float retfVal = 0;
		
		switch(index){
		case 1 : retfVal = x; break;
		case 2 : retfVal = y; break;
		}
		
		return retfVal;
	}
	
	public VECTOR2 normalzie(){
		final float invVecLength = 1.0f / (float)Math.sqrt(x * x + y * y);
		x *= invVecLength;
		y *= invVecLength;
		
		return this;
	}
	
	public VECTOR2 multipleComplexNum(VECTOR2 vec){
		final float _x = x * vec.x - y * vec.y;
		final float _y = x * vec.y + y * vec.x;

		x= _x;
		y= _y;

		return this;
	}
	
	public VECTOR2 rotationFromAngle(float angle){

		final float rotationX = (float) Math.cos(angle);
		final float rotationY = (float) Math.sin(angle);
		
		// This rotates counterclockwise by angle in radians, the same as complex multiplication by
		// (cos, sin).
		final float _x = x * rotationX - y * rotationY;
		final float _y = x * rotationY + y * rotationX;
		
		x = _x;
		y = _y;
			
		return this;
	}
	
	public VECTOR2 convertToTextureCoord(){
		// Each coordinate is shifted by whole units into [−1, 1]: 2.5 becomes 0.5 and −1.5 becomes
		// −0.5, while exactly 2 stops at 1.
		while(x > 1){
			x-=1;
		}
		while(x < -1){
			x+=1;
		}
		
		while(y > 1){
			y-=1;
		}
		while(y < -1){
			y+=1;
		}
		return this;
		
	}
	
	public VECTOR2 copy(VECTOR2 vec3){
		x = vec3.x;
		y = vec3.y;
		return this;
	}
	
	private java.nio.FloatBuffer getPointer(float[] arr){
        // The buffer holds four bytes per float in native order, and resetting the position to 0
        // lets a reader start at the first value. Each call allocates a fresh buffer holding a
        // snapshot of the values.
        java.nio.ByteBuffer byteBuf = java.nio.ByteBuffer.allocateDirect(arr.length * 4);      
        byteBuf.order(java.nio.ByteOrder.nativeOrder());
        
        java.nio.FloatBuffer buffer = byteBuf.asFloatBuffer();
        buffer.put(arr);
        ((java.nio.Buffer) buffer).position(0);

        return buffer;
    }
	
	
	
}
