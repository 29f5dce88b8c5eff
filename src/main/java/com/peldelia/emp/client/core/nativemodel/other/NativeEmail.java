/*
 * Opens the system chooser with an email composed from the "to", "cc", "bcc", "subject" and "body"
 * properties. render() copies those properties into fields, and show() splits the address lists
 * and launches the intent.
 */
package com.peldelia.emp.client.core.nativemodel.other;

import android.content.Intent;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.uitl.Log4j;

import java.io.Serializable;

/**
 * @class ：邮件
 * 
 */

public class NativeEmail extends BaseWidgetModel implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Each field starts empty and keeps its last value when the matching property is null, because
	 * every setter ignores null.
	 */
	private String to = new String("");
	private String cc = new String("");
	private String bcc = new String("");
	private String subject = new String("");
	private String body = new String("");

	public NativeEmail(BaseActivity context) {
		super(context);
	}

	@Override
	public void creatUi() {
	}

	@Override
	public void render() {
		super.render();
		this.setTo(getProperty("to"));
		this.setCc(getProperty("cc"));
		this.setBcc(getProperty("bcc"));
		this.setSubject(getProperty("subject"));
		this.setBody(getProperty("body"));
		Log4j.debug("tester", "url");
	}

	public String getValue() {
		return null;
	}

	public void setValue(String str) {
	}

	/**
	 * @param to
	 *            设置 to
	 */
	public void setTo(String to) {
		if (to != null) {
			this.to = to;
		}
	}

	/**
	 * @param cc
	 *            设置 cc
	 */
	public void setCc(String cc) {
		if (cc != null) {
			this.cc = cc;
		}
	}

	/**
	 * @param bcc
	 *            设置 bcc
	 */
	public void setBcc(String bcc) {
		if (bcc != null) {
			this.bcc = bcc;
		}
	}

	/**
	 * @param subject
	 *            设置 subject
	 */
	public void setSubject(String subject) {
		if (subject != null) {
			this.subject = subject;
		}
	}

	/**
	 * @param body
	 *            设置 body
	 */
	public void setBody(String body) {
		if (body != null) {
			this.body = body;
		}
	}

	public void show() {
		Log4j.debug("baseauth", "打开邮件");
		String emailReciver[] = new String[] {};
		// Addresses are separated by semicolons: "a@x;b@y" yields two recipients, while an empty
		// field yields an empty array.
		if (to != null && !"".equals(to)) {
			emailReciver = to.split(";");
		}

		String emailCc[] = new String[] {};
		if (cc != null && !"".equals(cc)) {
			emailCc = cc.split(";");
		}

		String emailBcc[] = new String[] {};
		if (bcc != null && !"".equals(bcc)) {
			emailBcc = bcc.split(";");
		}

		// ACTION_SEND wrapped in a chooser lets the user pick any app that accepts the intent;
		// show() uses whatever render() last copied from the properties.
		Intent email = new Intent(android.content.Intent.ACTION_SEND);
		// 文本形式
		email.setType("plain/text");
		// 收件人的邮件地址
		email.putExtra(android.content.Intent.EXTRA_EMAIL, emailReciver);
		// 设置邮件的主题
		email.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		// 设置邮箱内容
		email.putExtra(android.content.Intent.EXTRA_TEXT, body);

		email.putExtra(android.content.Intent.EXTRA_CC, emailCc);
		email.putExtra(android.content.Intent.EXTRA_BCC, emailBcc);
		// 让用户选择发送邮件的应用
		context.startActivity(Intent.createChooser(email, "请选择邮件发送软件"));
	}
}
