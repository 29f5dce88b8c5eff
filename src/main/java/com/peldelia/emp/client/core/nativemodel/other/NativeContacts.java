/*
 * Reads the fields of one device contact through the given ContentResolver, each method running
 * its own ContactsContract query filtered by contact id. Every method walks all matching rows and
 * closes its cursor before returning. Phones and emails are collected into maps with numbered
 * keys. Names and organization keep the last non-null value per field, while birthday, note and
 * nickname take the value of the last matching row.
 */
package com.peldelia.emp.client.core.nativemodel.other;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import java.util.HashMap;

public class NativeContacts {

	ContentResolver resolver ;
	
	public NativeContacts(ContentResolver resolver){
		this.resolver = resolver;
	}
	
	public HashMap<String, String> getPhoneOfContact(int contactId) {
		// Keys come from the current map size, so non-null numbers get consecutive keys: rows
		// "123", null, "456" give phone0=123 and phone1=456.
		HashMap<String, String> phoneList = new HashMap<String, String>(1);
		Cursor phones = resolver.query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = "
						+ contactId, null, null);
		phones.moveToFirst();
		while (!phones.isAfterLast()) {
			// In phone rows the data1 column holds the number.
			String phoneNumber = phones.getString(phones
					.getColumnIndex("data1"));
			if (phoneNumber != null) {
				phoneList.put("phone"+phoneList.size(), phoneNumber);
			}
			phones.moveToNext();
		}
		phones.close();
		return phoneList;
	}

	public HashMap<String, String> getEmailOfContact(int contactId) {
		HashMap<String, String> emailList = new HashMap<String, String>(1);
		Cursor emails = resolver.query(
				ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
				ContactsContract.CommonDataKinds.Email.CONTACT_ID + "="
						+ contactId, null, null);
		emails.moveToFirst();
		while (!emails.isAfterLast()) {
			// In email rows data1 holds the address; null addresses are skipped, so keys run
			// email0, email1 and so on without gaps.
			String emailAddress = emails.getString(emails
					.getColumnIndex("data1"));
			if (emailAddress != null) {
				emailList.put("email"+emailList.size(), emailAddress);
			}
			emails.moveToNext();
		}
		emails.close();
		return emailList;
	}

	public String[] getFirstnameAndLastName(int contactId) {
		// Index 0 is filled from data2 and index 1 from data3, which in structured-name rows hold
		// the given name and the family name. Either slot stays null when no row has it.
		String[] name = new String[2];
		// The contact id is a bound argument, while the MIME type is written into the selection so
		// that only structured-name rows match.
		Cursor names = resolver.query(
				ContactsContract.Data.CONTENT_URI,
				new String[] { ContactsContract.Data.CONTACT_ID,
						StructuredName.DISPLAY_NAME,
						StructuredName.FAMILY_NAME,
						StructuredName.GIVEN_NAME,
						StructuredName.MIDDLE_NAME },
						ContactsContract.Data.CONTACT_ID+"=? AND "
								+ContactsContract.Data.MIMETYPE+"='"
								+StructuredName.CONTENT_ITEM_TYPE+"'",
								new String[]{""+contactId},null);
		names.moveToFirst();
		while (!names.isAfterLast()) {
			String firstName = names.getString(names.getColumnIndex("data2"));
			String lastName = names
					.getString(names.getColumnIndex("data3"));
			if( firstName != null){
				name[0] = firstName;
			}
			if( lastName != null){
				name[1] = lastName;
			}
			names.moveToNext();
		}
		names.close();
		return name;
	}
	
	 public String getBirthdayOfContact(int contactId) {

	        Cursor IMs = resolver.query(ContactsContract.Data.CONTENT_URI, null,
	                ContactsContract.Data.CONTACT_ID + "=?"
	                        + " AND " + ContactsContract.Data.MIMETYPE + "='"
	                        + CommonDataKinds.Event.CONTENT_ITEM_TYPE + "'",
	                new String[] { "" + contactId }, null);
	        IMs.moveToFirst();
	        String birthday = null;
	        while (!IMs.isAfterLast()) {
	            // Only rows of the birthday type set the result; other event types are skipped,
	            // and null is returned when no birthday row exists.
	            int type = IMs.getInt(IMs.getColumnIndex(CommonDataKinds.Event.TYPE));
	            switch(type){
	            case CommonDataKinds.Event.TYPE_BIRTHDAY:
	                birthday = IMs.getString(IMs.getColumnIndex(CommonDataKinds.Event.DATA1));
	            }
	            IMs.moveToNext();
	        }
	        IMs.close();
	        return birthday;
	    }
	 //获取企业信息
	public String[] getOrganizationOfContact(int contactId) {
		// Index 0 holds the company, index 1 the department and index 2 the job description; a
		// field that no row has stays null.
		String[] organization = new String[3];
		Cursor organizations = resolver.query(
				ContactsContract.Data.CONTENT_URI, null,
				ContactsContract.Data.CONTACT_ID + "=?"
						+ " AND " + ContactsContract.Data.MIMETYPE + "='"
						+ CommonDataKinds.Organization.CONTENT_ITEM_TYPE + "'",
				new String[] { "" + contactId }, null);
		organizations.moveToFirst();
		while (!organizations.isAfterLast()) {
			String company = organizations
					.getString(organizations
							.getColumnIndex(CommonDataKinds.Organization.COMPANY));
			String jobTitle = organizations .getString(organizations.getColumnIndex(CommonDataKinds.Organization.JOB_DESCRIPTION));
			String departmentName = organizations
					.getString(organizations
							.getColumnIndex(CommonDataKinds.Organization.DEPARTMENT));
			if( company != null){
				organization[0] = company;
			}
			if( jobTitle != null){
				organization[2] = jobTitle;
			}
			if( departmentName != null){
				organization[1] = departmentName;
			}
			organizations.moveToNext();
		}
		organizations.close();
		return organization;
	}
	public String getNoteOfContact(int contactId) {
		String noteinfo = null;
		Cursor notes = resolver.query(
				ContactsContract.Data.CONTENT_URI, null,
				ContactsContract.Data.CONTACT_ID + "=?"
						+ " AND " + ContactsContract.Data.MIMETYPE + "='"
						+ CommonDataKinds.Note.CONTENT_ITEM_TYPE + "'",
				new String[] { "" + contactId }, null);
		notes.moveToFirst();
		while (!notes.isAfterLast()) {
			 // Unlike the name and organization reads, a null note on a later row overwrites an
			 // earlier value.
			 noteinfo = notes.getString(notes.getColumnIndex(CommonDataKinds.Note.NOTE));
			notes.moveToNext();
		}
		notes.close();
		return noteinfo;
	}
	
	public String getNicknameOfContact(int contactId) {
		String nickName = null;
		Cursor nickNames = resolver.query(
				ContactsContract.Data.CONTENT_URI, 
				new String[]{ContactsContract.Data._ID,CommonDataKinds.Nickname.NAME},
				ContactsContract.Data.CONTACT_ID + "=?"
						+ " AND " + ContactsContract.Data.MIMETYPE + "='"
						+ CommonDataKinds.Nickname.CONTENT_ITEM_TYPE + "'",
				new String[] { "" + contactId }, null);
		nickNames.moveToFirst();
		while (!nickNames.isAfterLast()) {
			// Likewise, the last row's nickname is returned even when it is null.
			nickName = nickNames.getString(nickNames.getColumnIndex(CommonDataKinds.Nickname.NAME));
			nickNames.moveToNext();
		}
		nickNames.close();
		return nickName;
	}

}
