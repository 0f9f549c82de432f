/*
 * Draws a ring-shaped arc with OpenGL ES 2.0 as a triangle strip whose length can follow the
 * seconds of a stored timestamp. Callers supply shader handles through setHandles, build geometry
 * with makeVertex, and set the color and start angle. They then either call draw with a step count
 * or store a time with setPrevMillis and call drawByMillis. The String overloads pass config
 * values through ClockUtils.tryParse with fixed second arguments, then delegate to the numeric
 * setters. The vertex buffer covers two full turns, so a sweep starting anywhere can run a full
 * minute further.
 */
package com.samsung.android.gearoplugin.activity.clocks;

import android.graphics.Point;
import android.opengl.GLES20;
import android.util.Log;

import java.util.Calendar;

public class GLArc extends GLBaseShape {
    /**
     * Steps per full turn, so each step is one degree.
     */
    public static final int DIVIDE_COUNT = 360;
    private int mStartPosition;
    private int mInterval;
    private Point mCenterLocation;
    private float[] mColor;
    private String mId;

    /**
     * 32 / 8 * 3 = 12 bytes: three packed floats (x, y, z) per vertex.
     */
    private final int STRIDE = Float.SIZE / 8 * 3;

    /**
     * Holds -1 until setPrevMillis is called.
     */
    private long mPrevMillis;

    public GLArc() {
        mPrevMillis = -1;
        mCenterLocation = new Point();
    }

    public void setCenterLocation(int x, int y) {
        mCenterLocation.x = x;
        mCenterLocation.y = y;
    }

    public Point getCenterLocation() {
        return mCenterLocation;
    }

    public String getId() {
        return mId;
    }

    public void setId(String Id) {
        mId = Id;
    }

    /**
     * Passes 180 as the second tryParse argument for both coordinates.
     */
    public void setCenterLocation(String x, String y) {
        setCenterLocation(
                ClockUtils.tryParse(x, 180),
                ClockUtils.tryParse(y, 180));
    }

    public void makeVertex(String angle, String radius, String thickness,
            String mainGlCanvasWidth) {
        makeVertex(
                ClockUtils.tryParse(angle, 0.0),
                ClockUtils.tryParse(radius, 0.0f),
                ClockUtils.tryParse(thickness, 360.0f),
                ClockUtils.tryParse(mainGlCanvasWidth, 360.0f)
                );
    }


    /**
     * <code>makeVertex</code> makes the vertices of a ring for OpenGL ES.
     */
    public void makeVertex(double angle, float radius, float thickness, float mainGlCanvasWidth) {
        // 720 loop steps, each writing an outer and an inner point, give 1440 vertices. At one
        // degree per step, the strip covers 720 degrees.
        int vertexCount = DIVIDE_COUNT * 2;
        mVertex = new float[vertexCount * 6];

        double divideAngle = Math.PI * 2 / DIVIDE_COUNT;
        double startAngle = (Math.PI * angle) / 180;

        // The ring is centered on radius; for example, radius 150 and thickness 10 give an inner
        // edge at 145 and an outer edge at 155.
        float tempRadius1 = radius - thickness / 2.0f;
        float tempRadius2 = radius + thickness / 2.0f;
        for (int i = 0; i < vertexCount; i++) {
            // Using sin for x and cos for y puts angle 0 at the top and advances clockwise.
            // Dividing by mainGlCanvasWidth scales pixels down, so an outer edge of 155 on a
            // 360-wide canvas becomes about 0.43.
            mVertex[i * 6] = (float) Math.sin(divideAngle * i + startAngle) * tempRadius2 / mainGlCanvasWidth;
            mVertex[i * 6 + 1] = (float) Math.cos(divideAngle * i + startAngle) * tempRadius2 / mainGlCanvasWidth;
            mVertex[i * 6 + 2] = 0;
            mVertex[i * 6 + 3] = (float) Math.sin(divideAngle * i + startAngle) * tempRadius1 / mainGlCanvasWidth;
            mVertex[i * 6 + 4] = (float) Math.cos(divideAngle * i + startAngle) * tempRadius1 / mainGlCanvasWidth;
            mVertex[i * 6 + 5] = 0;
        }

        mVertexBuffer = getFloatBufferFromFloatArray(mVertex);
    }

