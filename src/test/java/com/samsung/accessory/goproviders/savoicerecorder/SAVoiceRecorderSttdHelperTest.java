/*
 * The test builds the smallest M4A shape the reader accepts and writes it to a temp file: an ftyp
 * atom, then a moov atom holding an empty udta. SAVoiceRecorderM4aReader parses it into the info
 * that SAVoiceRecorderSttdHelper needs, and the helper writes one text entry into the file. A
 * second read must then find an sttd atom, and the udta, moov and file sizes must all grow to
 * match.
 */
package com.samsung.accessory.goproviders.savoicerecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.sec.android.app.voicenote.common.util.TextData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;

/** The memo's speech-to-text goes into its file as an sttd atom, sizes corrected. */
@RunWith(RobolectricTestRunner.class)
public class SAVoiceRecorderSttdHelperTest {

    /**
     * An atom is a 4-byte big-endian size that counts its own 8-byte header, then a 4-byte type,
     * then the body; an empty udta is 8 bytes, and a moov holding it is 16.
     */
    private static byte[] atom(String type, byte[] body) {
        return ByteBuffer.allocate(8 + body.length).putInt(8 + body.length).put(type.getBytes()).put(body).array();
    }

    @Test
    public void sttdAtomIsWrittenIntoUdta() throws Exception {
        File file = File.createTempFile("memo", ".m4a");
        byte[] udta = atom("udta", new byte[0]);
        byte[] moov = atom("moov", udta);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Four body bytes make this atom 12 bytes long, which is the 12 checked against the
            // file size at the end.
            out.write(atom("ftyp", new byte[4]));
            out.write(moov);
        }
        SAVoiceRecorderM4aInfo info = new SAVoiceRecorderM4aReader(file.getPath()).readFile();
        TextData text = new TextData();
        text.mText[0] = "hello";
        ArrayList<TextData> list = new ArrayList<TextData>();
        list.add(text);

        new SAVoiceRecorderSttdHelper(info, RuntimeEnvironment.getApplication()).overwriteSttd(list);

        SAVoiceRecorderM4aInfo after = new SAVoiceRecorderM4aReader(file.getPath()).readFile();
        assertTrue(after.hasSttd);
        // The udta holds only the new sttd, so its size is its own 8-byte header plus the sttd.
        assertEquals(after.fileUdtaLength, 8 + after.fileSttdLength);
        // The file is the 12-byte ftyp followed by moov, so moov's stored length must cover every
        // byte that was inserted.
        assertEquals(Files.size(file.toPath()), 12 + after.fileMoovLength);
    }
}
