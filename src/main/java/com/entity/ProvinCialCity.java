/*
 * Three-level region tree: each top entry lists its citys under state, and each citys lists its
 * district entries under city, with every level carrying a code and a name.
 */
package com.entity;

import java.io.Serializable;
import java.util.List;

///商品市、城市，区域表city
public class ProvinCialCity implements Serializable {

    public String code;
    public String name;

    public List<citys> state;

    public static class citys implements Serializable {

        public String code;
        public String name;

        public List<district> city;
    }

    public static class district implements Serializable {
        public String code;
        public String name;
    }

}
