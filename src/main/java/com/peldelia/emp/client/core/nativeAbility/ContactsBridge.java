/*
 * Exposes the device contacts to script callers. findAll and findByName read contacts and answer
 * through EventManager.callBack under the caller's funcId. Their async variants run the same scan
 * on a worker thread and post the outcome back through a Handler. saveContact inserts one new
 * contact as a single batch. findAll reads every data row of each contact and sorts the rows by
 * MIME type, while findByName asks NativeContacts for each field by contact id. Each contact
 * becomes one JSON string, and every list callback wraps ArrayList.toString in one more pair of
 * brackets, giving a nested array such as [[{...}]].
 */
package com.peldelia.emp.client.core.nativeAbility;

import android.annotation.SuppressLint;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.component.bridge.BaseBridge;
import com.peldelia.emp.client.core.nativemodel.other.NativeContacts;
import com.peldelia.emp.client.debug.Log;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 联系人能力
 */
@SuppressLint("HandlerLeak")
public class ContactsBridge extends BaseBridge {

    /**
     * Resolver taken from the activity at construction. findByName, asyncFindByName and
     * saveContact query or write through it, while findAll and asyncFindAll fetch their own from
     * context.
     */
    ContentResolver resolver;
    /**
     * Helper built over the same resolver. The by-name lookups call it once per field for each
     * matched contact id.
     */
    NativeContacts contactsTools;

    public ContactsBridge(BaseActivity context) {
        super(context);
        resolver = context.getContentResolver();// 内容处理类
        contactsTools = new NativeContacts(resolver);
    }

