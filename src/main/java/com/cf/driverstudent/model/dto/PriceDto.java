/*
 * Keeps four prices as strings behind plain getters and setters. getPriceArray turns them into
 * floats through StrParseUtil.parseFloat in field order, so index 0 holds subject_price_1 and
 * index 3 holds subject_price_4.
 */
package com.cf.driverstudent.model.dto;

import com.cf.driverstudent.util.StrParseUtil;

public class PriceDto {
	private String subject_price_1;
	private String subject_price_2;
	private String subject_price_3;
	private String subject_price_4;

	public String getSubject_price_1() {
		return subject_price_1;
	}

	public void setSubject_price_1(String subject_price_1) {
		this.subject_price_1 = subject_price_1;
	}

	public String getSubject_price_2() {
		return subject_price_2;
	}

	public void setSubject_price_2(String subject_price_2) {
		this.subject_price_2 = subject_price_2;
	}

	public String getSubject_price_3() {
		return subject_price_3;
	}

	public void setSubject_price_3(String subject_price_3) {
		this.subject_price_3 = subject_price_3;
	}

	public String getSubject_price_4() {
		return subject_price_4;
	}

	public void setSubject_price_4(String subject_price_4) {
		this.subject_price_4 = subject_price_4;
	}

	/**
	 * Builds a new four-element array on each call. What an empty, null or malformed price becomes
	 * depends on StrParseUtil.parseFloat.
	 */
	public float[] getPriceArray() {

		return new float[] { StrParseUtil.parseFloat(subject_price_1), StrParseUtil.parseFloat(subject_price_2),
				StrParseUtil.parseFloat(subject_price_3), StrParseUtil.parseFloat(subject_price_4) };
	}
}
