package com.samsung.accessory.goproviders.savoicerecorder;

/**
 * Where the atoms of a voice memo file are: moov and its udta, and in udta the bookmarks (book,
 * bnum), the memo (memo with its image, thumbnail and text) and the speech-to-text data (sttd).
 * Positions are file offsets of the atom headers, lengths the atoms' sizes.
 */
public class SAVoiceRecorderM4aInfo {
    public String path;
    public int fileMoovLength;
    public long moovPos;
    public int fileUdtaLength;
    public long udtaPos;
    public boolean hasBookmarks;
    public int fileBookLength;
    public long bookPos;
    public int fileBnumLength;
    public long bnumPos;
    public boolean hasMemo;
    public int fileMemoLength;
    public long memoPos;
    public long filePos;
    public int fileImagLength;
    public long thumPos;
    public int fileThumLength;
    public long textPos;
    public int fileTextLength;
    public boolean hasSttd;
    public int fileSttdLength;
    public long sttdPos;
}
