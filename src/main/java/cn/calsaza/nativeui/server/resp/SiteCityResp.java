/*
 * Plain bean for one city: its Chinese display name and its English name, whose first letter
 * groups it. The default constructor and setters let JSON libraries fill it.
 */
package cn.calsaza.nativeui.server.resp;

/** 站点城市: read by Gson and fastjson, written by Gson. */
public class SiteCityResp {

    private String chineseName;

    private String englishName;

    public String getChineseName() {
        return chineseName;
    }

    public void setChineseName(String chineseName) {
        this.chineseName = chineseName;
    }

    public String getEnglishName() {
        return englishName;
    }

    public void setEnglishName(String englishName) {
        this.englishName = englishName;
    }
}
