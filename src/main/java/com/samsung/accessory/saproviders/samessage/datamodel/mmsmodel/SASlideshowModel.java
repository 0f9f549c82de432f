/*
 * Holds an MMS slideshow as an ordered list of slide models plus a list of raw attachments, and
 * turns them into a PDU body for sending. Each slide or attachment added here gets this object and
 * all of the slideshow's own observers registered on it, so a data change below clears the cached
 * SMIL document and PDU body through onModelChanged. A running message size is adjusted on each
 * add, set and remove, and is rebuilt from media sizes when it has gone negative. toPduBody builds
 * media parts slide by slide, then attachment parts, then a serialized SMIL part; sync later
 * copies stored part URIs back onto the media.
 */
package com.samsung.accessory.saproviders.samessage.datamodel.mmsmodel;

import android.text.TextUtils;
import android.util.Log;

import com.samsung.accessory.saproviders.samessage.domparser.dom.model.SmilHelper;
import com.samsung.accessory.saproviders.samessage.domparser.dom.smil.parser.SmilXmlSerializer;
import com.samsung.accessory.saproviders.samessage.domparser.w3c.dom.smil.SMILDocument;
import com.samsung.accessory.saproviders.samessage.messaging.mms.ContentType;
import com.samsung.accessory.saproviders.samessage.messaging.mms.pdu.PduBody;
import com.samsung.accessory.saproviders.samessage.messaging.mms.pdu.PduPart;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class SASlideshowModel extends SAMmsModel implements List<SASlideModel>, SAIModelChangedObserver {
    /**
     * Prefix marking a source that names a content ID; it is stripped before the source is used as
     * the part's location and ID.
     */
    private static final String CID_COLON = "cid:";
    private static final String DESCRIPTION_UNSUPPORTED_OPERATION = "Operation not supported.";
    private static final String TAG = "GM/Mms slideshow";
    /**
     * Static switch read through getCheckMessageSizeforSlide; when false, checkMessageSize leaves
     * a negative total alone.
     */
    private static boolean sCheckMessageSize = true;
    /**
     * Running total kept by the add, set and remove methods; it can go negative and is then
     * repaired by checkMessageSize before the next growth.
     */
    private int mCurrentMessageSize;
    /**
     * Cleared together with mPduBodyCache by onModelChanged when a data change arrives.
     */
    private SMILDocument mDocumentCache;
    private PduBody mPduBodyCache;
    /**
     * Attachments that belong to no slide; each becomes its own part after the slide media, and
     * sync also fills in their URIs.
     */
    public final ArrayList<SAAttachmentModel> mRawAttachments;
    public final ArrayList<SASlideModel> mSlides;
    private final SALayoutModel mLayout;

    private SASlideshowModel() {
        mLayout = new SALayoutModel();
        mSlides = new ArrayList<>();
        mRawAttachments = new ArrayList<>();
    }

    public static SASlideshowModel createNew() {
        return new SASlideshowModel();
    }

    public static boolean getCheckMessageSizeforSlide() {
        return sCheckMessageSize;
    }

    /**
     * Builds the SMIL document from the current slides, then the body from it, and keeps both in
     * the cache fields.
     */
    public PduBody toPduBody() {
        if (mPduBodyCache == null || mRawAttachments != null) {
            mDocumentCache = SmilHelper.getDocument(this);
            mPduBodyCache = makePduBody(mDocumentCache);
        }
        return mPduBodyCache;
    }

    /**
     * Parts come out in a fixed order: one per non-null media item slide by slide, then one per
     * raw attachment, then the SMIL part last.
     */
    private PduBody makePduBody(SMILDocument document) {
        PduBody pduBody = new PduBody();
        StringBuffer logMessage = new StringBuffer();
        for (int i = 0; i < mSlides.size(); i++) {
            SASlideModel slide = mSlides.get(i);
            if (slide != null) {
                for (int j = 0; j < slide.size(); j++) {
                    SAMediaModel media = slide.get(j);
                    if (media != null) {
                        PduPart pduPart = new PduPart();
                        String src = media.getSrc();
                        // Text media with no text or with a vItem content type gets no part at
                        // all; other text parts carry the text's charset.
                        if (media.isText()) {
                            SATextModel text = (SATextModel) media;
                            if (TextUtils.isEmpty(text.getText()) || SAMediaModel.isVItem(media.getContentType())) {
                                continue;
                            }
                            pduPart.setCharset(text.getCharset());
                        } else {
                            // Non-text sources are renamed first and the new name is written back
                            // into the media, so the SMIL built afterwards refers to the same name
                            // as the part.
                            src = checkMediaFileName(i, media.getSrc());
                            media.setSrc(src);
                        }
                        pduPart.setContentType(checkDRMExtension(src, media.getContentType()).getBytes());
                        // For example "cid:img1" gives a content location and content ID of
                        // "img1".
                        boolean isCid = src.startsWith(CID_COLON);
                        if (isCid) {
                            src = src.substring(CID_COLON.length());
                        }
                        pduPart.setContentLocation(src.getBytes());
                        if (isCid) {
                            pduPart.setContentId(src.getBytes());
                        } else {
                            // A plain source's ID is its name without the last extension:
                            // "photo.jpg" gives "photo", while "photo" or ".jpg" (dot at position
                            // 0) stay whole.
                            int index = src.lastIndexOf(46);
                            pduPart.setContentId((index == -1 || index == 0 ? src : src.substring(0, index)).getBytes());
                        }
                        if (media.isText()) {
                            pduPart.setData(((SATextModel) media).getText().getBytes());
                        } else if (!media.isImage() && !media.isVideo() && !media.isAudio()) {
                            Log.w(TAG, logMessage.append("Unsupport media: ").append(media).toString());
                            logMessage.setLength(0);
                        } else {
                            // Image, video and audio parts point at the media's URI instead of
                            // holding bytes.
                            pduPart.setDataUri(media.getUri());
                        }
                        pduBody.addPart(pduPart);
                    }
                }
            }
        }
        // Attachment parts go after all slide media and before the SMIL part.
        makeVItemPart(pduBody);
        // The SMIL is rebuilt here so it carries the renamed media sources.
        mDocumentCache = SmilHelper.getDocument(this);
        makeSmilPart(mDocumentCache, pduBody);
        return pduBody;
    }

    private String checkDRMExtension(String src, String mimeType) {
        int extensionIndex = src.lastIndexOf(46);
        String ext = "";
        if (extensionIndex >= 0) {
            ext = src.substring(extensionIndex + 1);
        }
        return mimeType;
    }

    // Appends the slide index to the name when a later slide uses the same source name.
    private String checkMediaFileName(int slideNum, String src) {
        // Only later slides are scanned: "a.jpg" on slide 0 that also appears on slide 2 becomes
        // "a_2.jpg". Comparisons after a rename use the new name, so a further "a.jpg" on slide 3
        // no longer matches.
        int slide = slideNum + 1;
        while (slide < mSlides.size()) {
            SASlideModel slideModel = mSlides.get(slide);
            if (slideModel != null) {
                int slideCnt = slideModel.size();
                for (int k = 0; k < slideCnt; k++) {
                    if (slideNum != slide) {
                        SAMediaModel source = slideModel.get(k);
                        if (source != null) {
                            if (src.equals(source.getSrc())) {
                                int index = src.lastIndexOf(46);
                                // Without a dot the suffix goes at the end: "clip" becomes
                                // "clip_2".
                                if (index != -1) {
                                    src = new StringBuffer(src.substring(0, index)).append('_').append(slide).append(src.substring(index)).toString();
                                } else {
                                    src = new StringBuffer(src).append('_').append(slide).toString();
                                }
                                Log.v(TAG, new StringBuilder().append("changed file name changed, len = ").append(src.length()).toString());
                            }
                        }
                    }
                }
            }
            slide++;
        }
        return src;
    }

    /**
     * Each raw attachment becomes one part whose content ID and location are its source name, made
     * unique by appending its own index when another attachment shares the name: two "card.vcf"
     * entries at 0 and 1 become "card_0.vcf" and "card_1.vcf".
     */
    private synchronized void makeVItemPart(PduBody pb) {
        int rawMediaSize = 0;
        if (mRawAttachments != null) {
            rawMediaSize = mRawAttachments.size();
        }
        for (int i = 0; i < rawMediaSize; i++) {
            SAAttachmentModel node = mRawAttachments.get(i);
            PduPart newPart = new PduPart();
            String strId = node.getSrc();
            for (int j = 0; j < rawMediaSize; j++) {
                if (j != i) {
                    if (strId.equals(mRawAttachments.get(j).getSrc())) {
                        int index = strId.lastIndexOf(46);
                        if (index != -1) {
                            strId = new StringBuffer(strId.substring(0, index)).append('_').append(i).append(strId.substring(index)).toString();
                        } else {
                            strId = new StringBuffer(strId).append('_').append(i).toString();
                        }
                    }
                }
            }
            newPart.setContentId(strId.getBytes());
            newPart.setContentLocation(strId.getBytes());
            newPart.setContentType(node.mContentType.getBytes());
            newPart.setData(node.getData());
            // The data bytes are always set; the URI is added only when the attachment has one.
            if (node.getUri() != null) {
                newPart.setDataUri(node.getUri());
            }
            pb.addPart(newPart);
        }
    }

    /**
     * Serializes the SMIL into memory and appends it with the fixed ID "smil", location "smil.xml"
     * and type application/smil; a failure while closing the stream is only logged.
     */
    private void makeSmilPart(SMILDocument smil, PduBody pb) {
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            SmilXmlSerializer.serialize(smil, baos);
            PduPart part = new PduPart();
            part.setContentId("smil".getBytes());
            part.setContentLocation("smil.xml".getBytes());
            part.setContentType("application/smil".getBytes());
            part.setData(baos.toByteArray());
            pb.addPart(part);
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        }
    }

    public void setCurrentMessageSize(int size) {
        mCurrentMessageSize = size;
    }

    public int getCurrentMessageSize() {
        return mCurrentMessageSize;
    }

    public void increaseMessageSize(int increaseSize) {
        // Zero or negative amounts are ignored, so a negative argument never shrinks the total.
        if (increaseSize > 0) {
            mCurrentMessageSize += increaseSize;
        }
    }

    public void decreaseMessageSize(int decreaseSize) {
        // Zero or negative amounts are ignored, so a negative argument never grows the total.
        if (decreaseSize > 0) {
            mCurrentMessageSize -= decreaseSize;
        }
    }

    public SALayoutModel getLayout() {
        return mLayout;
    }

    /**
     * Null is refused with false. The size check runs before the total grows, so a negative total
     * is repaired first; on success the slide receives this object and its observers and a data
     * change is announced.
     */
    public synchronized boolean add(SASlideModel object) {
        boolean result = true;
        synchronized (this) {
            if (object == null) {
                result = false;
            } else {
                int increaseSize = object.getSlideSize();
                checkMessageSize();
                if (mSlides.add(object)) {
                    increaseMessageSize(increaseSize);
                    registerObserver(object);
                    notifyModelChanged(true);
                } else {
                    result = false;
                }
            }
        }
        return result;
    }

    public boolean addAll(Collection<? extends SASlideModel> collection) {
        throw new UnsupportedOperationException(DESCRIPTION_UNSUPPORTED_OPERATION);
    }

    /**
     * Detaches this object and each of its observers from every slide, then empties the list and
     * resets the size to zero. Raw attachments stay in place, and an empty slideshow sends no
     * notification.
     */
    public synchronized void clear() {
        if (!isEmpty()) {
            Iterator<SASlideModel> slideIterator = mSlides.iterator();
            while (slideIterator.hasNext()) {
                SASlideModel node = slideIterator.next();
                node.unregisterModelChangedObserver(this);
                Iterator<SAIModelChangedObserver> observerIterator = mModelChangedObservers.iterator();
                while (observerIterator.hasNext()) {
                    node.unregisterModelChangedObserver(observerIterator.next());
                }
            }
            mCurrentMessageSize = 0;
            mSlides.clear();
            notifyModelChanged(true);
        }
    }

    public boolean contains(Object object) {
        return mSlides.contains(object);
    }

    public boolean containsAll(Collection<?> collection) {
        return mSlides.containsAll(collection);
    }

    public boolean isEmpty() {
        return mSlides.isEmpty();
    }

    public Iterator<SASlideModel> iterator() {
        return mSlides.iterator();
    }

    /**
     * A successful removal lowers the size by the slide's size and strips every observer from the
     * removed slide; null or an absent object returns false without notifying.
     */
    public synchronized boolean remove(Object object) {
        boolean result = true;
        synchronized (this) {
            if (object == null) {
                result = false;
            } else if (mSlides.remove(object)) {
                SASlideModel removedSlide = (SASlideModel) object;
                decreaseMessageSize(removedSlide.getSlideSize());
                removedSlide.unregisterAllModelChangedObservers();
                notifyModelChanged(true);
            } else {
                result = false;
            }
        }
        return result;
    }

    public boolean removeAll(Collection<?> collection) {
        throw new UnsupportedOperationException(DESCRIPTION_UNSUPPORTED_OPERATION);
    }

    public boolean retainAll(Collection<?> collection) {
        throw new UnsupportedOperationException(DESCRIPTION_UNSUPPORTED_OPERATION);
    }

    public int size() {
        return mSlides.size();
    }

    public Object[] toArray() {
        return mSlides.toArray();
    }

    public <T> T[] toArray(T[] a) {
        return mSlides.toArray(a);
    }

    /**
     * The size check runs before the bounds check, so it happens even when the location then
     * throws; valid locations are 0 to size inclusive, and null is ignored without any
     * notification.
     */
    public synchronized void add(int location, SASlideModel object) throws ArrayIndexOutOfBoundsException {
        Log.d(TAG, new StringBuilder().append("Slide add location = ").append(location).toString());
        if (object != null) {
            int increaseSize = object.getSlideSize();
            checkMessageSize();
            if (location < 0 || location > mSlides.size()) {
                throw new ArrayIndexOutOfBoundsException("location size ArrayIndexOutOfBoundsException");
            }
            mSlides.add(location, object);
            increaseMessageSize(increaseSize);
            registerObserver(object);
            notifyModelChanged(true);
        }
    }

    public boolean addAll(int location, Collection<? extends SASlideModel> collection) {
        throw new UnsupportedOperationException(DESCRIPTION_UNSUPPORTED_OPERATION);
    }

    /**
     * An out-of-range index returns the first slide instead of throwing, e.g. get(5) on a
     * three-slide show gives slide 0; an empty show returns null.
     */
    public SASlideModel get(int location) {
        if (!isEmpty()) {
            return (location < 0 || location >= mSlides.size()) ? mSlides.get(0) : mSlides.get(location);
        }
        return null;
    }

    public int indexOf(Object object) {
        return mSlides.indexOf(object);
    }

    public int lastIndexOf(Object object) {
        return mSlides.lastIndexOf(object);
    }

    public ListIterator<SASlideModel> listIterator() {
        return mSlides.listIterator();
    }

    public ListIterator<SASlideModel> listIterator(int location) {
        return mSlides.listIterator(location);
    }

    /**
     * An index outside 0 to size - 1 returns null and changes nothing.
     */
    public synchronized SASlideModel remove(int location) {
        SASlideModel removedSlide;
        if (-1 >= location || location >= mSlides.size()) {
            removedSlide = null;
        } else {
            removedSlide = mSlides.remove(location);
            if (removedSlide != null) {
                decreaseMessageSize(removedSlide.getSlideSize());
                removedSlide.unregisterAllModelChangedObservers();
                notifyModelChanged(true);
            }
        }
        return removedSlide;
    }

    /**
     * Size moves by the difference: replacing a slide of size 300 with one of 500 adds 200 after a
     * size check, the reverse subtracts 200. The location goes straight to the list, so a bad
     * index throws from mSlides.get before anything changes; a null new slide leaves the size
     * unchanged.
     */
    public SASlideModel set(int location, SASlideModel object) {
        int addSize;
        int removeSize;
        SASlideModel oldSlide = mSlides.get(location);
        if (object != null) {
            addSize = object.getSlideSize();
            removeSize = 0;
            if (oldSlide != null) {
                removeSize = oldSlide.getSlideSize();
            }
            if (addSize > removeSize) {
                checkMessageSize();
                increaseMessageSize(addSize - removeSize);
            } else {
                decreaseMessageSize(removeSize - addSize);
            }
        }
        SASlideModel result = mSlides.set(location, object);
        if (result != null) {
            result.unregisterAllModelChangedObservers();
        }
        if (object != null) {
            registerObserver(object);
        }
        notifyModelChanged(true);
        return result;
    }

    public List<SASlideModel> subList(int start, int end) {
        return mSlides.subList(start, end);
    }

    /**
     * The layout and every slide get the same registration, so an observer of the slideshow also
     * hears changes from below.
     */
    protected void registerModelChangedObserverInDescendants(SAIModelChangedObserver observer) {
        mLayout.registerModelChangedObserver(observer);
        Iterator<SASlideModel> slideIterator = mSlides.iterator();
        while (slideIterator.hasNext()) {
            slideIterator.next().registerModelChangedObserver(observer);
        }
    }

    protected void unregisterModelChangedObserverInDescendants(SAIModelChangedObserver observer) {
        mLayout.unregisterModelChangedObserver(observer);
        Iterator<SASlideModel> slideIterator = mSlides.iterator();
        while (slideIterator.hasNext()) {
            slideIterator.next().unregisterModelChangedObserver(observer);
        }
    }

    protected void unregisterAllModelChangedObserversInDescendants() {
        mLayout.unregisterAllModelChangedObservers();
        Iterator<SASlideModel> slideIterator = mSlides.iterator();
        while (slideIterator.hasNext()) {
            slideIterator.next().unregisterAllModelChangedObservers();
        }
    }

    /**
     * Only data changes drop the caches; notifications sent with false, such as video playback
     * events, leave them.
     */
    public void onModelChanged(boolean dataChanged) {
        if (dataChanged) {
            mDocumentCache = null;
            mPduBodyCache = null;
        }
    }

    public synchronized void sync(PduBody pb) {
        Iterator<SASlideModel> slideIterator = mSlides.iterator();
        while (slideIterator.hasNext()) {
            SASlideModel slide = slideIterator.next();
            Iterator<SAMediaModel> mediaIterator = slide.iterator();
            while (mediaIterator.hasNext()) {
                SAMediaModel media = mediaIterator.next();
                // Media are matched to parts by source name against the part's content location; a
                // matched part without a content type stops the sync with
                // IllegalArgumentException.
                PduPart part = pb.getPartByContentLocation(media.getSrc());
                if (part != null) {
                    byte[] contentType = part.getContentType();
                    if (contentType == null) {
                        throw new IllegalArgumentException("Content-Type of the part may not be null.");
                    }
                    String type = new String(contentType);
                    // DRM parts leave the media's current URI untouched.
                    if (!ContentType.isDrmType(type)) {
                        media.setUri(part.getDataUri());
                    }
                } else if (slide.mParent.mRawAttachments.size() > 0) {
                    Iterator<SAAttachmentModel> attachmentIterator = slide.mParent.mRawAttachments.iterator();
                    while (attachmentIterator.hasNext()) {
                        SAAttachmentModel at = attachmentIterator.next();
                        part = pb.getPartByContentLocation(at.getSrc());
                        if (part != null) {
                            at.setUri(part.getDataUri());
                        }
                    }
                }
            }
        }
    }

    // Recomputes the message size from the media when the tracked value has gone negative.
    public void checkMessageSize() {
        if (getCheckMessageSizeforSlide() && mCurrentMessageSize < 0) {
            Log.e(TAG, "mCurrentMessageSize ERROR : " + mCurrentMessageSize);
            // Only slide media are summed; raw attachment sizes are left out of the rebuilt total.
            int messageSize = 0;
            Iterator<SASlideModel> slideIterator = mSlides.iterator();
            while (slideIterator.hasNext()) {
                SASlideModel slide = slideIterator.next();
                Iterator<SAMediaModel> mediaIterator = slide.iterator();
                while (mediaIterator.hasNext()) {
                    messageSize += mediaIterator.next().getMediaSize();
                }
            }
            mCurrentMessageSize = messageSize;
        }
    }

    public void addAttachment(SAAttachmentModel object) {
        // Appends the attachment after all existing ones.
        addAttachment(mRawAttachments.size(), object);
    }

    /**
     * The location must lie between 0 and the attachment count; the attachment's media size is
     * added and it is registered like a slide, while null is ignored.
     */
    public synchronized void addAttachment(int location, SAAttachmentModel object) {
        if (object != null) {
            int increaseSize = object.getMediaSize();
            checkMessageSize();
            mRawAttachments.add(location, object);
            increaseMessageSize(increaseSize);
            registerObserver(object);
            notifyModelChanged(true);
        }
    }

    private void registerObserver(SAMmsModel model) {
        // This slideshow is registered first so its caches clear on child changes, then each
        // observer currently on the slideshow.
        model.registerModelChangedObserver(this);
        Iterator<SAIModelChangedObserver> observerIterator = mModelChangedObservers.iterator();
        while (observerIterator.hasNext()) {
            SAIModelChangedObserver observer = observerIterator.next();
            model.registerModelChangedObserver(observer);
        }
    }
}
