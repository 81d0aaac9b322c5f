/*
 * A fixed id and name pair. CountrySelectedListener compares its id with the fragment's
 * selectedBankId to skip a repeat selection.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

/** A bank of the server's list, named with its country. */
final class BankItem implements CountryItem {
    private final int id;
    private final String name;

    BankItem(int id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public final int getId() {
        return id;
    }

    @Override
    public final String getName() {
        return name;
    }
}
