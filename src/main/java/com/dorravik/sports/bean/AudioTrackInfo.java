/*
 * Plain holder pairing an audio track's language with its position.
 */
package com.dorravik.sports.bean;

public class AudioTrackInfo {
    public String lang;//语言
    public int position;//位置
}
