/*
 * Maps a numeric profile-download result code to a fixed English description. Codes 100 through
 * 119 each have their own text, and every other value gets one generic fallback string.
 */
package com.samsung.android.gearoplugin.esim.android;

public class eSIMSetupError {

    public static String getProfileDownloadError(int value) {
        String errorMessage;
        // A stateless lookup, e.g. getProfileDownloadError(113) returns "Wrong Confirmation Code";
        // the cases are listed from 119 down to 100, and since each one breaks, their order has no
        // effect.
        switch(value) {
            case 119: {
                errorMessage = "eUICC Verification Failed";
                break;
            }
            case 118: {
                errorMessage = "Wrong Transaction ID";
                break;
            }
            case 117: {
                errorMessage = "Wrong EID";
                break;
            }
            case 116: {
                errorMessage = "Wrong Matching ID";
                break;
            }
            case 115: {
                errorMessage = "Profile Storage Full";
                break;
            }
            case 114: {
                errorMessage = "Confirmation Code Retry Exceeded";
                break;
            }
            case 113: {
                errorMessage = "Wrong Confirmation Code";
                break;
            }
            case 112: {
                errorMessage = "Invalid Confirmation Code";
                break;
            }
            case 111: {
                errorMessage = "Invalid Activation Code";
                break;
            }
            case 110: {
                errorMessage = "Invalid SM-DP+ Address";
                break;
            }
            case 109: {
                errorMessage = "Invalid Profile";
                break;
            }
            case 108: {
                errorMessage = "Server JSON Message Error";
                break;
            }
            case 107: {
                errorMessage = "Reboot Required";
                break;
            }
            case 106: {
                errorMessage = "Low Battery";
                break;
            }
            case 105: {
                errorMessage = "Unreachable network";
                break;
            }
            case 104: {
                errorMessage = "eSIM Memory Insufficient";
                break;
            }
            case 103: {
                errorMessage = "Profile Already Downloaded";
                break;
            }
            case 102: {
                errorMessage = "Server Error";
                break;
            }
            case 101: {
                errorMessage = "eSIM Internal Error";
                break;
            }
            case 100: {
                errorMessage = "SIM Status Check";
                break;
            }
            // Any code outside 100 to 119, including 0 and negative values, lands here and returns
            // the same text, so unknown codes cannot be told apart by their message.
            default: {
                errorMessage = "Error type #000";
            }
        }
        return errorMessage;
    }
}
