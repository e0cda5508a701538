/*
 * LitePal row holding one captured image's record, with its id, name, file path and time, read and
 * written through plain getters and setters.
 */
package com.bridatec.album.hdata;

import org.litepal.crud.LitePalSupport;

/**
 * 抓拍信息表
 */
public class CapturehInfoDB extends LitePalSupport {
    private int ID;
    private String Name;//名称
    private String Path;//路径
    private long Time;//时间

    public int getID() {return ID;}

    public String getName() {return Name;}

    public String getPath() {return Path;}

    public long getTime() {return Time;}

    public void setID(int ID) {this.ID = ID;}

    public void setName(String name) {Name = name;}

    public void setPath(String path) {Path = path;}

    public void setTime(long time) {Time = time;}
}
