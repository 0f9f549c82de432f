// Stand-in for the vendor's pedometer library (outside code): the user's body data (height in cm,
// weight in kg, gender).
package com.sec.pedometer;

public class UserInfo {
    final float mHeight;
    final float mWeight;
    final int mGender;

    public UserInfo(float height, float weight, int gender) {
        mHeight = height;
        mWeight = weight;
        mGender = gender;
    }
}
