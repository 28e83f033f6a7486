/*
 * Keys an annotated field can name; the params factory maps six of them.
 */
package cn.sharesdk.eunm;

public enum Property{
    TEXT,
    IMAGE_PATH,
    FILE_PATH,
    TITLE,
    IMAGE_URL,
    TITLE_URL,
    SHARE_TYPE,
    MUSIC_URL,
    IMAGE_DATA,
    SITE_URL,
    URL,
}
