/*
 * Packs a set of accessibility settings into a Parcelable so they can be sent across a Binder call
 * and rebuilt on the other side. Most values are plain strings. Three choice groups each keep an
 * int index next to an ArrayList of strings. A sender fills the object through the long public
 * constructor or the setters, and writeToParcel then flattens it. The receiver rebuilds it through
 * CREATOR, which calls the Parcel constructor. That constructor must read fields in exactly the
 * order writeToParcel writes them, because a Parcel carries no field names, only values in
 * sequence.
 */
package com.samsung.android.hostmanager.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * No field is checked, trimmed or given a default. Nulls, any string and any int are stored and
 * sent exactly as given, so meaning and validation rest with the code on either end.
 */
public class Accessibility implements Parcelable {
    private String mVoiceAssistant;
    private String mTutorial;
    private String mVolume;
    private String mUsageHints;
    private String mDarkScreen;
    private String mTTSLanguageName;
    private String mTTSLanguageType;
    /**
     * Kept separate from mTTSSpeechRateList and never compared with its size here. A reader that
     * calls get on the list with this index must first check the bounds and check for a null list.
     */
    private int mTTSSpeechRateIndex;
    private ArrayList<String> mTTSSpeechRateList;

    private String mVibrationWatch;
    /**
     * Same index-and-list pairing as the speech rate group, with no range check in this class.
     */
    private int mVibrationWatchTypeIndex;
    private ArrayList<String> mVibrationWatchTypeList;

    private String mZoom;
    private String mGreyscale;
    private String mNegativeColors;
    private String mMuteAllSounds;
    private String mMonoAudio;

    private String mNotificationReminderEnabled;
    private String mNotificationReminderVibrate;
    /**
     * Same index-and-list pairing, again unchecked against the size of
     * mNotificationReminderIntervalList.
     */
    private int mNotificationReminderIntervalIndex;
    private ArrayList<String> mNotificationReminderIntervalList;

    private String mTwoFingerTripleTapEnabled;
    private String mAccessibilityInTwoFingerTripleTap;
    private String mVoiceAssistantInTwoFingerTripleTap;
    private String mDarkScreenInTwoFingerTripleTap;
    private String mGreyscaleInTwoFingerTripleTap;
    private String mNegativeColorsInTwoFingerTripleTap;

    /**
     * Android finds a Parcelable's factory through a public static final field named CREATOR.
     * Renaming it or changing its modifiers stops instances from being unmarshalled.
     */
    public static final Creator<Accessibility> CREATOR = new Creator<Accessibility>() {
        @Override
        public Accessibility createFromParcel(Parcel in) {
            return new Accessibility(in);
        }

        @Override
        public Accessibility[] newArray(int size) {
            // Used when a Parcel rebuilds a typed array of these objects. The slots start as null
            // and are filled afterwards.
            return new Accessibility[size];
        }
    };

    /**
     * Reads values in the same sequence writeToParcel writes them. If one read were dropped or
     * moved, every later field would take its neighbour's value. For example, without the
     * mTutorial read, mTutorial would receive the volume string and mTTSSpeechRateIndex would be
     * read from string data.
     */
    protected Accessibility(Parcel in) {
        mVoiceAssistant = in.readString();
        mTutorial = in.readString();
        mVolume = in.readString();
        mUsageHints = in.readString();
        mDarkScreen = in.readString();
        mTTSLanguageName = in.readString();
        mTTSLanguageType = in.readString();
        // A primitive int, so it is never null. It arrives as whatever value the sender set,
        // including 0 when the sender never changed it.
        mTTSSpeechRateIndex = in.readInt();
        // createStringArrayList returns null when the sender wrote a null list. Otherwise it
        // builds a new ArrayList, so the receiver never shares the sender's list instance.
        mTTSSpeechRateList = in.createStringArrayList();
        mVibrationWatch = in.readString();
        mVibrationWatchTypeIndex = in.readInt();
        mVibrationWatchTypeList = in.createStringArrayList();
        mZoom = in.readString();
        mGreyscale = in.readString();
        mNegativeColors = in.readString();
        mMuteAllSounds = in.readString();
        mMonoAudio = in.readString();
        mNotificationReminderEnabled = in.readString();
        mNotificationReminderVibrate = in.readString();
        mNotificationReminderIntervalIndex = in.readInt();
        mNotificationReminderIntervalList = in.createStringArrayList();
        mTwoFingerTripleTapEnabled = in.readString();
        mAccessibilityInTwoFingerTripleTap = in.readString();
        mVoiceAssistantInTwoFingerTripleTap = in.readString();
        mDarkScreenInTwoFingerTripleTap = in.readString();
        mGreyscaleInTwoFingerTripleTap = in.readString();
        mNegativeColorsInTwoFingerTripleTap = in.readString();
    }


