/*
 * Callback that receives the zero-based index of the page the pager has just selected.
 */
package com.elvalio.itelmobiledialer.phonebook;

/** Told which page of the phone book's pager has been selected. */
interface PageSelectListener {
	void onPageSelected(int position);
}
