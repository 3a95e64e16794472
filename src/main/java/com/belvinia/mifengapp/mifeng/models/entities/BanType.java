/*
 * Lists ban durations; each constant keeps a label in type, while toString still returns the
 * constant name.
 */
package com.belvinia.mifengapp.mifeng.models.entities;

public enum BanType {

    ONE_DAY("一天"), THREE_DAY("三天"), FIVE_DAY("五天"),SEVEN_DAY("七天");

    public String type;

    BanType(String type) {
        this.type = type;
    }

    @Override
    public String toString() { return super.toString(); }
}
