/*
 * Supplies the ID-photo size list as fixed JSON text, whose per-entry keys SizeEntity's fields
 * mirror.
 */
package com.ls2022.oldphotos.util;

/**
 * 公共数据
 */
public class CommonUtil {

    /**
     * 证件照规格 {"size":[{"id","name","size"},...]}
     */
    public static String getGuiGe() {
        // The ids are not contiguous, so an entry's id differs from its array index, and entries
        // have to be matched by id.
        return "{\"size\":["
                + "{\"id\":\"1\",\"name\":\"一寸\",\"size\":\"25mmx35mm\"},"
                + "{\"id\":\"2\",\"name\":\"小一寸\",\"size\":\"22mmx32mm\"},"
                + "{\"id\":\"3\",\"name\":\"大一寸\",\"size\":\"33mmx48mm\"},"
                + "{\"id\":\"4\",\"name\":\"二寸\",\"size\":\"35mmx49mm\"},"
                + "{\"id\":\"5\",\"name\":\"小二寸\",\"size\":\"35mmx45mm\"},"
                + "{\"id\":\"6\",\"name\":\"大二寸\",\"size\":\"35mmx53mm\"},"
                + "{\"id\":\"19\",\"name\":\"三寸\",\"size\":\"54mmx84mm\"},"
                + "{\"id\":\"20\",\"name\":\"四寸\",\"size\":\"76mmx102mm\"}"
                + "]}";
    }
}
