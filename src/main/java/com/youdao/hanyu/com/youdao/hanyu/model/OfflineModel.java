package com.youdao.hanyu.com.youdao.hanyu.model;

import com.google.gson.annotations.SerializedName;

/**
 * Describes one downloadable resource package as read by Gson. Each SerializedName equals its
 * field name, so a field can be renamed without changing the JSON key. Keys missing from the JSON
 * leave sizes and version at 0 and strings at null. Both sizes are long, so packages over 2 GB do
 * not overflow.
 */
public class OfflineModel {

    /**
     * 下载文件的压缩大小
     */
    @SerializedName("compressedSize")
    private long compressedSize;
    /**
     * 文件名
     */
    @SerializedName("name")
    private String name;
    /**
     * 推荐的消息
     */
    @SerializedName("recMessage")
    private String recMessage;
    /**
     * 资源包标题
     */
    @SerializedName("title")
    private String title;
    /**
     * 下载后解压的大小
     */
    @SerializedName("unCompressedSize")
    private long unCompressedSize;
    /**
     * 下载地址
     */
    @SerializedName("url")
    private String url;
    /**
     * 资源包版本号
     */
    @SerializedName("version")
    private int version;

    public long getCompressedSize() {
        return compressedSize;
    }

    public void setCompressedSize(long compressedSize) {
        this.compressedSize = compressedSize;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRecMessage() {
        return recMessage;
    }

    public void setRecMessage(String recMessage) {
        this.recMessage = recMessage;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getUnCompressedSize() {
        return unCompressedSize;
    }

    public void setUnCompressedSize(long unCompressedSize) {
        this.unCompressedSize = unCompressedSize;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * A plain int, so comparing packages means comparing this number directly. An absent key reads
     * as 0.
     */
    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
