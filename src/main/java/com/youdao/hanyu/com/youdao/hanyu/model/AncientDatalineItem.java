/*
 * Plain holder for one row of a list. The row is either a section title or a content entry
 * carrying a data line and several string lists. Nothing is validated. Setters store the given
 * references and getters return them, so callers share the same list and JSONObject instances.
 */
package com.youdao.hanyu.com.youdao.hanyu.model;

import java.util.List;

import org.json.JSONObject;

public class AncientDatalineItem {
    String grade;
    /**
     * Decides whether the row is rendered as a heading or as content. It stays null until setType
     * is called.
     */
    ListItemType type;          //列表中的item
    String title;               //资料字段
    /**
     * May be null, which is what AncientDataLineType.get returns for an unmatched name.
     */
    AncientDataLineType dataLineType;
    JSONObject dataline;        //资料内容
    List<String > contentTypes;
    List<String> keys;
    List<String> froms;
    List<String> contents;

    /**
     * Row kinds. Their names are lowercase, like the data-line constants.
     */
    public enum ListItemType {
        title, content
    }

    public List<String> getContentTypes() {
        return contentTypes;
    }

    public void setContentTypes(List<String> contentTypes) {
        this.contentTypes = contentTypes;
    }

    public ListItemType getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public AncientDataLineType getDataLineType() {
        return dataLineType;
    }

    public JSONObject getDataline() {
        return dataline;
    }

    public List<String> getKeys() {
        return keys;
    }

    public List<String> getFroms() {
        return froms;
    }

    public List<String> getContents() {
        return contents;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public void setType(ListItemType type) {
        this.type = type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDataLineType(AncientDataLineType dataLineType) {
        this.dataLineType = dataLineType;
    }

    public void setDataline(JSONObject dataline) {
        this.dataline = dataline;
    }

    public void setKeys(List<String> keys) {
        this.keys = keys;
    }

    public void setFroms(List<String> froms) {
        this.froms = froms;
    }

    public void setContents(List<String> contents) {
        this.contents = contents;
    }
}
