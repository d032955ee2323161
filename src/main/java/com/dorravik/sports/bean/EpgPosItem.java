/*
 * Mutable date-and-position record that the constructor starts at empty and zero.
 */
package com.dorravik.sports.bean;

public class EpgPosItem {
    public String date;
    public int pos;
    public int date_pos;
    public EpgPosItem(){
        date="";
        pos=0;
        date_pos=0;
    }
}