    /**
     * 查询全部联系人
     * <p>
     * 通过回调返回联系人列表字符串,字段包含
     * <ul>
     * <li>phone</li>
     * <li>email</li>
     * <li>nickName</li>
     * <li>firstName</li>
     * <li>lastName</li>
     * <li>note</li>
     * <li>companyName</li>
     * <li>departmentName</li>
     * <li>jobTitle</li>
     * </ul>
     * 
     * @param params
     *            传入参数字典
     */
    public void findAll(JSONObject params) {
        // Holds one JSON string per contact. Its toString gives the comma-separated list that is
        // wrapped before the callback.
        ArrayList<String> contactList = new ArrayList<String>(1);

        ContentResolver contentResolver = context.getContentResolver();
        // Only the _ID column is read here, because every field comes from the Data table queried
        // per contact below, so n contacts cost n+1 queries.
        Cursor cursor = contentResolver.query(
                ContactsContract.Contacts.CONTENT_URI,
                new String[] { ContactsContract.Contacts._ID }, null, null,
                null);
        while (cursor.moveToNext()) {
            String id = cursor.getString(cursor
                    .getColumnIndex(ContactsContract.Contacts._ID));
            Contact contact = new Contact();
            // 得到该联系人的全部数据行
            Cursor contactInfoCursor = contentResolver.query(
                    ContactsContract.Data.CONTENT_URI, null,
                    ContactsContract.Data.CONTACT_ID + "=" + id, null, null);
            // Phone and email keys are numbered by the map's current size: the first number found
            // becomes phone0 and the second phone1. saveContact reads keys back in the same phone0
            // to phone(n-1) form.
            HashMap<String, String> phoneList = new HashMap<String, String>(1);
            HashMap<String, String> emailList = new HashMap<String, String>(1);
            while (contactInfoCursor.moveToNext()) {
                String mimetype = contactInfoCursor
                        .getString(contactInfoCursor
                                .getColumnIndex(ContactsContract.Data.MIMETYPE));
                // DATA1 is read for every row, but only the email and phone branches use this
                // generic value; the other kinds read their own columns.
                String value = contactInfoCursor.getString(contactInfoCursor
                        .getColumnIndex(ContactsContract.Data.DATA1));

                // Phone and email are matched by a substring of the MIME type, for example
                // vnd.android.cursor.item/phone_v2 contains /phone. The other kinds must equal the
                // contract constants exactly. The branches are exclusive, so each row fills at
                // most one field group here.
                if (mimetype.contains("/email")) {
                    emailList.put("email" + emailList.size(), value);
                } else if (mimetype.contains("/phone")) {
                    phoneList.put("phone" + phoneList.size(), value);
                } else if (mimetype.equals(StructuredName.CONTENT_ITEM_TYPE)) {
                    // 名
                    contact.setFirstName(contactInfoCursor
                            .getString(contactInfoCursor
                                    .getColumnIndex(StructuredName.DATA2)));
                    // 姓
                    contact.setLastName(contactInfoCursor
                            .getString(contactInfoCursor
                                    .getColumnIndex(StructuredName.DATA3)));

                } else if (mimetype
                        .equals(Organization.CONTENT_ITEM_TYPE)) {
                    // 公司名
                    String company = contactInfoCursor
                            .getString(contactInfoCursor
                                    .getColumnIndex(Organization.DATA1));
                    // 职务
                    String jobTitle = contactInfoCursor
                            .getString(contactInfoCursor
                                    .getColumnIndex(Organization.DATA6));
                    // 部门
                    String departmentName = contactInfoCursor
                            .getString(contactInfoCursor
                                    .getColumnIndex(Organization.DATA5));
                    // When a contact has several organization rows, the last one read wins, since
                    // each row overwrites all three fields. The same holds for the name, note and
                    // nickname rows.
                    contact.setCompanyName(company);
                    contact.setJobTitle(jobTitle);
                    contact.setDepartmentName(departmentName);
                } else if (mimetype.equals(Note.CONTENT_ITEM_TYPE)) {
                    // 备注
                    contact.setNote(contactInfoCursor
                            .getString(contactInfoCursor
                                    .getColumnIndex(Note.DATA1)));
                } else if (mimetype.equals(Nickname.CONTENT_ITEM_TYPE)) {
                    // 昵称
                    contact.setNickName(contactInfoCursor
                            .getString(contactInfoCursor
                                    .getColumnIndex(Nickname.DATA1)));
                }
                // The event type column is read for every row whatever its MIME type. It only
                // matters in the test below, which needs an Event row with type 3, the birthday
                // type that saveContact writes.
                int type = contactInfoCursor.getInt(contactInfoCursor
                        .getColumnIndex(Event.DATA2));
                if (mimetype.equals(Event.CONTENT_ITEM_TYPE) && type == 3) {
                    // 生日
                    contact.setBirthday(contactInfoCursor
                            .getString(contactInfoCursor
                                    .getColumnIndex(Event.DATA1)));
                }
            }
            // Each per-contact cursor is closed inside the loop, so at most two cursors are open
            // at once.
            contactInfoCursor.close();
            // Both maps are set on every contact, empty or not.
            contact.setPhone(phoneList);
            contact.setEmail(emailList);
            contactList.add(JSONObject.toJSONString(contact));
        }
        cursor.close();
        // With two contacts, s is "[{...}, {...}]" and the callback receives "[[{...}, {...}]]";
        // with no contacts it receives "[[]]".
        String s = contactList.toString();
        EventManager.callBack(context, params.getString("funcId"), "[" + s
                + "]");
    }