    /**
     * All values are positional, and many neighbouring parameters are Strings. Passing two
     * arguments in swapped order still compiles and silently stores each value in the wrong field.
     * The order here follows the same groups as the parcel layout, but this constructor writes no
     * parcel.
     */
    public Accessibility(String voice_assistant, String tutorial, String volume, String usage_hints, String dark_screen,
                         String tts_language_name, String tts_language_type, int tts_speech_rate_index, ArrayList<String> tts_speech_rate_list,
                         String vibration_watch, int vibration_watch_type_index, ArrayList<String> vibration_watch_type_list,
                         String zoom, String greyscale, String negative_colors, String mute_all_sounds, String mono_audio,
                         String notif_reminder_enabled, String notif_reminder_vibrate, int notif_reminder_intervalIndex, ArrayList<String> notif_reminder_intervalList,
                         String twofingertripletap_enabled, String twofingertripletap_accessibility, String twofingertripletap_voice_assistant, String twofingertripletap_dark_screen, String twofingertripletap_greyscale, String twofingertripletap_negative_colors) {
        mVoiceAssistant = voice_assistant;
        mTutorial = tutorial;
        mVolume = volume;
        mUsageHints = usage_hints;
        mDarkScreen = dark_screen;
        mTTSLanguageName = tts_language_name;
        mTTSLanguageType = tts_language_type;
        mTTSSpeechRateIndex = tts_speech_rate_index;
        // Keeps the caller's list reference rather than a copy. Later changes the caller makes to
        // that list show up in getTTSSpeechRateList and in what writeToParcel sends.
        mTTSSpeechRateList = tts_speech_rate_list;
        mVibrationWatch = vibration_watch;
        mVibrationWatchTypeIndex = vibration_watch_type_index;
        mVibrationWatchTypeList = vibration_watch_type_list;
        mZoom = zoom;
        mGreyscale = greyscale;
        mNegativeColors = negative_colors;
        mMuteAllSounds = mute_all_sounds;
        mMonoAudio = mono_audio;
        mNotificationReminderEnabled = notif_reminder_enabled;
        mNotificationReminderVibrate = notif_reminder_vibrate;
        mNotificationReminderIntervalIndex = notif_reminder_intervalIndex;
        mNotificationReminderIntervalList = notif_reminder_intervalList;
        mTwoFingerTripleTapEnabled = twofingertripletap_enabled;
        mAccessibilityInTwoFingerTripleTap = twofingertripletap_accessibility;
        mVoiceAssistantInTwoFingerTripleTap = twofingertripletap_voice_assistant;
        mDarkScreenInTwoFingerTripleTap = twofingertripletap_dark_screen;
        mGreyscaleInTwoFingerTripleTap = twofingertripletap_greyscale;
        mNegativeColorsInTwoFingerTripleTap = twofingertripletap_negative_colors;
    }

    public String getVoiceAssistant() {
        return mVoiceAssistant;
    }

    /**
     * The parameter shadows the field, so the this qualifier is what makes the assignment reach
     * the field.
     */
    public void setVoiceAssistant(String mVoiceAssistant) {
        this.mVoiceAssistant = mVoiceAssistant;
    }

    public String getTutorial() {
        return mTutorial;
    }

    public void setTutorial(String tutorial) {
        this.mTutorial = tutorial;
    }

