/*
 * Holds one order's detail record as plain mutable fields, each read and written through its own
 * getter and setter with no validation, conversion or derived values. Nothing is computed here, so
 * an amount such as heji_money is only whatever a caller last stored. The fields share no
 * invariants, and the setters may be called in any order.
 */
package com.brineno.platform.pro.android.bean;

/**
 * Until a setter runs, each String field is null, each double is 0.0 and each int is 0, so a
 * getter returning null or zero may mean the value was never set.
 */
public class OrderDetailsMsg {
    private String car_no;
    /**
     * The date and the two time values are kept as raw strings; no format is checked or parsed
     * anywhere in this class.
     */
    private String ometer_date;
    private String ometer_time;
    private String ometer_time1;
    private String category;
    private String unit;
    /**
     * The six double amounts are stored independently and no setter touches another, so setting
     * orig_amount and cut_amount, for example, leaves heji_money unchanged.
     */
    private double mao_amount;
    private double pi_amount;
    private double cut_amount;
    private double orig_amount;
    private double item_price;
    private double heji_money;
    private String operator_realname;
    private String orderinfo_url;
    /**
     * Kept as an int, separate from the String unit field; neither setter affects the other.
     */
    private int factory_unit;
    private String saler;
    private String factory_shortname;


    public String getFactory_shortname() {
        return factory_shortname;
    }

    public void setFactory_shortname(String factory_shortname) {
        this.factory_shortname = factory_shortname;
    }

    public String getSaler() {
        return saler;
    }

    public void setSaler(String saler) {
        this.saler = saler;
    }

    public String getCar_no() {
        return car_no;
    }

    public void setCar_no(String car_no) {
        this.car_no = car_no;
    }

    public String getOmeter_date() {
        return ometer_date;
    }

    public void setOmeter_date(String ometer_date) {
        this.ometer_date = ometer_date;
    }

    public String getOmeter_time() {
        return ometer_time;
    }

    public void setOmeter_time(String ometer_time) {
        this.ometer_time = ometer_time;
    }

    public String getOmeter_time1() {
        return ometer_time1;
    }

    public void setOmeter_time1(String ometer_time1) {
        this.ometer_time1 = ometer_time1;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public double getMao_amount() {
        return mao_amount;
    }

    public void setMao_amount(double mao_amount) {
        this.mao_amount = mao_amount;
    }

    public double getPi_amount() {
        return pi_amount;
    }

    public void setPi_amount(double pi_amount) {
        this.pi_amount = pi_amount;
    }

    public double getCut_amount() {
        return cut_amount;
    }

    public void setCut_amount(double cut_amount) {
        this.cut_amount = cut_amount;
    }

    public double getOrig_amount() {
        return orig_amount;
    }

    public void setOrig_amount(double orig_amount) {
        this.orig_amount = orig_amount;
    }

    public double getItem_price() {
        return item_price;
    }

    public void setItem_price(double item_price) {
        this.item_price = item_price;
    }

    public double getHeji_money() {
        return heji_money;
    }

    public void setHeji_money(double heji_money) {
        this.heji_money = heji_money;
    }

    public String getOperator_realname() {
        return operator_realname;
    }

    public void setOperator_realname(String operator_realname) {
        this.operator_realname = operator_realname;
    }

    public String getOrderinfo_url() {
        return orderinfo_url;
    }

    public void setOrderinfo_url(String orderinfo_url) {
        this.orderinfo_url = orderinfo_url;
    }

    public int getFactory_unit() {
        return factory_unit;
    }

    public void setFactory_unit(int factory_unit) {
        this.factory_unit = factory_unit;
    }

    /**
     * Reads order_id, which is declared at the bottom of the class; Java lets methods use a field
     * declared later, so its position changes nothing.
     */
    public int getOrder_id() {
        return order_id;
    }

    public void setOrder_id(int order_id) {
        this.order_id = order_id;
    }

    /**
     * Stays 0 when never set, which cannot be told apart from a stored id of 0.
     */
    private int order_id;
}
