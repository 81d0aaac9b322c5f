package com.elvalio.itelmobiledialer.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentUris;
import android.content.Context;
import android.provider.ContactsContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import standin.ContactsProvider;

@RunWith(RobolectricTestRunner.class)
public class ContactUtilsTest {
	private Context context;

	@Before
	public void install() {
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		context = RuntimeEnvironment.getApplication();
	}

	@Test
	public void contactsAreFoundByNumberAndById() {
		// Alice Tan (id 1) has a photo and two numbers; Bob Lim (id 2) neither photo nor star
		assertEquals("Alice Tan", ContactUtils.getContactName(context, "0123456701"));
		assertNotNull(ContactUtils.getContactPhoto(context, "+60123456701"));
		assertNotNull(ContactUtils.getContactPhotoUri(context, "+60123456701"));
		assertNull(ContactUtils.getContactPhoto(context, "60123456702"));
		assertNull(ContactUtils.getContactName(context, "5550000"));
		assertNull(ContactUtils.getContactName(context, ""));

		assertEquals(Arrays.asList("+60123456701", "0387650001"), ContactUtils.getPhoneList(context, "1"));
		assertTrue(ContactUtils.isFavourite(context, "1"));
		assertFalse(ContactUtils.isFavourite(context, "2"));
		assertNull(ContactUtils.getPhotoUri(context, 2L));
		assertNotNull(ContactUtils.getOwnerPhotoUri(context));
	}

	@Test
	public void aPickedContactGivesItsFirstNumberOrNone() {
		ContactNumberReader reader = ContactNumberReader.getInstance();
		assertEquals("+60123456701",
				reader.getNumber(context, ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 1)));
		// Erin Noor (id 5) has no number
		assertNull(reader.readNumber(context, ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 5)));
	}
}
