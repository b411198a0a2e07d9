/*
 * Plain holder pairing a display name with its pinyin spelling. Both values are set through
 * setters, and nothing here keeps them consistent.
 */
package cn.lorvebex.obstructivesleepapneaadult.activity.organization.searchList;

/**
 * 列表项：名称及其拼音（用于排序、分组和搜索）
 */
public class SearchModel {

    private String name;
    /**
     * 名称的拼音，首字母为分组字母
     */
    private String letters;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLetters() {
        return letters;
    }

    public void setLetters(String letters) {
        this.letters = letters;
    }
}
