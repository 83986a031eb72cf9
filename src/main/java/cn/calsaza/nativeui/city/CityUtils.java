/*
 * Derives the city screen's data from the server's city list: letter groups for CityAdapter, the
 * letters for CityAlphaBar, and keyword matches for the search results. Both letter methods use
 * the same grouping, so letter i and group row i line up.
 */
package cn.calsaza.nativeui.city;

import cn.calsaza.nativeui.server.resp.SiteCityResp;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class CityUtils {

    /** The cities under the upper-case first letter of their English name, letters in order. */
    public static Map<String, List<SiteCityResp>> groupCityByAlpha(List<SiteCityResp> cityList) {
        Map<String, List<SiteCityResp>> groups = new TreeMap<>();
        for (SiteCityResp city : cityList) {
            // English names must be non-empty, or substring throws. Cities keep their list order
            // within a group, so Chengdu, Chongqing and Changsha all fall under "C" in that order.
            String alpha = city.getEnglishName().substring(0, 1).toUpperCase(Locale.ROOT);
            groups.computeIfAbsent(alpha, key -> new ArrayList<>()).add(city);
        }
        return groups;
    }

    /** The distinct upper-case first letters, in the order of groupCityByAlpha. */
    public static List<String> getUpperAlphabet(List<SiteCityResp> cityList) {
        return new ArrayList<>(groupCityByAlpha(cityList).keySet());
    }

    /** The cities whose Chinese or English name holds the keyword, in any case. */
    public static List<SiteCityResp> getCitySearchList(List<SiteCityResp> cityList, String keyWord) {
        // An empty keyword matches every city. For example, "sH" becomes "sh", which an English
        // name such as "Changsha" contains.
        String key = keyWord.toLowerCase(Locale.ROOT);
        List<SiteCityResp> result = new ArrayList<>();
        for (SiteCityResp city : cityList) {
            if (city.getChineseName().toLowerCase(Locale.ROOT).contains(key)
                    || city.getEnglishName().toLowerCase(Locale.ROOT).contains(key)) {
                result.add(city);
            }
        }
        return result;
    }
}
