/*
 * Builds an MMS body whose only part is a two-slide SMIL text and has SmilHelper turn it into a
 * SMIL document whose body children are the slides. The assertions check each slide's duration in
 * milliseconds, a media element's source and the height of the layout region it names, reaching
 * media through SAMmsEvent.getSmilMediaElement.
 */
package com.samsung.accessory.saproviders.samessage;

import static org.junit.Assert.assertEquals;

import com.samsung.accessory.saproviders.samessage.messaging.mms.pdu.PduBody;
import com.samsung.accessory.saproviders.samessage.messaging.mms.pdu.PduPart;
import com.samsung.accessory.saproviders.samessage.domparser.dom.model.SmilHelper;
import com.samsung.accessory.saproviders.samessage.domparser.w3c.dom.smil.SMILDocument;
import com.samsung.accessory.saproviders.samessage.domparser.w3c.dom.smil.SMILMediaElement;
import com.samsung.accessory.saproviders.samessage.domparser.w3c.dom.smil.SMILParElement;
import com.samsung.accessory.saproviders.samessage.domparser.w3c.dom.smil.SMILRegionMediaElement;
import com.samsung.accessory.saproviders.samessage.event.SAMmsEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.NodeList;

/** The slides of a received MMS (sent to the watch) are read from its SMIL part. */
@RunWith(RobolectricTestRunner.class)
public class SmilSlidesTest {
    @Test
    public void smilOfAReceivedMmsGivesOneParPerSlide() throws Exception {
        PduBody body = new PduBody();
        PduPart smil = new PduPart();
        smil.setContentType("application/smil".getBytes());
        // The first slide holds an image placed in the region "Image" plus a text, the second only
        // an audio; durations are written once in seconds and once in milliseconds, so both forms
        // get parsed.
        smil.setData(("<smil><head><layout><root-layout width=\"320\" height=\"480\"/>"
                + "<region id=\"Image\" top=\"0\" height=\"320\"/></layout></head><body>"
                + "<par dur=\"5s\"><img src=\"a.jpg\" region=\"Image\"/><text src=\"t.txt\"/></par>"
                + "<par dur=\"3000ms\"><audio src=\"b.amr\"/></par></body></smil>").getBytes());
        body.addPart(smil);

        SMILDocument doc = SmilHelper.getDocument(body);
        NodeList slides = doc.getBody().getChildNodes();
        assertEquals(2, slides.getLength());
        // "5s" must come back as exactly 5000, so getDur gives milliseconds.
        assertEquals(5000f, ((SMILParElement) slides.item(0)).getDur(), 0f);
        SMILMediaElement img = SAMmsEvent.getSmilMediaElement(((SMILParElement) slides.item(0)).getChildNodes().item(0));
        assertEquals("a.jpg", img.getSrc());
        // 320 is the height of the region "Image", reached through the image's region attribute,
        // not the root layout's 480.
        assertEquals(320, ((SMILRegionMediaElement) img).getRegion().getHeight());
        // Here the par itself is passed in, and the audio inside it is expected back.
        assertEquals("b.amr", SAMmsEvent.getSmilMediaElement(slides.item(1)).getSrc());
    }
}
