/*
 * Keeps MMS parts in the order they were added and finds one by Content-ID, Content-Location, name
 * or filename. Each lookup hands a selector constant to find. find scans the parts in order and
 * returns the first whose header bytes equal the wanted string's bytes.
 */
package com.samsung.accessory.saproviders.samessage.messaging.mms.pdu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The parts of a multipart MMS body in their order, looked up by any of their naming headers. */
public class PduBody {
    /**
     * These selectors tell find which part header to compare; any value other than the first three
     * falls to the filename case.
     */
    private static final int BY_CONTENT_ID = 0;
    private static final int BY_CONTENT_LOCATION = 1;
    private static final int BY_NAME = 2;
    private static final int BY_FILENAME = 3;

    private final List<PduPart> mParts = new ArrayList<PduPart>();

    public boolean addPart(PduPart part) {
        return mParts.add(part);
    }

    public PduPart getPart(int index) {
        return mParts.get(index);
    }

    public int getPartsNum() {
        return mParts.size();
    }

    /** The part whose Content-ID is exactly cid (brackets included, "<smil>"), or null. */
    public PduPart getPartByContentId(String cid) {
        return find(BY_CONTENT_ID, cid);
    }

    public PduPart getPartByContentLocation(String contentLocation) {
        return find(BY_CONTENT_LOCATION, contentLocation);
    }

    public PduPart getPartByName(String name) {
        return find(BY_NAME, name);
    }

    public PduPart getPartByFileName(String filename) {
        return find(BY_FILENAME, filename);
    }

    private PduPart find(int header, String value) {
        // A null value matches nothing, not even parts whose header is null.
        if (value == null) {
            return null;
        }
        // The platform default charset encodes the value, so matching is byte-exact: there is no
        // case folding.
        byte[] wanted = value.getBytes();
        for (PduPart part : mParts) {
            byte[] held;
            switch (header) {
                case BY_CONTENT_ID: held = part.getContentId(); break;
                case BY_CONTENT_LOCATION: held = part.getContentLocation(); break;
                case BY_NAME: held = part.getName(); break;
                default: held = part.getFilename(); break;
            }
            // A part that lacks the header holds null, so it never equals the non-null wanted
            // bytes; when headers repeat, the part added earliest wins.
            if (Arrays.equals(held, wanted)) {
                return part;
            }
        }
        return null;
    }
}
