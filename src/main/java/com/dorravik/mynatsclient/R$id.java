/*
 * Holds the view ID NoticeWindow uses to find its notice text.
 */
package com.dorravik.mynatsclient;

public final class R$id {
    public static final int float_notice_content=0x7f080139;
}
