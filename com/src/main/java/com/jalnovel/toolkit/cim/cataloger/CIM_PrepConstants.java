package com.jalnovel.toolkit.cim.cataloger;

/** Token literal values. */
public  interface CIM_PrepConstants {

  public static final int EOF = 0;
  /** RegularExpression Id. */
  public static final int SINGLE_LINE_COMMENT = 1;
  /** RegularExpression Id. */
  public static final int MULTI_LINE_COMMENT = 2;
  /** RegularExpression Id. */
  public static final int CHAR = 3;
  /** RegularExpression Id. */
  public static final int PRE_PRAGMA = 4;

  /** Lexical state. */
  public static final int DEFAULT = 0;

    /**
     * Indexed by the token ids above, so each entry must stay at the position of its id: "<CHAR>"
     * is tokenImage[3] because CHAR is 3.
     */
    public static final String[] tokenImage = {
    "<EOF>",
    "<SINGLE_LINE_COMMENT>",
    "<MULTI_LINE_COMMENT>",
    "<CHAR>",
    "<PRE_PRAGMA>",
  };


}
