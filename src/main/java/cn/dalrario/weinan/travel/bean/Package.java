/*
 * Holds one package record as six strings, filled through the setters or the full constructor; the
 * two prices are kept as text with no parsing or checks, so callers convert them when they need
 * numbers.
 */
package cn.dalrario.weinan.travel.bean;

/**
 * 套餐
 */
public class Package {
    private String id;
    private String title;
    private String xprice;
    private String yprice;
    private String typeid;
    private String tyname;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getXprice() {
        return xprice;
    }

    public void setXprice(String xprice) {
        this.xprice = xprice;
    }

    public String getYprice() {
        return yprice;
    }

    public void setYprice(String yprice) {
        this.yprice = yprice;
    }

    public String getTypeid() {
        return typeid;
    }

    public void setTypeid(String typeid) {
        this.typeid = typeid;
    }

    public String getTyname() {
        return tyname;
    }

    public void setTyname(String tyname) {
        this.tyname = tyname;
    }

    public Package() {
    }

    /**
     * Arguments go to fields in declared order: id, title, xprice, yprice, typeid, tyname.
     */
    public Package(String id, String title, String xprice, String yprice, String typeid, String tyname) {
        this.id = id;
        this.title = title;
        this.xprice = xprice;
        this.yprice = yprice;
        this.typeid = typeid;
        this.tyname = tyname;
    }
}
