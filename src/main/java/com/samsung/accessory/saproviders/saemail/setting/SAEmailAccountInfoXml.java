/*
 * Keeps a small per-account settings store in an XML file named AccountInfo.xml in the app's
 * private files directory. For each email account it holds an id attribute, a display name and a
 * true/false check value. An instance must first load or create the document through loadXml,
 * createXml or loadOrCreateXml, which set the shared mFile, mDoc and mRoot fields. Every reading
 * or editing method then works on that in-memory DOM, and each edit writes the whole document back
 * through saveXml. The static entry points build a fresh instance and read account rows from the
 * email content provider. reconcileAccountInfoXml adds, renames and removes entries to match those
 * rows and reports what changed, while isXmlAccountChecked says whether one account's check value
 * is true.
 */
package com.samsung.accessory.saproviders.saemail.setting;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Pair;

import com.samsung.accessory.saproviders.saemail.SAEmailConfig;
import com.samsung.accessory.saproviders.saemail.SAEmailResourceHelper;
import com.samsung.accessory.saproviders.saemail.backend.SAEmailNotiLogs;
import com.samsung.accessory.saproviders.saemail.backend.SAEmailUtils;
import com.samsung.accessory.saproviders.saemail.datamodel.SAEmailJsonDM_DeviceToGear;
import com.samsung.accessory.saproviders.saemail.setting.activity.SAEmailSettingActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class SAEmailAccountInfoXml {
    /**
     * Target file for both parsing and saving; it is null until loadXml or createXml runs, so
     * saveXml cannot be used before then.
     */
    private File mFile;
    private Document mDoc;
    /**
     * Document element, named AccInfo when created here; account elements are appended to it, and
     * its child count bounds the loops in getAccountInfoList and getAccountCount.
     */
    private Node mRoot;
    private DocumentBuilder mDocBuilder;
    private DocumentBuilderFactory mDocFactory;
    private static String TAG = "SAEmailAccountInfoXml";

    /**
     * Returns true when an existing file parsed; otherwise createXml replaces any missing or
     * unreadable file with an empty AccInfo root and saves it, so false means no DocumentBuilder
     * could be made.
     */
    public boolean loadOrCreateXml(Context context) {
        boolean ret = loadXml(context);
        if (!ret) {
            ret = createXml(context);
        }
        return ret;
    }

    private boolean loadXml(Context context) {
        mDocFactory = DocumentBuilderFactory.newInstance();
        try {
            mDocBuilder = mDocFactory.newDocumentBuilder();
            mFile = context.getFileStreamPath("AccountInfo.xml");
            // A missing file is not an error: control falls through to return false so the caller
            // can create one.
            if (mFile.exists()) {
                mDoc = mDocBuilder.parse(mFile);
                mRoot = mDoc.getDocumentElement();
                SAEmailNotiLogs.LogD(TAG, "xml has been loaded.");
                return true;
            }
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch(SAXException e) {
            e.printStackTrace();
        } catch(IOException e) {
        }
        return false;
    }

    private boolean createXml(Context context) {
        mDocFactory = DocumentBuilderFactory.newInstance();
        try {
            mDocBuilder = mDocFactory.newDocumentBuilder();
            mFile = context.getFileStreamPath("AccountInfo.xml");
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        // Guarded because the catch above lets execution continue after newDocumentBuilder fails.
        if(mDocBuilder != null) {
            mDoc = mDocBuilder.newDocument();
            mRoot = mDoc.createElement("AccInfo");
            mDoc.appendChild(mRoot);
            SAEmailNotiLogs.LogD(TAG, "xml has been created.");
            // Saved at once, overwriting any previous contents, so the file exists on disk even
            // before any account is added.
            saveXml();
            return true;
        }
        SAEmailNotiLogs.LogD(TAG, "fail to create xml.");
        return false;
    }

    /**
     * Serializes the whole of mDoc into mFile with a transformer built without a stylesheet, which
     * copies the DOM as it is; failures are only printed, so callers cannot tell whether the write
     * happened.
     */
    private void saveXml() {
        TransformerFactory transformerFactory = TransformerFactory.newInstance();
        try {
            Transformer transformer = transformerFactory.newTransformer();
            DOMSource source = new DOMSource(mDoc);
            StreamResult result = new StreamResult(mFile);
            transformer.transform(source, result);
            SAEmailNotiLogs.LogD(TAG, "xml has been saved.");
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the text of each displayName child and saves after each replacement. The account
     * must exist: a null lookup makes getChildNodes throw NullPointerException, which is why the
     * only caller reaches it after hasAccount and isAccountNameChanged.
     */
    private void changeAccountName(int accId, String accountName) {
        String accIdVal = Integer.toString(accId);
        Node account = mDoc.getElementById(accIdVal);
        NodeList list = account.getChildNodes();
        for(int i = 0; i < list.getLength(); i++) {
            Node item = list.item(i);
            String name = item.getNodeName();
            if("displayName".equalsIgnoreCase(name)) {
                item.setTextContent(accountName);
                saveXml();
            }
        }
    }

    /**
     * Appends an account element with an id attribute, a displayName child holding emailaddr and a
     * checkVal child holding check, in that order, then saves. Duplicate ids are not checked here,
     * so callers test hasAccount first; getAccountInfoList relies on displayName being the first
     * child.
     */
    public void addAccount(int accId, String emailaddr, String check) {
        Element account = mDoc.createElement("account");
        mRoot.appendChild(account);
        Attr attr = mDoc.createAttribute("id");
        String accIdVal = Integer.toString(accId);
        attr.setValue(accIdVal);
        account.setAttributeNode(attr);
        Element emailAddress = mDoc.createElement("displayName");
        emailAddress.appendChild(mDoc.createTextNode(emailaddr));
        account.appendChild(emailAddress);
        Element checkVal = mDoc.createElement("checkVal");
        checkVal.appendChild(mDoc.createTextNode(check));
        account.appendChild(checkVal);
        SAEmailNotiLogs.LogD(TAG, accId + " is added");
        saveXml();
    }

    /**
     * Builds id and name pairs for the stored accounts, without colors.
     */
    public ArrayList<SAEmailJsonDM_DeviceToGear.AccountInfo> getAccountInfoList() {
        ArrayList<SAEmailJsonDM_DeviceToGear.AccountInfo> accountsList = new ArrayList<SAEmailJsonDM_DeviceToGear.AccountInfo>();
        NodeList accounts = mRoot.getChildNodes();
        int length = accounts.getLength();

        // Runs once per child of the root and takes the i-th element from the document-wide
        // account list; indexes past that list give null and are skipped. With two account
        // children, i is 0 and 1 and both are read.
        for(int i = 0; i < length; i++) {
            Node account = mDoc.getElementsByTagName("account").item(i);
            if(account != null) {
                NamedNodeMap attr = account.getAttributes();
                NodeList nodeName = account.getChildNodes();

                Node nodeAttr = attr.getNamedItem("id");
                if(nodeAttr != null) {
                    String id = nodeAttr.getTextContent();
                    // Takes the first child as the name, matching the order addAccount writes; any
                    // other first node, such as a whitespace text node, would be read instead.
                    Node nodeDisplayName = nodeName.item(0);
                    String displayName = nodeDisplayName.getTextContent();
                    // Integer.parseInt throws NumberFormatException if the id attribute is not a
                    // decimal integer, and nothing here catches it.
                    SAEmailJsonDM_DeviceToGear.AccountInfo accInfo = new SAEmailJsonDM_DeviceToGear.AccountInfo.Builder(Integer.parseInt(id), displayName).build();
                    accountsList.add(accInfo);
                }
            }
        }
        return accountsList;
    }

    /**
     * Returns (checked, unchecked). An account counts as checked when a checkVal child parses as
     * true, ignoring case; any other account, including one without checkVal, counts as unchecked.
     * For three accounts with values true, false and TRUE the result is (2, 1).
     */
    public Pair<Integer, Integer> getAccountCount() {
        NodeList accounts = mRoot.getChildNodes();
        int length = accounts.getLength();
        int countOfAccount = 0;
        int checkTrueCount = 0;
        int checkFalseCount = 0;

        for(int i = 0; i < length; i++) {
            Node account = mDoc.getElementsByTagName("account").item(i);
            if(account != null) {
                countOfAccount++;
                NodeList list = account.getChildNodes();
                for(int listindex = 0; listindex < list.getLength(); listindex++) {
                    Node item = list.item(listindex);
                    if("checkVal".equalsIgnoreCase(item.getNodeName())) {
                        String check = item.getTextContent();
                        if(Boolean.parseBoolean(check)) {
                            checkTrueCount++;
                        }
                    }
                }
            }
        }
        checkFalseCount = (countOfAccount - checkTrueCount);
        return new Pair<Integer, Integer>(checkTrueCount, checkFalseCount);
    }

    /**
     * Detaches the account element and saves. Only DOMException is caught: if no element has this
     * id, getParentNode throws NullPointerException before the save, so callers pass ids read from
     * the document.
     */
    public void removeAccount(int accId) {
        String accIdVal = Integer.toString(accId);
        Element account = mDoc.getElementById(accIdVal);
        try {
            account.getParentNode().removeChild(account);
            SAEmailNotiLogs.LogD(TAG, accId + " is removed");
        } catch (DOMException e) {
            e.printStackTrace();
        }
        saveXml();
    }

    /**
     * Writes "true" or "false" into the account's checkVal and saves; as in changeAccountName, the
     * account must exist or getChildNodes throws NullPointerException.
     */
    public void setCheck(int accId, boolean check) {
        String accIdVal = Integer.toString(accId);
        String checkVal = Boolean.toString(check);
        Node account = mDoc.getElementById(accIdVal);
        NodeList list = account.getChildNodes();
        for(int i = 0; i < list.getLength(); i++) {
            Node item = list.item(i);
            String name = item.getNodeName();
            if("checkVal".equalsIgnoreCase(name)) {
                item.setTextContent(checkVal);
                saveXml();
            }
        }
    }

    /**
     * Returns false when the account or its checkVal is absent; with several checkVal children the
     * last one decides, and only "true" in any letter case parses as true.
     */
    public boolean getCheck(int accId) {
        SAEmailNotiLogs.LogD(TAG, "accountId : " + accId);
        boolean result = false;
        String check = null;
        String accIdVal = Integer.toString(accId);
        Node account = mDoc.getElementById(accIdVal);
        if(account != null) {
            NodeList list = account.getChildNodes();
            for(int i = 0; i < list.getLength(); i++) {
                Node item = list.item(i);
                if("checkVal".equalsIgnoreCase(item.getNodeName())) {
                    check = item.getTextContent();
                    SAEmailNotiLogs.LogD(TAG, "check : " + check);
                    result = Boolean.parseBoolean(check);
                }
            }
        }
        return result;
    }

    /**
     * Presence test used before every add, rename and check lookup; it depends entirely on
     * getElementById resolving the id string.
     */
    public boolean hasAccount(int accId) {
        String accIdVal = Integer.toString(accId);
        Node account = mDoc.getElementById(accIdVal);
        if (account == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Compares the first displayName with accName ignoring case, so a rename that only changes
     * case, such as Work to work, reports false and is not written. An account without displayName
     * also reports false, and the account must exist or getChildNodes throws.
     */
    private boolean isAccountNameChanged(int accId, String accName) {
        boolean isChanged = false;
        String accIdVal = Integer.toString(accId);
        Node account = mDoc.getElementById(accIdVal);
        NodeList list = account.getChildNodes();
        for(int i = 0; i < list.getLength(); i++) {
            Node item = list.item(i);
            String name = item.getNodeName();
            if(!"displayName".equalsIgnoreCase(name)) continue;
            if(!item.getTextContent().equalsIgnoreCase(accName)) {
                isChanged = true;
            }
            // Stops after the first displayName whatever the comparison gave.
            break;
        }
        return isChanged;
    }

    /**
     * Uses a throwaway instance, so nothing it loads is shared with other callers. A file that
     * loads is read as it is, without syncing. Only when loading fails is the file rebuilt from
     * the provider, and then the check is read only if the rebuilt ids match the provider's. Every
     * other path returns false.
     */
    public static boolean isXmlAccountChecked(int accountId, Context sContext) {
        boolean accountChecked = false;

        SAEmailNotiLogs.LogD(TAG, "isXmlAccountChecked");
        SAEmailAccountInfoXml accInfoXml = new SAEmailAccountInfoXml();
        boolean loaded = accInfoXml.loadXml(sContext);
        if(loaded) {
            SAEmailNotiLogs.LogD(TAG, "xml exists");
            boolean check = getCheckFromXml(accInfoXml, accountId);
            if(check) {
                SAEmailNotiLogs.LogD(TAG, "checked, allow to send noti to gear for this account");
                return true;
            } else {
                return accountChecked;
            }
        } else {
            SAEmailNotiLogs.LogD(TAG, "xml doesn't exists, create and sync accountInfo from db");
            boolean result = syncAccountInfoToXml(accInfoXml, sContext);
            if(result) {
                boolean check = getCheckFromXml(accInfoXml, accountId);
                if(check) {
                    SAEmailNotiLogs.LogD(TAG, "checked, allow to send noti to gear for this account");
                    return true;
                } else {
                    return accountChecked;
                }
            } else {
                return accountChecked;
            }
        }
    }

    /**
     * True only when the account is stored and its checkVal parses as true; an unknown account
     * gives false.
     */
    private static boolean getCheckFromXml(SAEmailAccountInfoXml accInfoXml, int accountId) {
        SAEmailNotiLogs.LogD(TAG, "getCheckFromXml");
        boolean hasAccount = accInfoXml.hasAccount(accountId);
        SAEmailNotiLogs.LogD(TAG, "hasAccount : " + hasAccount);
        if(hasAccount) {
            boolean check = accInfoXml.getCheck(accountId);
            if(check) {
                return true;
            }
        } else {
            SAEmailNotiLogs.LogD(TAG, "this account isn't in xml");
        }
        return false;
    }

    /**
     * Starts from an empty document via createXml, which overwrites whatever was on disk, then
     * adds every provider account with check "true". Returns whether the stored ids match the ids
     * read; if createXml fails, nothing is queried and false is returned.
     */
    private static boolean syncAccountInfoToXml(SAEmailAccountInfoXml accInfoXml, Context sContext) {
        SAEmailNotiLogs.LogD(TAG, "syncAccountInfoToXml");
        boolean result = false;
        boolean created = accInfoXml.createXml(sContext);

        if(created) {
            int index = 0;
            int accountId = -1;
            String displayName = null;
            String email = null;
            ArrayList<SAEmailJsonDM_DeviceToGear.AccountInfo> dbAccountIds = new ArrayList<SAEmailJsonDM_DeviceToGear.AccountInfo>();
            Cursor cursor = null;
            Uri URI = SAEmailConfig.getAccountUri();
            String[] PROJ = SAEmailSettingActivity.EMAIL_ACCOUNT_CONTENT_PROJECTION;
            String SEL = "emailAddress!='snc@snc.snc'";
            try {
                cursor = sContext.getContentResolver().query(URI, PROJ, SEL, null, null);
                if(cursor != null) {
                    int headerCount = cursor.getCount();
                    // moveToFirst is called only for a non-empty cursor, so the do-while never
                    // reads from an empty result.
                    if(headerCount > 0) {
                        cursor.moveToFirst();
                        do {
                            SAEmailNotiLogs.LogD(TAG, "copyAccountInfoToXml : Accounts index : " + index + " headerCount  " + headerCount);
                            // Columns 0, 1 and 2 are read as id, display name and email address,
                            // following the order of EMAIL_ACCOUNT_CONTENT_PROJECTION.
                            accountId = cursor.getInt(0);
                            email = cursor.getString(2);
                            displayName = cursor.getString(1);

                            // A null address or one without @ throws here; the catch below logs it
                            // and stops reading rows, while rows already read stay in both lists.
                            String[] emailParts = email.split("@");
                            String domain = emailParts[1].trim();
                            if(emailParts[0].equals("snc") && domain.equals("snc.snc")) {
                                // continue in a do-while jumps to the while condition, so the
                                // cursor still advances.
                                continue;
                            }

                            SAEmailJsonDM_DeviceToGear.AccountInfo accInfo = new SAEmailJsonDM_DeviceToGear.AccountInfo.Builder(accountId, displayName)
                                    .accName(email)
                                    .accColor(SAEmailResourceHelper.getInstance(sContext).getAccountColorInt(accountId))
                                    .build();
                            dbAccountIds.add(accInfo);

                            // createXml has just emptied the document, so this only skips an id
                            // that appears twice in the cursor.
                            if(!accInfoXml.hasAccount(accountId)) {
                                // Here the email address, not the display name, is stored as the
                                // displayName text.
                                accInfoXml.addAccount(accountId, email, "true");
                            }
                        } while(cursor.moveToNext());
                    }
                }
            } catch(Exception e) {
                SAEmailNotiLogs.LogE(TAG, "syncAccountInfoToXml : " + e.toString());

            } finally {
                SAEmailUtils.closeCursor(cursor);
            }

            // Rereads the ids from the DOM so the comparison reflects what was actually appended.
            ArrayList<SAEmailJsonDM_DeviceToGear.AccountInfo> xmlAccountIds = accInfoXml.getAccountInfoList();
            result = compareXmlAndDb(dbAccountIds, xmlAccountIds);
        }
        return result;
    }

    /**
     * Checks that every id on each side occurs on the other, ignoring order and repeats; names and
     * colors are not compared. For db ids [1, 2] and xml ids [2, 1] it returns true, while xml ids
     * [1] fail in the second loop because 2 is missing.
     */
    private static boolean compareXmlAndDb(ArrayList<SAEmailJsonDM_DeviceToGear.AccountInfo> dbAccountIds, ArrayList<SAEmailJsonDM_DeviceToGear.AccountInfo> xmlAccountIds) {
        SAEmailNotiLogs.LogD(TAG, "compareXmlAndDb");
        boolean found = false;
        for (SAEmailJsonDM_DeviceToGear.AccountInfo xmlAccId : xmlAccountIds) {
            found = false;
            for (int i = 0; i < dbAccountIds.size(); i++) {
                if (xmlAccId.getAccountId() == dbAccountIds.get(i).getAccountId()) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                SAEmailNotiLogs.LogD(TAG, "cannot find db accountId : " + xmlAccId);
                return false;
            }
        }

        for (SAEmailJsonDM_DeviceToGear.AccountInfo dbAccId : dbAccountIds) {
            found = false;
            for (int i = 0; i < xmlAccountIds.size(); i++) {
                if (dbAccId.getAccountId() == xmlAccountIds.get(i).getAccountId()) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                SAEmailNotiLogs.LogD(TAG, "cannot find xml accountId : " + dbAccId);
                return false;
            }
        }
        SAEmailNotiLogs.LogD(TAG, "accountInfo in xml is the same as db");
        return true;
    }

    /**
     * Returns the reconciled instance, or null when the file could neither be loaded nor created;
     * the change flag and deleted ids are discarded.
     */
    public static SAEmailAccountInfoXml getAccountInfoXml(Context ctx) {
        AccountInfoBundle ret = reconcileAccountInfoXml(ctx);

        return ret.getAccInfoXml();
    }

    /**
     * Loads or creates the file, then walks the provider's accounts. Unknown ids are added with
     * their display name and check "true", and stored entries whose name differs other than by
     * case are renamed. Stored ids absent from a completed query are removed. Example: stored ids
     * 5 and 7 against provider ids 5 and 9 add 9 and remove 7, giving deleted ids [7] and
     * isChanged true.
     */
    public static AccountInfoBundle reconcileAccountInfoXml(Context ctx) {
        AccountInfoBundle ret = new AccountInfoBundle();
        SAEmailAccountInfoXml accInfoXml = new SAEmailAccountInfoXml();
        if( accInfoXml.loadOrCreateXml(ctx)) {
            ArrayList<SAEmailJsonDM_DeviceToGear.AccountInfo> dbAccInfoList = new ArrayList<SAEmailJsonDM_DeviceToGear.AccountInfo>();
            Cursor cursor = null;
            Uri URI = SAEmailConfig.getAccountUri();
            String[] PROJ = SAEmailSettingActivity.EMAIL_ACCOUNT_CONTENT_PROJECTION;
            String SEL = "emailAddress!='snc@snc.snc'";
            boolean dbRead = false;
            try {
                cursor = ctx.getContentResolver().query(URI, PROJ, SEL, null, null);
                // A null cursor or zero rows skips the loop; moveToFirst is reached only when a
                // row exists.
                if(cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        int accountId = cursor.getInt(0);
                        String displayName = cursor.getString(1);
                        String email = cursor.getString(2);
                        // A null address throws NullPointerException here and ends the loop
                        // through the catch; the skip itself still moves on through moveToNext.
                        if(email.equals("snc@snc.snc")) {
                            continue;
                        }
                        SAEmailJsonDM_DeviceToGear.AccountInfo accInfo = new SAEmailJsonDM_DeviceToGear.AccountInfo.Builder(accountId, displayName).accName(email)
                                .accColor(SAEmailResourceHelper.getInstance(ctx).getAccountColorInt(accountId))
                                .build();

                        dbAccInfoList.add(accInfo);

                        if( !accInfoXml.hasAccount(accountId) ) {
                            accInfoXml.addAccount(accountId, displayName, "true");
                            // A new account is added.
                            ret.setIsChanged(true);
                        } else {
                            if ( accInfoXml.isAccountNameChanged(accountId, displayName) ) {
                                accInfoXml.changeAccountName(accountId, displayName);
                                // Account name is changed.
                                ret.setIsChanged(true);
                            }
                        }
                    } while(cursor.moveToNext());
                }
                // Reached only when the query and the whole loop finished without throwing; a
                // cursor with zero rows still counts as read, so the pass below then removes every
                // stored account.
                dbRead = cursor != null;
            } catch (Exception e) {
                SAEmailNotiLogs.LogE(TAG, "reconcileAccountInfoXml : " + e.toString());
            } finally {
                SAEmailUtils.closeCursor(cursor);
            }

            // This list is a copy built from the DOM, so removing accounts from the document
            // inside the loop does not disturb the iteration. If the query returned no cursor or
            // the query or the loop threw, no stored account is removed here.
            ArrayList<SAEmailJsonDM_DeviceToGear.AccountInfo> xmlAccInfoList = accInfoXml.getAccountInfoList();
            boolean found = false;
            for (SAEmailJsonDM_DeviceToGear.AccountInfo xmlAccInfo : xmlAccInfoList) {
                found = false;
                int xmlAccId = xmlAccInfo.getAccountId();
                for (SAEmailJsonDM_DeviceToGear.AccountInfo dbAccInfo : dbAccInfoList) {

                    if (xmlAccId == dbAccInfo.getAccountId()) {
                        found = true;
                        break;
                    }
                }

                // Each removeAccount call saves the file, and the ids are recorded in removal
                // order.
                if (!found && dbRead) {
                    accInfoXml.removeAccount(xmlAccId);
                    // An existing account may be deleted.
                    ret.setIsChanged(true);
                    ret.putDeletedAccountId(xmlAccId);
                }
            }
            // Set only on this branch, so a bundle whose load and create both failed holds null
            // XML, isChanged false and no deleted ids.
            ret.setAccountInfoXml(accInfoXml);
        }

        return ret;
    }

    /**
     * Result of reconcileAccountInfoXml: the reconciled instance, whether anything was added,
     * renamed or removed, and the ids that were removed.
     */
    static public class AccountInfoBundle {
        /**
         * reconcileAccountInfoXml only ever sets this to true, so one change anywhere in a run
         * leaves it true.
         */
        private boolean mIsChanged = false;
        private SAEmailAccountInfoXml mAccInfoXml = null;
        private ArrayList<Integer> mDeletedAccountIds = new ArrayList<Integer>();

        public AccountInfoBundle() {
        }

        public void setAccountInfoXml(SAEmailAccountInfoXml accountInfoXml) {
            mAccInfoXml = accountInfoXml;
        }

        public void setIsChanged(boolean isChanged) {
            mIsChanged = isChanged;
        }

        public SAEmailAccountInfoXml getAccInfoXml() {
            return this.mAccInfoXml;
        }

        public void putDeletedAccountId(int accountId) {
            mDeletedAccountIds.add(accountId);
        }

        /**
         * Returns the bundle's own list, so changes made by a caller are seen by later calls.
         */
        public ArrayList<Integer> getDeletedAccountIds() {
            return mDeletedAccountIds;
        }

        public boolean isChanged() {
            return this.mIsChanged;
        }
    }
}
