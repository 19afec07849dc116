package com.fendetro.zanqian.model;

import java.io.Serializable;

/**
 * A bound bank card. A row whose bankcardno is "add" stands for the "add a card" entry.
 */
public class BankCardModel implements Serializable {
    private String bankcardno;
    private String bankname;
    private String name;

    public String getBankcardno() {
        return bankcardno;
    }

    public void setBankcardno(String bankcardno) {
        this.bankcardno = bankcardno;
    }

    public String getBankname() {
        return bankname;
    }

    public void setBankname(String bankname) {
        this.bankname = bankname;
    }

    public String getName() {
        return name;
    }
}
