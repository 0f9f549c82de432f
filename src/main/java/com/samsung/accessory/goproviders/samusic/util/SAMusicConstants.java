/*
 * Holds the music provider's shared constants: JSON field names and values, music-* message-type
 * strings, preference names, key lookup tables and media-player broadcast actions. No methods are
 * declared; the behaviour lies in the static initializers, which on first class load fill two maps
 * from key words to integer codes and three sets of broadcast actions. In MediaAction,
 * LISTEN_ACTIONS is built by copying the two 3RD_PARTY sets, so the textual order of those static
 * blocks matters. AudioStructure is a mutable per-item holder whose fields start at fixed
 * defaults.
 */
package com.samsung.accessory.goproviders.samusic.util;

import android.bluetooth.BluetoothA2dp;
import android.view.KeyEvent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class SAMusicConstants {

    /* Querying field names */
    public static final String JSON_FIELD_PLAY_STATUS = "playstatus";
    /**
     * JSON_FIELD_PLAY_STATUS above is "playstatus" while JSON_FIELD_PLAYSTATE below is
     * "playstate"; they are separate keys, so a value written under one is not found under the
     * other.
     */
    public static final String JSON_FIELD_PLAY_POSITION = "position";
    public static final String JSON_FIELD_ALBUM = "album";
    public static final String JSON_FIELD_ALBUM_ART = "albumArt";
    public static final String JSON_FIELD_ALBUM_ID = "albumId";
    public static final String JSON_FIELD_APP_NAME = "appName";
    public static final String JSON_FIELD_APP_ID = "appId";
    public static final String JSON_FIELD_ARTIST = "artist";
    public static final String JSON_FIELD_ARTIST_ID = "artistId";
    public static final String JSON_FIELD_COUNT = "count";
    public static final String JSON_FIELD_EARJACK = "earjack";
    public static final String JSON_FIELD_DURATION = "duration";
    public static final String JSON_FIELD_INDEX = "index";
    public static final String JSON_FIELD_AUDIO_ID = "audioId";
    /**
     * The key is "queueID" with a capital D, unlike albumId, artistId and audioId; JSON keys are
     * case-sensitive, so the exact spelling must be kept when matching.
     */
    public static final String JSON_FIELD_QUEUE_ID = "queueID";
    public static final String JSON_FIELD_FAVORITE_STATUS = "favoriteStatus";
    public static final String JSON_FIELD_TITLE = "title";
    public static final String JSON_FIELD_IMAGE = "image";

    public static final String JSON_FIELD_ACTION = "action";
    public static final String JSON_FIELD_STATUS = "status";
    public static final String JSON_FIELD_VOLUME = "volume";
    public static final String JSON_FIELD_VALUE = "value";

    public static final String JSON_FIELD_LIST = "list";
    public static final String JSON_FIELD_RESULT = "result";
    public static final String JSON_FIELD_REASON = "reason";

    public static final String JSON_FIELD_SOUNDPATH = "soundPath";

    public static final String JSON_FIELD_REMOTE_INIT_EXEC = "remoteInitexec";
    public static final String JSON_FIELD_TIMEOUT = "timeout";

    /**
     * These strings equal MediaSessionExtra.EXTRA_SHUFFLE and EXTRA_REPEAT letter for letter, so
     * changing one pair without the other makes them diverge.
     */
    public static final String JSON_FIELD_SHUFFLE = "shuffle";
    public static final String JSON_FIELD_REPEAT = "repeat";

    public static final String JSON_FIELD_PLAYSTATE = "playstate";
    public static final String JSON_FIELD_MSG_ID = "msgId";
    public static final String JSON_FIELD_MUTE = "mute";

    public static final String JSON_FIELD_DISTINCT = "distinct-state";
    public static final String JSON_FIELD_MAX_VOLUME = "volumemax-state";
    public static final String JSON_FIELD_MAX_WARNING = "warning-volumemax-state";

    /* Preference names */
    public static final String PREF_MEDIAINFO = "MediaInfo";
    /**
     * PREF_PLAYSTATE differs from JSON_FIELD_PLAYSTATE only by its capital P, so the two strings
     * are not interchangeable.
     */
    public static final String PREF_PLAYSTATE = "Playstate";
    public static final String PREF_PLAYSTATEINIT = "PlayStateInit";
    public static final String PREF_FIRSTPLAY = "Firstplay";
    public static final String SHARED_PREF_NAME = "SAMusicPreference";

    /**
     * Booleans and toggles are carried as strings; AudioStructure uses JSON_VALUE_FALSE as the
     * starting value of mPlaying and mFavorite.
     */
    public static final String JSON_VALUE_FALSE = "false";
    public static final String JSON_VALUE_TRUE = "true";
    public static final String JSON_VALUE_ON = "on";
    public static final String JSON_VALUE_OFF = "off";
    public static final String JSON_VALUE_NO_CHANGE = "nochange";

    /**
     * RESULT_* are strings compared with equals, whereas REASON_OK below is the int 0 and must be
     * compared as a number.
     */
    public static final String RESULT_SUCCESS = "success";
    public static final String RESULT_FAIL = "fail";

    /* Command for music */
    public static final String MUSIC_CAPABILITY_FEATURE_IND = "capability-feature-ind";
    /**
     * Message types follow the pattern music-<name>-req, -rsp or -ind, except the two
     * capability-feature strings, which have no music- prefix.
     */
    public static final String MUSIC_CAPABILITY_FEATURE_RSP = "capability-feature-rsp";

    public static final String MUSIC_REMOTECONTROL_REQ = "music-remotecontrol-req";

    public static final String MUSIC_MEDIACHANGED_REQ = "music-mediachanged-req";
    public static final String MUSIC_MEDIACHANGED_IND = "music-mediachanged-ind";

    public static final String MUSIC_PLAYSTATECHANGE_RSP = "music-playstatechange-rsp";

    public static final String MUSIC_SETATTRIBUTE_REQ = "music-setattribute-req";
    public static final String MUSIC_SETATTRIBUTE_RSP = "music-setattribute-rsp";
    public static final String MUSIC_GETATTRIBUTE_REQ = "music-getattribute-req";
    public static final String MUSIC_GETATTRIBUTE_RSP = "music-getattribute-rsp";

    public static final String MUSIC_SETSOUNDPATH_REQ = "music-setsoundpath-req";
    public static final String MUSIC_SETSOUNDPATH_RSP = "music-setsoundpath-rsp";
    public static final String MUSIC_GETSOUNDPATH_REQ = "music-getsoundpath-req";
    public static final String MUSIC_GETSOUNDPATH_RSP = "music-getsoundpath-rsp";

    public static final String MUSIC_APPLIST_REQ = "music-applist-req";
    public static final String MUSIC_APPLIST_RSP = "music-applist-rsp";
    public static final String MUSIC_APPSELECT_REQ = "music-appselect-req";

    public static final String MUSIC_CHECKINGINSTALLATION_REQ = "music-checkinginstallation-req";
    public static final String MUSIC_CHECKINGINSTALLATION_RSP = "music-checkinginstallation-rsp";

    public static final String MUSIC_QUEUE_REQ = "music-queue-req";
    public static final String MUSIC_QUEUECHANGED_IND = "music-queuechanged-ind";
    public static final String MUSIC_QUEUEITEMSELECTED_REQ = "music-queueitemselected-req";

    public static final String MUSIC_DEVICENAME_REQ = "music-devicename-req";
    public static final String MUSIC_DEVICENAME_RSP = "music-devicename-rsp";

    public static final String MUSIC_REMOTEINITEXEC_RSP = "music-remoteinitexec-rsp";

    public static final String MUSIC_VOLUMECHANGE_RSP = "music-volumechange-rsp";

    public static final int REASON_OK = 0;

    /* Key values */
    public static final String JSON_VALUE_PRESSED = "pressed";
    /**
     * The words pressed and released give the key state and the others name the key; both kinds
     * are keys in SCANCODE_MAP and MEDIASESSION_KEYCODE_MAP.
     */
    public static final String JSON_VALUE_RELEASED = "released";
    public static final String JSON_VALUE_FORWARD = "forward";
    public static final String JSON_VALUE_BACKWARD = "backward";
    public static final String JSON_VALUE_PLAY = "play";
    public static final String JSON_VALUE_PAUSE = "pause";
    public static final String JSON_VALUE_STOP = "stop";
    public static final String JSON_VALUE_PLAYPAUSE = "playpause";
    public static final String JSON_VALUE_REWIND = "rewind";
    public static final String JSON_VALUE_FAST_FORWARD = "fastforward";
    /**
     * The REPEAT_* words, UP and DOWN have no entry in either key map, so a lookup returns null,
     * and unboxing that null to int throws NullPointerException.
     */
    public static final String JSON_VALUE_REPEAT_OFF = "repeatoff";
    public static final String JSON_VALUE_REPEAT_ALL = "repeatall";
    public static final String JSON_VALUE_REPEAT_ONE = "repeatone";
    public static final String JSON_VALUE_UP = "up";
    public static final String JSON_VALUE_DOWN = "down";

    /* Key code for key evnet */
    public static class KeyStatus {
        /**
         * Stored in SCANCODE_MAP next to the scan codes; 0 and 1 cannot be confused with any
         * KeyScanCode value, all of which lie between 163 and 208.
         */
        public static final int KEY_RELEASED = 0;
        public static final int KEY_PRESSED = 1;
    }

    public static class KeyScanCode {
        /**
         * These raw scan codes are not Android KeyEvent.KEYCODE_* values, so a code taken from
         * SCANCODE_MAP must not be mixed with one from MEDIASESSION_KEYCODE_MAP.
         */
        public static final int KEY_PLAY = 200;
        public static final int KEY_PAUSE = 201;
        public static final int KEY_STOP = 166;
        public static final int KEY_PLAY_PAUSE = 164;
        public static final int KEY_REWIND = 168;
        public static final int KEY_FAST_FORWARD = 208;
        /**
         * "forward" and "backward" map here to KEY_FORWARD and KEY_BACKWARD, while in
         * MEDIASESSION_KEYCODE_MAP they become KEYCODE_MEDIA_NEXT and KEYCODE_MEDIA_PREVIOUS, not
         * fast-forward or rewind.
         */
        public static final int KEY_FORWARD = 163;
        public static final int KEY_BACKWARD = 165;
    }

    /* Playback (android.media.session.MediaSession) */
    public static class MediaSessionExtra {
        public static final String EXTRA_REPEAT = "repeat";
        public static final String EXTRA_SHUFFLE = "shuffle";

        /**
         * REPEAT_ONE is 1 and REPEAT_ALL is 2, the reverse of the order in which the
         * JSON_VALUE_REPEAT_* words are declared (off, all, one), so convert by name, not by
         * position.
         */
        public static final int REPEAT_OFF = 0;
        public static final int REPEAT_ONE = 1;
        public static final int REPEAT_ALL = 2;

        public static final int SHUFFLE_OFF = 0;
        public static final int SHUFFLE_ON = 1;

        // This is the Google Music's queue position key
        public static final String METADATA_KEY_QUEUE_POSITION = "com.google.android.music.mediasession.METADATA_KEY_QUEUE_POSITION";

        public static final String ACTION_AVRCP = "com.samsung.android.bt.AVRCP";
        public static final String EXTRAS_INFO_REPEAT_FROM_SMUSIC = "com.sec.android.app.music.EXTRA_REPEAT";
        public static final String EXTRAS_INFO_SHUFFLE_FROM_SMUSIC = "com.sec.android.app.music.EXTRA_SHUFFLE";
    }

    /* Audio item fields */
    public static class AudioStructure {
        /**
         * Most fields are Strings, including mDuration, mId and mIndex, so numbers are held as
         * text; only mIndexOfPlaylist and playerType are ints.
         */
        public String mAlbum;
        public String mAlbumArtPath;
        public String mAlbumId;
        public String mArtist;
        public String mArtistId;
        public String mDisplay_Name;
        public String mDuration;
        /**
         * Starts as the string "-1", so tests against it need equals(); mPlaying and mFavorite
         * likewise start as the string JSON_VALUE_FALSE.
         */
        public String mId = "-1";
        public String mIndex;
        public String mPlaying = JSON_VALUE_FALSE;
        public String mTitle;
        public String mImage;
        /**
         * Left at the int default 0, the same value as a first position, whereas mIndex stays null
         * until set.
         */
        public int mIndexOfPlaylist;
        /**
         * PLAYER_TYPE_NONE is declared further down, but as a compile-time constant it is inlined,
         * so the forward reference compiles and gives 0.
         */
        public int playerType = PLAYER_TYPE_NONE;
        public String mFavorite = JSON_VALUE_FALSE;
    }

    public static final int PLAYER_TYPE_NONE = 0;
    public static final int PLAYER_TYPE_MUSIC = 1;
    public static final int PLAYER_TYPE_SEC_MUSIC = 2;

    /* Key value mapping for key event injection */
    public static final Map<String, Integer> SCANCODE_MAP = new HashMap<>();

    static {
        // One map holds two kinds of value, the key state under "released"/"pressed" and a scan
        // code under each key word, so a caller looks up each word separately, e.g. "pressed" then
        // "play" gives 1 and 200.
        SCANCODE_MAP.put(JSON_VALUE_RELEASED, KeyStatus.KEY_RELEASED);
        SCANCODE_MAP.put(JSON_VALUE_PRESSED, KeyStatus.KEY_PRESSED);

        SCANCODE_MAP.put(JSON_VALUE_FORWARD, KeyScanCode.KEY_FORWARD);
        SCANCODE_MAP.put(JSON_VALUE_PLAYPAUSE, KeyScanCode.KEY_PLAY_PAUSE);
        SCANCODE_MAP.put(JSON_VALUE_BACKWARD, KeyScanCode.KEY_BACKWARD);
        SCANCODE_MAP.put(JSON_VALUE_STOP, KeyScanCode.KEY_STOP);

        SCANCODE_MAP.put(JSON_VALUE_REWIND, KeyScanCode.KEY_REWIND);
        SCANCODE_MAP.put(JSON_VALUE_PLAY, KeyScanCode.KEY_PLAY);
        SCANCODE_MAP.put(JSON_VALUE_PAUSE, KeyScanCode.KEY_PAUSE);
        SCANCODE_MAP.put(JSON_VALUE_FAST_FORWARD, KeyScanCode.KEY_FAST_FORWARD);
    }

    /**
     * Same words as SCANCODE_MAP mapped to Android KeyEvent values instead, e.g. "released" then
     * "forward" gives KeyEvent.ACTION_UP and KEYCODE_MEDIA_NEXT.
     */
    public static final Map<String, Integer> MEDIASESSION_KEYCODE_MAP = new HashMap<>();

    static {
        MEDIASESSION_KEYCODE_MAP.put(JSON_VALUE_PRESSED, KeyEvent.ACTION_DOWN);
        MEDIASESSION_KEYCODE_MAP.put(JSON_VALUE_RELEASED, KeyEvent.ACTION_UP);

        MEDIASESSION_KEYCODE_MAP.put(JSON_VALUE_PLAYPAUSE, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        MEDIASESSION_KEYCODE_MAP.put(JSON_VALUE_PLAY, KeyEvent.KEYCODE_MEDIA_PLAY);
        MEDIASESSION_KEYCODE_MAP.put(JSON_VALUE_PAUSE, KeyEvent.KEYCODE_MEDIA_PAUSE);

        MEDIASESSION_KEYCODE_MAP.put(JSON_VALUE_STOP, KeyEvent.KEYCODE_MEDIA_STOP);
        MEDIASESSION_KEYCODE_MAP.put(JSON_VALUE_BACKWARD, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        MEDIASESSION_KEYCODE_MAP.put(JSON_VALUE_FORWARD, KeyEvent.KEYCODE_MEDIA_NEXT);

        MEDIASESSION_KEYCODE_MAP.put(JSON_VALUE_FAST_FORWARD, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
        MEDIASESSION_KEYCODE_MAP.put(JSON_VALUE_REWIND, KeyEvent.KEYCODE_MEDIA_REWIND);
    }

    /* Broadcast actions from music players */
    public static class MediaAction {
        public static final String ACTION_VOLUME_CHANGED = "android.media.VOLUME_CHANGED_ACTION";
        public static final String EXTRA_VOLUME_STREAM_TYPE = "android.media.EXTRA_VOLUME_STREAM_TYPE";

        /**
         * Each nested class gives one player's metadata-changed and play-state-changed actions;
         * all of them feed the 3RD_PARTY sets below except the Google and Samsung classes, whose
         * actions are added only to LISTEN_ACTIONS.
         */
        public static class GoProvider {
            public static final String META_CHANGED = "com.samsung.accessory.goproviders.samusic.metachanged";
            public static final String PLAYSTATE_CHANGED = "com.samsung.accessory.goproviders.samusic.playstatechanged";
        }

        public static class Asus {
            public static final String META_CHANGED = "com.asus.music.metachanged";
            public static final String PLAYSTATE_CHANGED = "com.asus.music.playstatechanged";
        }

        public static class Lg {
            public static final String META_CHANGED = "com.lge.music.metachanged";
            public static final String PLAYSTATE_CHANGED = "com.lge.music.playstatechanged";
        }

        public static class JetAudio {
            public static final String META_CHANGED = "com.jetappfactory.jetaudio.metachanged";
            public static final String PLAYSTATE_CHANGED = "com.jetappfactory.jetaudio.playstatechanged";
        }

        public static class Miui {
            public static final String META_CHANGED = "com.miui.player.metachanged";
            public static final String PLAYSTATE_CHANGED = "com.miui.player.playstatechanged";
        }

        public static class Sharp {
            public static final String META_CHANGED = "com.arcsoft.music_player.metachanged";
            public static final String PLAYSTATE_CHANGED = "com.arcsoft.music_player.playstatechanged";
        }

        public static class Sony {
            public static final String META_CHANGED = "com.sonyericsson.music.metachanged";
            public static final String PLAYSTATE_CHANGED = "com.sonyericsson.music.playstatechanged";
            public static final String PLAY_STARTED = "com.sonyericsson.music.playbackcontrol.ACTION_TRACK_STARTED";
            public static final String PLAY_PAUSED = "com.sonyericsson.music.playbackcontrol.ACTION_PAUSED";
        }

        public static class Zte {
            public static final String META_CHANGED = "cn.nubia.music.preset.metachanged";
            public static final String PLAYSTATE_CHANGED = "cn.nubia.music.preset.playstatechanged";
        }

        public static class Google {
            public static final String META_CHANGED = "com.android.music.metachanged";
            public static final String PLAYSTATE_CHANGED = "com.android.music.playstatechanged";
        }

        public static class Samsung {
            /**
             * MUSIC_STATUS_INFO goes into LISTEN_ACTIONS alone, and ADD_FAVORITE and
             * REMOVE_FAVORITE are added to no set here.
             */
            public static final String MUSIC_STATUS_INFO = "com.sec.android.music.musicservicecommnad.mediainfo";
            public static final String ADD_FAVORITE = "com.sec.android.app.music.intent.action.ADD_FAVORITE";
            public static final String REMOVE_FAVORITE = "com.sec.android.app.music.intent.action.REMOVE_FAVORITE";
        }

        /* Playing Meta info */
        public static final Set<String> META_CHANGED_3RD_PARTY = new HashSet<>();

        static {
            // GoProvider
            META_CHANGED_3RD_PARTY.add(GoProvider.META_CHANGED);
            // Asus
            META_CHANGED_3RD_PARTY.add(Asus.META_CHANGED);
            // Lg
            META_CHANGED_3RD_PARTY.add(Lg.META_CHANGED);
            // jetAudio
            META_CHANGED_3RD_PARTY.add(JetAudio.META_CHANGED);
            // Miui player (Xiaomi)
            META_CHANGED_3RD_PARTY.add(Miui.META_CHANGED);
            // Sharp
            META_CHANGED_3RD_PARTY.add(Sharp.META_CHANGED);
            // Sony
            META_CHANGED_3RD_PARTY.add(Sony.META_CHANGED);
            // Zte music
            META_CHANGED_3RD_PARTY.add(Zte.META_CHANGED);
        }

        /* Play Status Info */
        public static final Set<String> PLAY_STATE_CHANGED_3RD_PARTY = new HashSet<>();

        static {
            // GoProvider
            PLAY_STATE_CHANGED_3RD_PARTY.add(GoProvider.PLAYSTATE_CHANGED);
            // Asus
            PLAY_STATE_CHANGED_3RD_PARTY.add(Asus.PLAYSTATE_CHANGED);
            // Lg
            PLAY_STATE_CHANGED_3RD_PARTY.add(Lg.PLAYSTATE_CHANGED);
            // jetAudio
            PLAY_STATE_CHANGED_3RD_PARTY.add(JetAudio.PLAYSTATE_CHANGED);
            // Miui player (Xiaomi)
            PLAY_STATE_CHANGED_3RD_PARTY.add(Miui.PLAYSTATE_CHANGED);
            // Sharp
            PLAY_STATE_CHANGED_3RD_PARTY.add(Sharp.PLAYSTATE_CHANGED);
            // Sony
            PLAY_STATE_CHANGED_3RD_PARTY.add(Sony.PLAYSTATE_CHANGED);
            // These two extra actions also count as play-state changes, so this class contributes
            // three entries to PLAY_STATE_CHANGED_3RD_PARTY.
            PLAY_STATE_CHANGED_3RD_PARTY.add(Sony.PLAY_STARTED);
            PLAY_STATE_CHANGED_3RD_PARTY.add(Sony.PLAY_PAUSED);
            // Zte music
            PLAY_STATE_CHANGED_3RD_PARTY.add(Zte.PLAYSTATE_CHANGED);
        }

        /* Actions which we will try to listen */
        public static final Set<String> LISTEN_ACTIONS = new HashSet<>();

        static {
            // This block must stay below the two blocks that fill the 3RD_PARTY sets: static
            // initializers run in textual order, and if it ran first, addAll would copy empty
            // sets.
            LISTEN_ACTIONS.addAll(META_CHANGED_3RD_PARTY);

            // Google music
            LISTEN_ACTIONS.add(Google.META_CHANGED);

            // The result holds 8 meta actions, 10 play-state actions and 5 further actions, 23
            // distinct strings in all; being a HashSet, it has no fixed iteration order.
            LISTEN_ACTIONS.addAll(PLAY_STATE_CHANGED_3RD_PARTY);

            // Google music
            LISTEN_ACTIONS.add((Google.PLAYSTATE_CHANGED));

            // Samsung
            LISTEN_ACTIONS.add(Samsung.MUSIC_STATUS_INFO);

            // Volume
            LISTEN_ACTIONS.add(ACTION_VOLUME_CHANGED);

            // Connection
            LISTEN_ACTIONS.add(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        }
    }

}