    /**
     * Each component is divided by 255 into GL's 0..1 range; 255.0f is passed as the tryParse
     * second argument, which maps to 1.0.
     */
    public void setColor(String r, String g, String b, String a) {
        setColor(new float[] {
                ClockUtils.tryParse(r, 255.0f) / 255.0f,
                ClockUtils.tryParse(g, 255.0f) / 255.0f,
                ClockUtils.tryParse(b, 255.0f) / 255.0f,
                ClockUtils.tryParse(a, 255.0f) / 255.0f });
    }

    /**
     * <code>setColor</code> set color by Reference.
     *
     * @param color
     *            length = 4
     */
    public void setColor(float[] color) {
        // The array itself is kept, so later changes the caller makes to it change the drawn
        // color. draw reads four floats from it.
        mColor = color;
    }

    public void setStartAngle(String angle) {
        setStartAngle(ClockUtils.tryParse(angle, 0.0f));
    }

    /**
     * <code>setStartAngle</code> set startAngle.
     *
     * @param angle the startAngle to set
     */
    public void setStartAngle(float angle) {
        // Converts degrees to steps and truncates; for example, 90 gives 90 and 45.5 gives 45.
        mStartPosition = (int)(DIVIDE_COUNT * angle / 360);
        Log.i("GLArc", "setStartAngle : " + angle + " / startPosition : " + mStartPosition);
    }

    public int getInterval() {
        return mInterval;
    }

    public void setInterval(String interval) {
        mInterval = ClockUtils.tryParse(interval, 0);
    }

    /**
     * <code>setInterval</code> set interval.
     *
     * @param interval
     *            the interval to set
     */
    public void setInterval(int interval) {
        this.mInterval = interval;
    }

    public long getPrevMillis() {
        return mPrevMillis;
    }

    public void setPrevMillis(long millis){
        mPrevMillis = millis;
    }

    /**
     * <code>drawByMillis</code> draws the arc up to the second position of the stored millis.
     *
     * @param MVPMatrix
     */
    public void drawByMillis(float[] MVPMatrix) {

        // The steps drawn are the remaining part of the first turn after mStartPosition plus one
        // step per 1/360 of a minute. For example, a start of 90 at 15.5 s gives 270 + 15500 * 360
        // / 60000 = 270 + 93 = 363 steps.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(mPrevMillis);

        int sec = cal.get(Calendar.SECOND);
        int milliSec = cal.get(Calendar.MILLISECOND);

        int second = sec * 1000 + milliSec;

        draw(DIVIDE_COUNT - mStartPosition
                + second * DIVIDE_COUNT / 60000,
                MVPMatrix);
    }


    /**
     * Draws divideNum steps as divideNum * 2 strip vertices, so divideNum must not exceed 720. It
     * needs handles from setHandles, a buffer from makeVertex, a four-float color, and a current
     * GL context on the calling thread.
     */
    public void draw(int divideNum, float[] MVPMatrix) {

        // Add program to OpenGL environment
        GLES20.glUseProgram(mProgramHandle);
        // Three float components per vertex with the 12-byte stride, matching how makeVertex packs
        // each point.
        GLES20.glVertexAttribPointer(mPositionHandle, 3, GLES20.GL_FLOAT, false, STRIDE, mVertexBuffer);
        GLES20.glEnableVertexAttribArray(mPositionHandle);
        // Set color for drawing the triangle strip
        GLES20.glUniform4fv(mColorHandle, 1, mColor, 0);
        // Pass the projection and view transformation to the shader
        GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, MVPMatrix, 0);
        // Draw the triangle strip
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, divideNum * 2);
        // Unbind the program
        GLES20.glUseProgram(0);
    }
}
