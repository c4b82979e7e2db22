/*
 * Lists three news tag choices: ALL, TOP_NEWS and NONE.
 */
package com.garvonor.data.model;

public enum UANewsTag {
    ALL,
    TOP_NEWS,
    NONE
}
