/*
 * Lets an entry be read by id and name; BankItem implements it.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

/** An entry of the country (bank) list, as the confirmation reads it. */
interface CountryItem {
    int getId();

    String getName();
}
