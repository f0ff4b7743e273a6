/*
 * Shared sentinel values: -1 marks an invalid value, id or index; two string constants serve as
 * keys.
 */
package com.draroza.zenfolio.core;

public class ConstantValues {

    public static final int INVALID_VALUE = -1;
    public static final long INVALID_ID = -1;

    public final static int INVALID_INDEX = -1;

    public final static String AUTHTOKEN_TYPE = "dasda";
    public final static String TOKEN_EXPIRATION_DATE = "dasd";


}
