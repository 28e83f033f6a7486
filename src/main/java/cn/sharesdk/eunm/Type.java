/*
 * Content kinds a ShareType annotation can give an entity class.
 */
package cn.sharesdk.eunm;

public enum Type {
    TEXT,
    MUSIC,
    IMAGE,
    VIDEO,
    WEB
}
