/*
 * Strips a trailing encoded block from an event note and returns only the text before it.
 * getEncodeVersion finds which of two trailing patterns the note ends with, and decodeNote splits
 * on that pattern and keeps the first piece.
 */
package com.samsung.accessory.saproviders.sacalendar.utils;

public class DescriptionField {
  private static final String SINGLE_NEW_LINE = System.getProperty("line.separator");
  private static final String DOUBLE_NEW_LINE = SINGLE_NEW_LINE + SINGLE_NEW_LINE;

  private static final String CALENDAR_DESCRIPTION_STICKER_ID_PREFIX = "【STICKER】";
  private static final String CALENDAR_DESCRIPTION_STICKER_ID_SUFFIX = "【/STICKER】";
  /**
   * Version 0: optional one or two line breaks, an optional header, then a sticker tag pair ending
   * the note.
   */
  private static final String REGEX_VER_0 = "("+ SINGLE_NEW_LINE + "|"+ DOUBLE_NEW_LINE +")?(for SamsungCalendar\\s*)?"+
      CALENDAR_DESCRIPTION_STICKER_ID_PREFIX + ".*" +
      CALENDAR_DESCRIPTION_STICKER_ID_SUFFIX + "$";

  private static final String CALENDAR_DESCRIPTION_HEADER = "for SamsungCalendar";
  private static final String CALENDAR_DESCRIPTION_HEADER_V1 = "§§§ ";
  private static final String CALENDAR_DESCRIPTION_ENCODED_PREFIX = "【ENC】";
  private static final String CALENDAR_DESCRIPTION_ENCODED_SUFFIX = "【/ENC】";
  private static final String REGEX_VER_1_OR_HIGHER = "("+ SINGLE_NEW_LINE + "|"+ DOUBLE_NEW_LINE +")?" +
      CALENDAR_DESCRIPTION_HEADER_V1 + ".*\\s*" +
      CALENDAR_DESCRIPTION_ENCODED_PREFIX + ".*" +
      CALENDAR_DESCRIPTION_ENCODED_SUFFIX + "$";

  public static String decodeNote(String notes) {
    int version = getEncodeVersion(notes);

    switch (version) {
      case -1 : break;
      case 0: notes = decode(notes, REGEX_VER_0); break;
      case 1 : notes = decode(notes, REGEX_VER_1_OR_HIGHER); break;
      default : notes = ""; break;
    }

    return notes;
  }

  private static String decode(String notes, String regex) {
    // For Meeting followed by a line break and a sticker tag pair, Meeting is kept; when the block
    // is the whole note, split leaves no element and empty is returned.
    String[] firstApproach = notes.split(regex);
    if (firstApproach.length > 0) {
      return firstApproach[0];
    } else {
      return "";
    }
  }

  private static int getEncodeVersion(String notes) {
    int version = -1;
    if (notes != null) {
      // Any text, line breaks included, may precede the block; version 0 is tested first, and null
      // gives -1, leaving the note as is.
      if (notes.matches("[\\S\\s]*" + REGEX_VER_0)) {
        version = 0;
      } else if (notes.matches("[\\S\\s]*" + REGEX_VER_1_OR_HIGHER)) {
        version = 1;
      }
    }
    return version;
  }
}
