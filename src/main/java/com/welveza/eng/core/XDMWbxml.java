package com.welveza.eng.core;

/**
 * WBXML tokens (WAP WBXML 1.3) and the SyncML 1.2 tag codes (OMA SyncML representation, code page
 * 0 SyncML, code page 1 MetInf) that the device-management parser reads and the session writes,
 * with the parser's result codes. A tag byte carries its code in the low six bits; 0x40 says the element has content.
 */
public interface XDMWbxml {
    /* global tokens */
    int WBXML_SWITCH_PAGE                   = 0x00;
    int WBXML_END                           = 0x01;
    int WBXML_STR_I                         = 0x03;
    int WBXML_STR_T                         = 0x83;
    int WBXML_OPAQUE                        = 0xC3;

    int WBXML_TAG_CONTENT                   = 0x40;
    int WBXML_TAG_MASK                      = 0x3F;

    /* code pages */
    int WBXML_PAGE_SYNCML                   = 0;
    int WBXML_PAGE_METINF                   = 1;

    /* SyncML 1.2 document header: version 1.2, public id 0x1201, UTF-8, no string table */
    int WBXML_VERSION_12                    = 0x02;
    int WBXML_PUBLIC_ID_SYNCML_12           = 0x1201;
    int WBXML_CHARSET_UTF8                  = 0x6A;

    /* code page 0: SyncML */
    int WBXML_TAG_ADD                       = 0x05;
    int WBXML_TAG_ALERT                     = 0x06;
    int WBXML_TAG_CMD                       = 0x0A;
    int WBXML_TAG_CMDID                     = 0x0B;
    int WBXML_TAG_CMDREF                    = 0x0C;
    int WBXML_TAG_CRED                      = 0x0E;
    int WBXML_TAG_DATA                      = 0x0F;
    int WBXML_TAG_EXEC                      = 0x11;
    int WBXML_TAG_FINAL                     = 0x12;
    int WBXML_TAG_GET                       = 0x13;
    int WBXML_TAG_ITEM                      = 0x14;
    int WBXML_TAG_LOCNAME                   = 0x16;
    int WBXML_TAG_LOCURI                    = 0x17;
    int WBXML_TAG_META                      = 0x1A;
    int WBXML_TAG_MSGID                     = 0x1B;
    int WBXML_TAG_MSGREF                    = 0x1C;
    int WBXML_TAG_NORESP                    = 0x1D;
    int WBXML_TAG_REPLACE                   = 0x20;
    int WBXML_TAG_RESPURI                   = 0x21;
    int WBXML_TAG_RESULTS                   = 0x22;
    int WBXML_TAG_SESSIONID                 = 0x25;
    int WBXML_TAG_SOURCE                    = 0x27;
    int WBXML_TAG_SOURCEREF                 = 0x28;
    int WBXML_TAG_STATUS                    = 0x29;
    int WBXML_TAG_SYNCBODY                  = 0x2B;
    int WBXML_TAG_SYNCHDR                   = 0x2C;
    int WBXML_TAG_SYNCML                    = 0x2D;
    int WBXML_TAG_TARGET                    = 0x2E;
    int WBXML_TAG_TARGETREF                 = 0x2F;
    int WBXML_TAG_VERDTD                    = 0x31;
    int WBXML_TAG_VERPROTO                  = 0x32;
    int WBXML_TAG_MOREDATA                  = 0x34;
    int WBXML_TAG_CORRELATOR                = 0x3C;

    /* code page 1: MetInf */
    int WBXML_TAG_FORMAT                    = 0x07;
    int WBXML_TAG_SIZE                      = 0x12;
    int WBXML_TAG_TYPE                      = 0x13;

    /* parser results */
    int WBXML_ERR_OK                        = 0;
    int WBXML_ERR_UNKNOWN_ELEMENT           = 2;
    int WBXML_ERR_NOT_EXPECTED_ELEMENT      = 3;
    int WBXML_ERR_BUFFER_END                = 4;
    int WBXML_ERR_ZEROBIT_TAG               = 8;
}
