/*
 * Holds string codes for the city as a whole ("0") and for its districts and counties, each named
 * by its trailing comment; the values are text rather than numbers, so compare them with equals.
 */
package cn.dalrario.weinan.travel.bean;

public class AboutWeiNan {

    public static final String WEINANSHI = "0";//渭南市

    public static final String LINWEIQU = "160";//临渭区

    public static final String HUAYIN = "161";//华阴

    public static final String HUAXIAN = "162";//华县

    public static final String TONGGUAN = "163";//潼关

    public static final String DALI = "164";//大荔

    public static final String PUCHENG = "165";//蒲城

    public static final String CHENGCHENG = "166";//澄城

    public static final String BAISHUI = "167";//白水

    public static final String HEYANG = "168";//合阳

    public static final String FUPING = "169";//富平

    public static final String HANCHENG = "210";//韩城

}