    public String getVolume() {
        return mVolume;
    }

    public void setVolume(String volume) {
        this.mVolume = volume;
    }

    public String getUsageHints() {
        return mUsageHints;
    }

    public void setUsageHints(String usage_hints) {
        this.mUsageHints = usage_hints;
    }

    public String getDarkScreen() {
        return mDarkScreen;
    }

    public void setDarkScreen(String dark_screen) {
        this.mDarkScreen = dark_screen;
    }

    public String getTTSLanguageName() {
        return mTTSLanguageName;
    }

    public void setTTSLanguageName(String tts_language_name) {
        this.mTTSLanguageName = tts_language_name;
    }

    public String getTTSLanguageType() {
        return mTTSLanguageType;
    }

    public void setTTSLanguageType(String tts_language_type) {
        this.mTTSLanguageType = tts_language_type;
    }

    public int getTTSSpeechRateIndex() {
        return mTTSSpeechRateIndex;
    }

    public void setTTSSpeechRateIndex(int tts_speech_rate_index) {
        this.mTTSSpeechRateIndex = tts_speech_rate_index;
    }

    /**
     * Returns the stored list itself, which may be null. Changes made through the returned
     * reference alter this object's state.
     */
    public ArrayList<String> getTTSSpeechRateList() {
        return mTTSSpeechRateList;
    }

    /**
     * Replaces the reference without copying. Passing null makes writeToParcel write a null list,
     * which the receiver rebuilds as null.
     */
    public void setTTSSpeechRateList(ArrayList<String> tts_speech_rate_list) {
        this.mTTSSpeechRateList = tts_speech_rate_list;
    }

    public String getVibrationWatch() {
        return mVibrationWatch;
    }

    public void setVibrationWatch(String vibration_watch) {
        this.mVibrationWatch = vibration_watch;
    }

    public int getVibrationWatchTypeIndex() {
        return mVibrationWatchTypeIndex;
    }

    public void setVibrationWatchTypeIndex(int vibration_watch_type_index) {
        this.mVibrationWatchTypeIndex = vibration_watch_type_index;
    }

    public ArrayList<String> getVibrationWatchTypeList() {
        return mVibrationWatchTypeList;
    }

    public void setVibrationWatchTypeList(ArrayList<String> vibration_watch_type_list) {
        this.mVibrationWatchTypeList = vibration_watch_type_list;
    }

    public String getZoom() {
        return mZoom;
    }

    public void setZoom(String zoom) {
        this.mZoom = zoom;
    }

    public String getGreyscale() {
        return mGreyscale;
    }

    public void setGreyscale(String greyscale) {
        this.mGreyscale = greyscale;
    }

    public String getNegativeColors() {
        return mNegativeColors;
    }

    public void setNegativeColors(String negative_colors) {
        this.mNegativeColors = negative_colors;
    }

    public String getMuteAllSounds() {
        return mMuteAllSounds;
    }

    public void setMuteAllSounds(String mute_all_sounds) {
        this.mMuteAllSounds = mute_all_sounds;
    }

    public String getMonoAudio() {
        return mMonoAudio;
    }

    public void setMonoAudio(String mono_audio) {
        this.mMonoAudio = mono_audio;
    }

    public String getNotificationReminderEnabled() {
        return mNotificationReminderEnabled;
    }

    public void setNotificationReminderEnabled(String notif_reminder_enabled) {
        this.mNotificationReminderEnabled = notif_reminder_enabled;
    }

    public String getNotificationReminderVibrate() {
        return mNotificationReminderVibrate;
    }

    public void setNotificationReminderVibrate(String notif_reminder_vibrate) {
        this.mNotificationReminderVibrate = notif_reminder_vibrate;
    }

    public int getNotificationReminderIntervalIndex() {
        return mNotificationReminderIntervalIndex;
    }

    public void setNotificationReminderIntervalIndex(int notif_reminder_intervalIndex) {
        this.mNotificationReminderIntervalIndex = notif_reminder_intervalIndex;
    }

    public ArrayList<String> getNotificationReminderIntervalList() {
        return mNotificationReminderIntervalList;
    }

