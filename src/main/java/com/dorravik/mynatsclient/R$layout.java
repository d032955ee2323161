/*
 * Holds the layout resource ID that NoticeWindow inflates as its content.
 */
package com.dorravik.mynatsclient;

public final class R$layout {
    public static final int float_notice=0x7f0b004c;
}
