/*
 * Serializable bank branch record with private fields, getters and setters, and a toString for
 * logging, with no validation or derived values. Getter and setter names capitalise the letter
 * after the b prefix, except the bBankno pair, which keeps the lowercase b.
 */
package com.fendetro.zanqian.model;

import java.io.Serializable;

public class BankModel implements Serializable {
    private int bId;
    private String bBankcode;//银行编码code
    private String bClscode;//支行管理银行编码code
    private String bNodecode;//支行行内编码
    private String bCitycode;//城市编码code
    private String bLname;//支行名称
    private String bTel;

    public String getbBankno() {
        return bBankno;
    }

    public void setbBankno(String bBankno) {
        this.bBankno = bBankno;
    }

    /**
     * Declared after its accessors, which Java allows since field order does not affect access;
     * toString prints it last.
     */
    private String bBankno;
    /**
     * Held as a long and printed by toString as a raw number, not formatted as a date.
     */
    private long bDate;

    public int getBId() {
        return bId;
    }

    public void setBId(int bId) {
        this.bId = bId;
    }

    public String getBBankcode() {
        return bBankcode;
    }

    public void setBBankcode(String bBankcode) {
        this.bBankcode = bBankcode;
    }

    public String getBClscode() {
        return bClscode;
    }

    public void setBClscode(String bClscode) {
        this.bClscode = bClscode;
    }

    public String getBNodecode() {
        return bNodecode;
    }

    public void setBNodecode(String bNodecode) {
        this.bNodecode = bNodecode;
    }

    public String getBCitycode() {
        return bCitycode;
    }

    public void setBCitycode(String bCitycode) {
        this.bCitycode = bCitycode;
    }

    public String getBLname() {
        return bLname;
    }

    public void setBLname(String bLname) {
        this.bLname = bLname;
    }

    public String getBTel() {
        return bTel;
    }

    public void setBTel(String bTel) {
        this.bTel = bTel;
    }

    public long getBDate() {
        return bDate;
    }

    public void setBDate(long bDate) {
        this.bDate = bDate;
    }

    /**
     * Concatenates all nine fields on one line, wrapping string values in quotes so null shows as
     * 'null' and an empty string is still visible as ''.
     */
    @Override
    public String toString() {
        return "BankModel{" +
                "bId=" + bId +
                ", bBankcode='" + bBankcode + '\'' +
                ", bClscode='" + bClscode + '\'' +
                ", bNodecode='" + bNodecode + '\'' +
                ", bCitycode='" + bCitycode + '\'' +
                ", bLname='" + bLname + '\'' +
                ", bTel='" + bTel + '\'' +
                ", bDate=" + bDate +
                ", bBankno='" + bBankno + '\'' +
                '}';
    }
}
