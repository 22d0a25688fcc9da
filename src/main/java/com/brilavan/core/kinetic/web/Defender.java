package com.brilavan.core.kinetic.web;

/**
 * 网页下载任务描述
 */
public class Defender {
    public int notiType;
    public int openType;
    public int installType;
    public int needParam;
    public String title;
    public String linkUrl;
}