    /**
     * 异步查询全部联系人
     * <p>
     * 通过回调返回联系人列表字符串,字段包含
     * <ul>
     * <li>phone</li>
     * <li>email</li>
     * <li>nickName</li>
     * <li>firstName</li>
     * <li>lastName</li>
     * <li>note</li>
     * <li>companyName</li>
     * <li>departmentName</li>
     * <li>jobTitle</li>
     * </ul>
     * 
     * @param params
     *            传入参数字典
     */
    @SuppressLint("HandlerLeak")
    public void asyncFindAll(JSONObject params) {
        // The worker thread fills this list, and the handler reads it only on message 1, which is
        // sent after every contact has been added.
        final ArrayList<String> contactList = new ArrayList<String>(1);
        // The no-argument Handler binds to the Looper of the calling thread. This method must
        // therefore be called on a thread that has a Looper, and the callback runs on that thread
        // rather than on the worker.
        final Handler myHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // what 1 means the scan finished and delivers the list. what 2 means it threw, and
                // the caller gets the empty payload "[[]]" instead of a partial list.
                switch (msg.what) {
                case 1:
                    String s = contactList.toString();
                    EventManager.callBack(context, params.getString("funcId"),
                            "[" + s + "]");
                    break;
                case 2:
                    EventManager.callBack(context, params.getString("funcId"),
                            "[[]]");
                    break;
                }
            }
        };
        // Runs the same scan as findAll, off the calling thread, so reading all contacts does not
        // block that thread.
        final Thread myThread = new Thread() {
            public void run() {
                try {
                    ContentResolver contentResolver = context
                            .getContentResolver();
                    Cursor cursor = contentResolver
                            .query(ContactsContract.Contacts.CONTENT_URI,
                                    new String[] { ContactsContract.Contacts._ID },
                                    null, null, null);
                    // Keeps exactly the field mapping of findAll, so both methods produce the same
                    // contact JSON.
                    while (cursor.moveToNext()) {
                        String id = cursor
                                .getString(cursor
                                        .getColumnIndex(ContactsContract.Contacts._ID));
                        Contact contact = new Contact();
                        // 得到该联系人的全部数据行
                        Cursor contactInfoCursor = contentResolver.query(
                                ContactsContract.Data.CONTENT_URI, null,
                                ContactsContract.Data.CONTACT_ID + "=" + id,
                                null, null);
                        HashMap<String, String> phoneList = new HashMap<String, String>(
                                1);
                        HashMap<String, String> emailList = new HashMap<String, String>(
                                1);
                        while (contactInfoCursor.moveToNext()) {
                            String mimetype = contactInfoCursor
                                    .getString(contactInfoCursor
                                            .getColumnIndex(ContactsContract.Data.MIMETYPE));
                            String value = contactInfoCursor
                                    .getString(contactInfoCursor
                                            .getColumnIndex(ContactsContract.Data.DATA1));

                            if (mimetype.contains("/email")) {
                                emailList.put("email" + emailList.size(), value);
                            } else if (mimetype.contains("/phone")) {
                                phoneList.put("phone" + phoneList.size(), value);
                            } else if (mimetype
                                    .equals(StructuredName.CONTENT_ITEM_TYPE)) {
                                // 名
                                contact.setFirstName(contactInfoCursor
                                        .getString(contactInfoCursor
                                                .getColumnIndex(StructuredName.DATA2)));
                                // 姓
                                contact.setLastName(contactInfoCursor
                                        .getString(contactInfoCursor
                                                .getColumnIndex(StructuredName.DATA3)));

                            } else if (mimetype
                                    .equals(Organization.CONTENT_ITEM_TYPE)) {
                                // 公司名
                                String company = contactInfoCursor
                                        .getString(contactInfoCursor
                                                .getColumnIndex(Organization.DATA1));
                                // 职务
                                String jobTitle = contactInfoCursor
                                        .getString(contactInfoCursor
                                                .getColumnIndex(Organization.DATA6));
                                // 部门
                                String departmentName = contactInfoCursor
                                        .getString(contactInfoCursor
                                                .getColumnIndex(Organization.DATA5));
                                contact.setCompanyName(company);
                                contact.setJobTitle(jobTitle);
                                contact.setDepartmentName(departmentName);
                            } else if (mimetype.equals(Note.CONTENT_ITEM_TYPE)) {
                                // 备注
                                contact.setNote(contactInfoCursor
                                        .getString(contactInfoCursor
                                                .getColumnIndex(Note.DATA1)));
                            } else if (mimetype
                                    .equals(Nickname.CONTENT_ITEM_TYPE)) {
                                // 昵称
                                contact.setNickName(contactInfoCursor
                                        .getString(contactInfoCursor
                                                .getColumnIndex(Nickname.DATA1)));
                            }
                            int type = contactInfoCursor
                                    .getInt(contactInfoCursor
                                            .getColumnIndex(Event.DATA2));
                            if (mimetype.equals(Event.CONTENT_ITEM_TYPE) && type == 3) {
                                // 生日
                                contact.setBirthday(contactInfoCursor
                                        .getString(contactInfoCursor
                                                .getColumnIndex(Event.DATA1)));
                            }
                        }
                        contactInfoCursor.close();
                        contact.setPhone(phoneList);
                        contact.setEmail(emailList);
                        contactList.add(JSONObject.toJSONString(contact));
                    }
                    cursor.close();
                    // Posted only once the outer cursor is closed and the list is complete.
                    myHandler.sendEmptyMessage(1);
                } catch (Throwable e) {
                    // Any Throwable raised during the scan, not only exceptions, becomes the what
                    // 2 reply.
                    myHandler.sendEmptyMessage(2);
                    Log.e("excuteSql", e.toString());
                }
            }
        };
        myThread.start();
    }

    /**
     * 根据姓名查询联系人
     * <p>
     * 通过回调返回联系人列表字符串,字段包含
     * <ul>
     * <li>phone</li>
     * <li>email</li>
     * <li>nickName</li>
     * <li>firstName</li>
     * <li>lastName</li>
     * <li>note</li>
     * <li>companyName</li>
     * <li>departmentName</li>
     * <li>jobTitle</li>
     * </ul>
     * 
     * @param params
     *            传入参数字典, name 为姓名
     */
    public void findByName(JSONObject params) {
        // name is used as a prefix. With name "Li", the selection binds "Li%" to the ? placeholder
        // in sort_key like ?, and matches come back ordered by display name with localized
        // collation.
        String name = params.getString("name");
        ArrayList<String> contactList = new ArrayList<String>(1);

        Cursor cur = resolver.query(ContactsContract.Contacts.CONTENT_URI,
                null, "sort_key like ?", new String[] { name + "%" },
                "display_name COLLATE LOCALIZED ASC");
        // On an empty result isAfterLast is true at once, so the loop body never runs and the
        // callback gets "[[]]".
        cur.moveToFirst();
        cur.getCount();
        while (!cur.isAfterLast()) {
            Contact contact = new Contact();
            // Every field below is fetched by a separate NativeContacts call with this id.
            int contactId = cur.getInt(cur
                    .getColumnIndex(ContactsContract.Contacts._ID));
            int phoneCount = cur.getInt(cur
                    .getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
            // Phones are fetched only when the contact row reports a phone number; otherwise
            // setPhone is not called. Email is set for every match.
            if (phoneCount > 0) {
                contact.setPhone(contactsTools.getPhoneOfContact(contactId));
            }
            contact.setEmail(contactsTools.getEmailOfContact(contactId));

            // The helper's arrays are read by position: names holds the first name then the last
            // name, and organization holds company, department and job title in that order.
            String[] names = contactsTools.getFirstnameAndLastName(contactId);
            contact.setFirstName(names[0]);
            contact.setLastName(names[1]);

            contact.setBirthday(contactsTools.getBirthdayOfContact(contactId));
            String[] organization = contactsTools
                    .getOrganizationOfContact(contactId);
            contact.setCompanyName(organization[0]);
            contact.setDepartmentName(organization[1]);
            contact.setJobTitle(organization[2]);
            contact.setNote(contactsTools.getNoteOfContact(contactId));
            contact.setNickName(contactsTools.getNicknameOfContact(contactId));
            contactList.add(JSONObject.toJSONString(contact));
            // This is the only call that advances the loop, which ends once the cursor passes the
            // last row.
            cur.moveToNext();
        }
        cur.close();
        String s = contactList.toString();
        EventManager.callBack(context, params.getString("funcId"), "[" + s
                + "]");
    }

    /**
     * 异步根据姓名查询联系人
     * <p>
     * 通过回调返回联系人列表字符串,字段包含
     * <ul>
     * <li>phone</li>
     * <li>email</li>
     * <li>nickName</li>
     * <li>firstName</li>
     * <li>lastName</li>
     * <li>note</li>
     * <li>companyName</li>
     * <li>departmentName</li>
     * <li>jobTitle</li>
     * </ul>
     * 
     * @param params
     *            传入参数字典, name 为姓名
     */
    public void asyncFindByName(JSONObject params) {
        // Does the same prefix lookup as findByName on a worker thread, and hands the result back
        // through a handler as asyncFindAll does.
        final String name = params.getString("name");
        final ArrayList<String> contactList = new ArrayList<String>(1);
        final Handler myHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The reply codes match asyncFindAll: 1 delivers the list and 2 sends "[[]]" after
                // a failure.
                switch (msg.what) {
                case 1:
                    String s = contactList.toString();
                    EventManager.callBack(context, params.getString("funcId"),
                            "[" + s + "]");
                    break;
                case 2:
                    EventManager.callBack(context, params.getString("funcId"),
                            "[[]]");
                    break;
                }
            }
        };
        final Thread myThread = new Thread() {
            public void run() {
                try {
                    // The worker thread uses the shared resolver and contactsTools fields.
                    Cursor cur = resolver.query(
                            ContactsContract.Contacts.CONTENT_URI, null,
                            "sort_key like ?", new String[] { name + "%" },
                            "display_name COLLATE LOCALIZED ASC");
                    cur.moveToFirst();
                    cur.getCount();
                    while (!cur.isAfterLast()) {
                        Contact contact = new Contact();
                        int contactId = cur.getInt(cur
                                .getColumnIndex(ContactsContract.Contacts._ID));
                        int phoneCount = cur
                                .getInt(cur
                                        .getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                        if (phoneCount > 0) {
                            contact.setPhone(contactsTools
                                    .getPhoneOfContact(contactId));
                        }
                        contact.setEmail(contactsTools
                                .getEmailOfContact(contactId));

                        String[] names = contactsTools
                                .getFirstnameAndLastName(contactId);
                        contact.setFirstName(names[0]);
                        contact.setLastName(names[1]);

                        contact.setBirthday(contactsTools
                                .getBirthdayOfContact(contactId));
                        String[] organization = contactsTools
                                .getOrganizationOfContact(contactId);
                        contact.setCompanyName(organization[0]);
                        contact.setDepartmentName(organization[1]);
                        contact.setJobTitle(organization[2]);
                        contact.setNote(contactsTools.getNoteOfContact(contactId));
                        contact.setNickName(contactsTools
                                .getNicknameOfContact(contactId));
                        contactList.add(JSONObject.toJSONString(contact));
                        cur.moveToNext();
                    }
                    cur.close();
                    myHandler.sendEmptyMessage(1);
                } catch (Throwable e) {
                    myHandler.sendEmptyMessage(2);
                    Log.e("excuteSql", e.toString());
                }
                // After either outcome, one more message with what 0 is posted. The handler's
                // switch has no case for it, so it produces no callback.
                Message msg = new Message();
                myHandler.sendMessage(msg);
            }
        };
        myThread.start();
    }

    /**
     * 保存联系人
     * <p>
     * 联系人对象字段
     * <ul>
     * <li>phone</li>
     * <li>email</li>
     * <li>nickName</li>
     * <li>firstName</li>
     * <li>lastName</li>
     * <li>note</li>
     * <li>companyName</li>
     * <li>departmentName</li>
     * <li>jobTitle</li>
     * <li>birthday</li>
     * </ul>
     * 结果通过 funcId + "Success" / funcId + "Fail" 回调返回
     * 
     * @param params
     *            传入参数字典, contact 为联系人对象
     */
    public void saveContact(JSONObject params) {
        
        JSONObject phone;
        JSONObject email;
        String nickName;
        String firstName;
        String lastName;
        String note;
        String companyName;
        String departmentName;
        String jobTitle;
        
        
        // A missing string field is read as null and still written as a null column. Only the
        // phone and email rows are skipped when those objects are absent.
        JSONObject contact = params.getJSONObject("contact");
        String backId = params.getString("funcId");
        
        phone =  contact.getJSONObject("phone");
        email =  contact.getJSONObject("email");
        nickName =  contact.getString("nickName");
        firstName =  contact.getString("firstName");
        lastName =  contact.getString("lastName");
        note =  contact.getString("note");
        companyName =  contact.getString("companyName");
        departmentName =  contact.getString("departmentName");
        jobTitle =  contact.getString("jobTitle");
        String birthday =  contact.getString("birthday");

        // Operation 0 inserts an empty raw contact with no account. Every later operation refers
        // to its generated id through withValueBackReference("raw_contact_id", 0), so this insert
        // must stay first in the list.
        Uri uri = Uri.parse("content://com.android.contacts/raw_contacts");
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        ContentProviderOperation op1 = ContentProviderOperation
                .newInsert(uri).withValue("account_name", null)
                .withValue("account_type", null).build();
        operations.add(op1);

        // uri is reassigned here. The name, phone and email rows go through this parsed data URI,
        // and the remaining rows use ContactsContract.Data.CONTENT_URI.
        uri = Uri.parse("content://com.android.contacts/data");
        ContentProviderOperation op2 = ContentProviderOperation
                .newInsert(uri)
                .withValueBackReference("raw_contact_id", 0)
                .withValue("mimetype", "vnd.android.cursor.item/name")
                .withValue("data3", lastName)
                .withValue("data2", firstName).build();
        operations.add(op2);
        if (phone != null) {
            // Keys are read as phone0 to phone(n-1), where n is the object's size, the same form
            // findAll produces. For {"phone0":"x","phone2":"y"}, n is 2, so phone0 and phone1 are
            // read, phone1 yields null, and phone2 is never read.
            for (int i = 0; i < phone.size(); i++) {
                ContentProviderOperation op3 = ContentProviderOperation
                        .newInsert(uri)
                        .withValueBackReference("raw_contact_id", 0)
                        .withValue("mimetype",
                                "vnd.android.cursor.item/phone_v2")
                        .withValue("data1", phone.getString("phone" + i))
                        .withValue("data2", 2).build();
                operations.add(op3);
            }
        }
        if (email != null) {
            // Email keys follow the same numbering, email0 to email(n-1).
            for (int i = 0; i < email.size(); i++) {
                ContentProviderOperation op4 = ContentProviderOperation
                        .newInsert(uri)
                        .withValueBackReference("raw_contact_id", 0)
                        .withValue("mimetype",
                                "vnd.android.cursor.item/email_v2")
                        .withValue("data1", email.getString("email" + i))
                        .withValue("data2", 2).build();
                operations.add(op4);
            }
        }

        // The birthday, organization, nickname and note rows are added on every call, even when
        // their values are null.
        ContentProviderOperation op5 = ContentProviderOperation
                .newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference("raw_contact_id", 0)
                .withValue("mimetype",
                        "vnd.android.cursor.item/contact_event")
                .withValue("data1", birthday) // 生日时间
                .withValue("data2", 3) // 3为生日
                .build();
        operations.add(op5);
        ContentProviderOperation op6 = ContentProviderOperation
                .newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference("raw_contact_id", 0)
                .withValue("mimetype",
                        "vnd.android.cursor.item/organization")
                .withValue("data1", companyName) // 公司名
                .withValue("data6", jobTitle) // 职位
                .withValue("data5", departmentName) // 部门

                .withValue("data2", 1) // 1为公司
                .build();
        operations.add(op6);
        ContentProviderOperation op7 = ContentProviderOperation
                .newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference("raw_contact_id", 0)
                .withValue("mimetype", "vnd.android.cursor.item/nickname")
                .withValue("data1", nickName).build();
        operations.add(op7);

        ContentProviderOperation op8 = ContentProviderOperation
                .newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference("raw_contact_id", 0)
                .withValue("mimetype", "vnd.android.cursor.item/note")
                .withValue("data1", note).build();
        operations.add(op8);
        try {
            // applyBatch runs the whole list as one batch, and the raw_contact_id back references
            // only resolve within it.
            resolver.applyBatch(ContactsContract.AUTHORITY, operations);
            // Success and failure use separate callback names built from funcId, each with an
            // empty payload. Exceptions other than the two caught below reach the caller without
            // any callback.
            EventManager.callBack(context, backId + "Success", "");
        } catch (RemoteException e) {
            EventManager.callBack(context, backId + "Fail", "");
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            EventManager.callBack(context, backId + "Fail", "");
            e.printStackTrace();
        }
    }

}
