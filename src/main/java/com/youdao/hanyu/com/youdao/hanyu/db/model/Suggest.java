/*
 * Holds one entry of the history table: the query q, the matched words, a type code, a lookup key
 * and display data such as dynasty, author, edition and highlight positions. Identity is type plus
 * words, because equals, hashCode and defComparator use only those two fields. As a result, two
 * entries with the same words and type count as one in a hash set and sort next to each other,
 * whatever their query or time.
 */
package com.youdao.hanyu.com.youdao.hanyu.db.model;

import com.fenridor.android.TSQLite4Android.Col;
import com.fenridor.android.TSQLite4Android.Table;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

@Table(name = "history")
public class Suggest
{
    public static final String Cols = "q,words,type,time,key,classicaltype,dynasty,shortcut,highlightpos,highlightsearch,edition,author";

    /**
     * TypeWord and TypeDef share the value 1, so a stored type of 1 matches either name.
     */
    public static final int TypeWord = 1;
    public static final int TypeDef = 1;
    public static final int TypeClassical = 2;
    public static final int TypeAuthor = 3;
    /**
     * Comma-separated forms of the type codes: 1 for word entries, and 2 and 3 for classical text
     * and author entries.
     */
    public static final String InModern = "1";
    public static final String InClassical = "2,3";
    public static final List<Integer> historicals = Arrays.asList(TypeDef, TypeClassical, TypeAuthor);

    @Col
    private String q;
    @Col
    private String words;
    @Col
    private int type;//1单词和词语 2诗文 3作者
    @Col
    private String shortcut;//简拼
    @Col
    private String key;
    @Col
    private String classicaltype;//文章类型 课内 课外
    @Col
    private String dynasty;//朝代
    @Col
    private Date time;
    @Col
    private String highlightpos;//判断匹配单字在word中的位置，如果一个word中没有相同的多个字则在qword中是有序的
    @Col
    private boolean highlightsearch;
    @Col
    private String edition;
    @Col
    private String author;


    public Suggest()
    {
    }


    /**
     * Leaves time, dynasty, classicaltype, edition and author null, so callers must set them
     * before saving if they are needed.
     */
    public Suggest(String q, String words, int type, String key, String shortcut, String highlightpos, boolean highlightsearch)
    {
        this.q = q;
        this.words = words;
        this.type = type;
        this.key = key;
        this.shortcut = shortcut;
        this.highlightpos = highlightpos;
        this.highlightsearch = highlightsearch;
    }

    public String getDynasty()
    {
        return dynasty;
    }

    public void setDynasty(String dynasty)
    {
        this.dynasty = dynasty;
    }


    public String getShortcut()
    {
        return shortcut;
    }

    public void setShortcut(String shortcut)
    {
        this.shortcut = shortcut;
    }

    public String getHighlightpos()
    {
        return highlightpos;
    }

    public void setHighlightpos(String highlightpos)
    {
        this.highlightpos = highlightpos;
    }

    public boolean isHighlightsearch()
    {
        return highlightsearch;
    }

    public void setHighlightsearch(boolean highlightsearch)
    {
        this.highlightsearch = highlightsearch;
    }

    public String getEdition()
    {
        return edition;
    }

    public void setEdition(String edition)
    {
        this.edition = edition;
    }

    public String getAuthor()
    {
        return author;
    }

    public void setAuthor(String author)
    {
        this.author = author;
    }

    public String getClassicaltype()
    {
        return classicaltype;
    }

    public void setClassicaltype(String classicaltype)
    {
        this.classicaltype = classicaltype;
    }

    public String getKey()
    {
        return key;
    }

    public void setKey(String key)
    {
        this.key = key;
    }

    public String getWords()
    {
        return words;
    }

    public void setWords(String words)
    {
        this.words = words;
    }

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public Date getTime()
    {
        return time;
    }

    public void setTime(Date time)
    {
        this.time = time;
    }

    public String getQ()
    {
        return q;
    }

    public void setQ(String q)
    {
        this.q = q;
    }

    @Override
    public int hashCode()
    {
        // Hashes words with the type appended: words "天" with type 1 hashes as the string "天1".
        // This stays consistent with equals, since both depend only on words and type.
        return (words + String.valueOf(type)).hashCode();
    }

    @Override
    public boolean equals(Object o)
    {
        // Compares exact classes, so a subclass instance is never equal; a null words field makes
        // the result false.
        if (o != null && o.getClass() == Suggest.class)
        {
            Suggest s = (Suggest) o;
            return type == s.type && words != null && words.equals(s.words);
        }
        return false;
    }

    public static final Comparator<Suggest> defComparator = new Comparator<Suggest>()
    {
        @Override
        public int compare(Suggest ls, Suggest rs)
        {
            // Orders by type first, then by words in String order. For example, type 1 against
            // type 2 gives -1, so word entries come before classical ones; words must be non-null
            // whenever the types tie.
            int typeCompare = ls.type - rs.type;
            if (typeCompare == 0)
                typeCompare = ls.words.compareTo(rs.words);
            return typeCompare;
        }
    };

}
