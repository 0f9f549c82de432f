package com.samsung.accessory.goproviders.shealthproviders.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.google.gson.Gson;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.SADeviceInfo;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.WearableResponseData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** G11 rules: the watch's health responses are read into the provider's data by their kind. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TypeTokenizerTest {

    @Test
    public void pedometerResponseIsRead() {
        String json = "{\"responseMessage\":\"DATA_TYPE_GEAR_TO_HOST_RESPONSE\",\"device\":\"Gear S2\","
                + "\"pedometerResults\":{\"sPedoResult\":[{\"mTotalStepCount\":1200,\"mDistance\":0.9,"
                + "\"mTimeStamp\":1700000000000,\"devicePKId\":4}]}}";
        WearableResponseData data = new Gson().fromJson(json, TypeTokenizer.RESPONSE.getType());
        assertEquals("DATA_TYPE_GEAR_TO_HOST_RESPONSE", data.getResponseMessage());
        assertEquals(1200, data.getPedometerResults().getSPedoResult().get(0).getmTotalStepCount());
        assertEquals(4L, data.getPedometerResults().getSPedoResult().get(0).getDevicePKId());
    }

    @Test
    public void gearSArrayMessageIsReadAsDeviceInfoList() {
        ArrayList<SADeviceInfo> list = new Gson().fromJson(
                "[{\"device_info\":[{\"responseMessage\":\"r\",\"gearData\":\"x\"}]}]", TypeTokenizer.GEAR_A_MESSAGE.getType());
        assertEquals("r", list.get(0).getDevice_info().get(0).getResponseMessage());
        assertEquals("x", list.get(0).getDevice_info().get(0).getGearData());
    }
}
