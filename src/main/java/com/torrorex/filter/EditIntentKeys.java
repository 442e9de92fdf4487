/*
 * String keys that name Intent extras for an image URI, an image type and a title.
 */
package com.torrorex.filter;

public class EditIntentKeys {

    public static final String EXTRA_URI_EDIT_IMAGE = "intent_uri_edit_image";

    public static final String EXTRA_EDIT_IMAGE_TYPE = "intent_edit_image_type";
    public static final String EXTRA_EDIT_IMAGE_TITLE = "intent_edit_image_title";
}
