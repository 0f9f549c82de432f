/*
 * String constants naming configuration feature tags, grouped by area in static nested classes for
 * contacts, IMS, RIL and messaging. There is no logic, only compile-time constants, so callers
 * refer to the tags by field instead of repeating the literals.
 */
package com.samsung.accessory.saproviders.samessage.common;

public class SACscFeatureTag {
   /**
    * Contact feature tag keys. Each field value is the literal key text.
    */
   public static final class Contact {
      public static final String TAG_CSCFEATURE_CONTACT_ENABLEDYNCALLERIDMATCHINGDIGITWITHAUTOSIM = "CscFeature_Contact_EnableDynCallerIdMatchingDigitWithAutoSim";
      public static final String TAG_CSCFEATURE_CONTACT_ENABLEDOCOMOACCOUNTASDEFAULT = "CscFeature_Contact_EnableDocomoAccountAsDefault";
   }

   /**
    * IMS feature tag keys.
    */
   public static final class Ims {
      public static final String TAG_CSCFEATURE_IMS_SUPPORTJANSKY = "CscFeature_IMS_SupportJansky";
      public static final String TAG_CSCFEATURE_IMS_CONFIGMDMNTYPE = "CscFeature_IMS_ConfigMdmnType";
   }

   /**
    * RIL feature tag key; there is one entry.
    */
   public static final class RIL {
      public static final String TAG_CSCFEATURE_RIL_CALLERIDMATCHINGDIGIT = "CscFeature_RIL_CallerIdMatchingDigit";
   }

   /**
    * Messaging feature tag keys, the largest group at ten constants.
    */
   public static final class Message {
      public static final String TAG_CSCFEATURE_MESSAGE_DISABLEMMS = "CscFeature_Message_DisableMMS";
      public static final String TAG_CSCFEATURE_MESSAGE_CMASOPERATOR = "CscFeature_Message_CMASOperator";
      public static final String TAG_CSCFEATURE_MESSAGE_CONFIGOPGROUPMSG = "CscFeature_Message_ConfigOpGroupMsg";
      public static final String TAG_CSCFEATURE_MESSAGE_DISABLELOGS = "CscFeature_Message_DisableLogs";
      public static final String TAG_CSCFEATURE_MESSAGE_CREATENULLDB4EMPTYORIGINATOR = "CscFeature_Message_CreateNullDB4EmptyOriginator";
      public static final String TAG_CSCFEATURE_MESSAGE_ENABLEOMA13NAMEENCODING = "CscFeature_Message_EnableOMA13NameEncoding";
      public static final String TAG_CSCFEATURE_MESSAGE_ENABLEMMSUNICODEFILENAMEENCODING = "CscFeature_Message_EnableMmsUnicodeFilenameEncoding";
      public static final String TAG_CSCFEATURE_MESSAGE_CONFIGOPBACKUPSYNC = "CscFeature_Message_ConfigOpBackupSync";
      public static final String TAG_CSCFEATURE_MESSAGE_CONFIGDETAILERRORPOPUPWHENSENDING = "CscFeature_Message_ConfigDetailErrorPopupWhenSending";
      public static final String TAG_CSCFEATURE_MESSAGE_ENABLEDUALNUMBER4KOREA = "CscFeature_Message_EnableDualNumber4Korea";
   }
}
