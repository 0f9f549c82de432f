/*
 * Describes one cloud backup file (id, hash, path, size, time, gear model and versions, source
 * device and reinstall count), or a failure that carries only an error message and a non-zero
 * errorCode. Instances come from the gemFileName constructor, optionally followed by
 * setDeviceParams, from the error constructor, or from a Parcel whose read order must mirror
 * writeToParcel. getFileForRestore filters a list through isHMVersionValid and returns a copy of
 * the newest backup whose gear model matches and whose version parts do not exceed the requested
 * ones.
 */
package com.samsung.android.hostmanager.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;

public class CloudBackupInfo implements Parcelable {

  /**
   * Unset values are null strings and -1 for size and time. errorCode 0 means no error, and
   * toString uses it to choose between its two formats.
   */
  private String id = null;
  private String hash = null;
  private String path = null;
  private long size = -1;
  private long time = -1;
  private String gearModel = null;
  private String gearVersion = null;
  private String hmVersion = null;
  private String deviceModel = null;
  private String deviceName = null;
  private String deviceId = null;
  private String errorMessage = null;
  private int errorCode = 0;
  private int reinstallApps = 0;


  /**
   * Reads the three device fields first and time after hmVersion. This differs from the
   * declaration order but must match writeToParcel exactly, or every later value shifts.
   */
  private CloudBackupInfo(Parcel in) {
    deviceModel = in.readString();
    deviceName = in.readString();
    deviceId = in.readString();

    id = in.readString();
    hash = in.readString();
    path = in.readString();
    size = in.readLong();
    gearModel = in.readString();
    gearVersion = in.readString();
    hmVersion = in.readString();
    time = in.readLong();
    errorMessage = in.readString();
    errorCode = in.readInt();
    reinstallApps = in.readInt();
  }

  /**
   * Copies field by field; getFileForRestore returns such a copy rather than the list element it
   * matched.
   */
  public CloudBackupInfo(CloudBackupInfo data) {
    this.id = data.id;
    this.hash = data.hash;
    this.path = data.path;
    this.size = data.size;
    this.time = data.time;
    this.gearModel = data.gearModel;
    this.gearVersion = data.gearVersion;
    this.hmVersion = data.hmVersion;
    this.deviceModel = data.deviceModel;
    this.deviceName = data.deviceName;
    this.deviceId = data.deviceId;
    this.errorMessage = data.errorMessage;
    this.errorCode = data.errorCode;
    this.reinstallApps = data.reinstallApps;
  }

  /**
   * Builds an error result in which size and time become 0 rather than the -1 defaults, and a
   * non-zero errorCode makes toString print only the message and the code.
   */
  public CloudBackupInfo(String errorMessage, int errorCode) {
    this.id = null;
    this.hash = null;
    this.path = null;
    this.size = 0;
    this.time = 0;
    this.gearModel = null;
    this.gearVersion = null;
    this.hmVersion = null;
    this.deviceModel = null;
    this.deviceName = null;
    this.deviceId = null;
    this.errorMessage = errorMessage;
    this.errorCode = errorCode;
    this.reinstallApps = 0;
  }

  /**
   * The device fields stay null here until setDeviceParams assigns them.
   */
  public CloudBackupInfo(String id, String hash, String path, long size, long time, String gearModel,
                         String gemFileName) {
    this.id = id;
    this.hash = hash;
    this.path = path;
    this.size = size;
    this.time = time;
    this.gearModel = gearModel;

    String hmVer = null;
    String gearVer = null;
    String appsCount = null;
    if (gemFileName != null && !gemFileName.isEmpty()) {

      // gemFileName packs versions separated by %. Two parts give hmVersion and gearVersion, and
      // three parts add an apps count; for example, "A%B%7" yields A, B and reinstallApps 7. Any
      // other part count leaves all three unset.
      String[] res = gemFileName.split("%");
      if (res.length == 2) {
        hmVer = res[0];
        gearVer = res[1];
      } else if (res.length == 3) {
        hmVer = res[0];
        gearVer = res[1];
        appsCount = res[2];
      }
    }

    // An unparsable count such as "A%B%x" is only printed as a stack trace, and reinstallApps
    // keeps its initial 0.
    if (appsCount != null) {
      try {
        this.reinstallApps = Integer.parseInt(appsCount);
      } catch (NumberFormatException e) {
        e.printStackTrace();
      }
    }

    this.gearVersion = gearVer;
    this.hmVersion = hmVer;
    this.errorMessage = null;
    this.errorCode = 0;
  }

  /**
   * Returns this so that it can be chained directly onto a constructor.
   */
  public CloudBackupInfo setDeviceParams(String deviceModel, String deviceName, String deviceId) {
    this.deviceModel = deviceModel;
    this.deviceName = deviceName;
    this.deviceId = deviceId;
    return this;
  }

  public String getId() {
    return id;
  }

  public String getHash() {
    return hash;
  }

  public String getPath() {
    return path;
  }

  public long getSize() {
    return size;
  }

  public String getGearModel() {
    return gearModel;
  }

