/*
 * Lets ContactsFragment hand a tapped contact to its host activity instead of opening
 * ShowDetailsActivity.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.os.Bundle;

/** An activity that shows a contact's details itself; values: "_id", "name", "lookup". */
interface DetailsHost {
	void showDetails(Bundle values);
}