    public void setNotificationReminderIntervalList(ArrayList<String> notif_reminder_intervalList) {
        this.mNotificationReminderIntervalList = notif_reminder_intervalList;
    }

    public String getTwoFingerTripleTapEnabled() {
        return mTwoFingerTripleTapEnabled;
    }

    public void setTwoFingerTripleTapEnabled(String twofingertripletap_enabled) {
        this.mTwoFingerTripleTapEnabled = twofingertripletap_enabled;
    }

    public String getAccessibilityInTwoFingerTripleTap() {
        return mAccessibilityInTwoFingerTripleTap;
    }

    public void setAccessibilityInTwoFingerTripleTap(String twofingertripletap_accessibility) {
        this.mAccessibilityInTwoFingerTripleTap = twofingertripletap_accessibility;
    }

    public String getVoiceAssistantInTwoFingerTripleTap() {
        return mVoiceAssistantInTwoFingerTripleTap;
    }

    public void setVoiceAssistantInTwoFingerTripleTap(String twofingertripletap_voice_assistant) {
        this.mVoiceAssistantInTwoFingerTripleTap = twofingertripletap_voice_assistant;
    }

    public String getDarkScreenInTwoFingerTripleTap() {
        return mDarkScreenInTwoFingerTripleTap;
    }

    public void setDarkScreenInTwoFingerTripleTap(String twofingertripletap_dark_screen) {
        this.mDarkScreenInTwoFingerTripleTap = twofingertripletap_dark_screen;
    }

    public String getGreyscaleInTwoFingerTripleTap() {
        return mGreyscaleInTwoFingerTripleTap;
    }

    public void setGreyscaleInTwoFingerTripleTap(String twofingertripletap_greyscale) {
        this.mGreyscaleInTwoFingerTripleTap = twofingertripletap_greyscale;
    }

    public String getNegativeColorsInTwoFingerTripleTap() {
        return mNegativeColorsInTwoFingerTripleTap;
    }

    public void setNegativeColorsInTwoFingerTripleTap(String twofingertripletap_negative_colors) {
        this.mNegativeColorsInTwoFingerTripleTap = twofingertripletap_negative_colors;
    }

    /**
     * Returning 0 declares that the parcel holds no file descriptors needing special handling.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mVoiceAssistant);
        dest.writeString(mTutorial);
        dest.writeString(mVolume);
        dest.writeString(mUsageHints);
        dest.writeString(mDarkScreen);
        dest.writeString(mTTSLanguageName);
        dest.writeString(mTTSLanguageType);
        // Written as a raw int between two strings. Its position is what lets the reader's readInt
        // line up with it.
        dest.writeInt(mTTSSpeechRateIndex);
        // writeStringList accepts a null list and marks it so the reader gets null back, not an
        // empty list.
        dest.writeStringList(mTTSSpeechRateList);
        dest.writeString(mVibrationWatch);
        dest.writeInt(mVibrationWatchTypeIndex);
        dest.writeStringList(mVibrationWatchTypeList);
        dest.writeString(mZoom);
        dest.writeString(mGreyscale);
        dest.writeString(mNegativeColors);
        dest.writeString(mMuteAllSounds);
        dest.writeString(mMonoAudio);
        dest.writeString(mNotificationReminderEnabled);
        dest.writeString(mNotificationReminderVibrate);
        dest.writeInt(mNotificationReminderIntervalIndex);
        dest.writeStringList(mNotificationReminderIntervalList);
        // The six two-finger triple tap values are written last. Their relative order must stay
        // identical in the Parcel constructor.
        dest.writeString(mTwoFingerTripleTapEnabled);
        dest.writeString(mAccessibilityInTwoFingerTripleTap);
        dest.writeString(mVoiceAssistantInTwoFingerTripleTap);
        dest.writeString(mDarkScreenInTwoFingerTripleTap);
        dest.writeString(mGreyscaleInTwoFingerTripleTap);
        dest.writeString(mNegativeColorsInTwoFingerTripleTap);
    }
}