  public String getGearVersion() {
    return gearVersion;
  }

  public String getHmVersion() {
    return hmVersion;
  }

  public long getTime() {
    return time;
  }

  public String getDeviceModel() {
    return deviceModel;
  }

  public String getDeviceName() {
    return deviceName;
  }

  public String getDeviceId() {
    return deviceId;
  }

  public String getErrorMessage() {
    return errorMessage;
  }

  public int getErrorCode() {
    return errorCode;
  }

  public int getReinstallAppsCount() {
    return reinstallApps;
  }

  public void setReinstallAppsCount(int appsCount) {
    this.reinstallApps = appsCount;
  }

  /**
   * Returns null for a null list, for a null gearModel or hmVersion, or when no entry matches.
   */
  public static CloudBackupInfo getFileForRestore(ArrayList<CloudBackupInfo> list, String gearModel,
                                                  String hmVersion) {


    CloudBackupInfo res = null;
    if(list == null) {
      return res;
    }
    if(gearModel != null && hmVersion != null) {

      for (CloudBackupInfo backupData : list) {

        if(backupData.getGearModel() != null
            && backupData.getGearModel().equals(gearModel)
            && backupData.isHMVersionValid(hmVersion)) {

          // The strict < keeps the earliest-listed entry among equal times; for example, times 5,
          // 9, 9 select the first entry with time 9.
          if(res == null || res.getTime() < backupData.getTime()) {

            res = new CloudBackupInfo(backupData);
          }
        }

      }

    }

    return res;
  }

  /**
   * Returns true only when both versions split on dots into the same count of at least two parts,
   * every part parses as a number after trimming, and each requested part is at least the stored
   * part.
   */
  public boolean isHMVersionValid(String hmVersionNeeded) {

    if(hmVersionNeeded != null && hmVersion != null) {
      String[] needed = hmVersionNeeded.split("\\.");
      int len1 = needed.length;

      if(len1 > 1) {

        // A trailing _ENG or _USR, which is four characters, and then one trailing N are cut from
        // the last part; for example, "3.1.5N_USR" becomes 3, 1 and 5.
        if(needed[len1 - 1].endsWith("_ENG") || needed[len1 - 1].endsWith("_USR")) {

          needed[len1 - 1] = needed[len1 - 1].substring(0, needed[len1 - 1].length() - 4);
        }
        if(needed[len1 - 1].endsWith("N")) {

          needed[len1 - 1] = needed[len1 - 1].substring(0, needed[len1 - 1].length() - 1);
        }

        // The stored hmVersion gets the same trimming; len1 equals len2 inside this block, so
        // indexing with either gives the same element.
        String[] curr = hmVersion.split("\\.");
        int len2 = curr.length;

        if(len2 == len1) {

          if(curr[len2 - 1].endsWith("_ENG") || curr[len2 - 1].endsWith("_USR")) {

            curr[len2 - 1] = curr[len2 - 1].substring(0, curr[len2 - 1].length() - 4);
          }
          if(curr[len1 - 1].endsWith("N")) {

            curr[len1 - 1] = curr[len1 - 1].substring(0, curr[len1 - 1].length() - 1);
          }

          try {
            // Compares part by part, not as one ordered number: a requested 2.0.9 against a stored
            // 1.5.3 passes at 2 ≥ 1 but returns false at 0 < 5.
            for (int i = 0; i < len2; i++) {
              if (Long.parseLong(needed[i]) < Long.parseLong(curr[i])) {
                return false;
              }
            }
            return true;
          } catch (NumberFormatException e) {
            // a non-numeric version part makes the version invalid
          }
        }
      }

    }

    return false;
  }

  @Override
  public String toString() {
    StringBuilder str = new StringBuilder();
    if(errorCode == 0) {

      // Date reads time as milliseconds since the epoch.
      Date tm = new Date(time);
      str.append("["+size + " " + gearModel + " " + hmVersion
          + " " + deviceModel + " " + deviceId + " " +tm.toString()+ "]");
    } else {

      str.append("["+errorMessage+ " " + errorCode +  "]");
    }
    return str.toString();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {

    // Uses the same order as the Parcel constructor, so changing one of the two requires the same
    // change in the other.
    dest.writeString(deviceModel);
    dest.writeString(deviceName);
    dest.writeString(deviceId);
    dest.writeString(id);
    dest.writeString(hash);
    dest.writeString(path);
    dest.writeLong(size);
    dest.writeString(gearModel);
    dest.writeString(gearVersion);
    dest.writeString(hmVersion);
    dest.writeLong(time);
    dest.writeString(errorMessage);
    dest.writeInt(errorCode);
    dest.writeInt(reinstallApps);
  }

  public static final Parcelable.Creator<CloudBackupInfo> CREATOR = new Parcelable.Creator<CloudBackupInfo>() {
    @Override
    public CloudBackupInfo createFromParcel(Parcel in) {
      return new CloudBackupInfo(in);
    }

    @Override
    public CloudBackupInfo[] newArray(int size) {
      return new CloudBackupInfo[size];
    }
  };
}
