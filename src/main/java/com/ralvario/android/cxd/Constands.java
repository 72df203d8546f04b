package com.ralvario.android.cxd;

/**
 * App-wide constants: the server address, the screen-mode enums, the shop-site tables and the
 * rows of the "more" and "my" menu pages.
 */
public class Constands {
    /** Server root, ending with "/". Tests assign it; the system property overrides the default. */
    public static String BaseUrl = System.getProperty("ralvario.baseurl", "http://127.0.0.1:8080/");

    /** Which kind of maintenance list a screen shows (extra "Mark"). */
    public enum Mark {
        LaborAndMaterial, MaintenanceWithPart
    }

    /** Why the register screen was opened (extra "FromKind"). */
    public enum RegisterMark {
        JustRegister, FindPassWord
    }

    /** Site codes the server sends as GoodSource / ObjectSite; same index in the two tables below. */
    public static String[] Shop_Name_en2 = { "360buy", "51buy", "amazon", "dangdang", "suning",
            "tmall", "yihaodian" };
    public static String[] ShopName2 = { "京东", "易迅", "亚马逊", "当当", "苏宁易购", "天猫",
            "1号店直营" };
    public static int[] ShopDrawble2 = { R.drawable.icon_360buy, R.drawable.icon_51buy,
            R.drawable.icon_amazon, R.drawable.icon_dangdang, R.drawable.icon_suning,
            R.drawable.icon_tmall, R.drawable.icon_yihaodian };

    /** MoreFragment rows: business cooperation, about us, clear image cache. */
    public String[] moreFragment_presidents = { "商务合作", "关于我们", "清除缓存" };
    /** MyFragment rows: my cars, favourites, maintenance plan. */
    public String[] myFragment_presidents = { "我的爱车", "我的收藏", "我的保养计划" };
}
