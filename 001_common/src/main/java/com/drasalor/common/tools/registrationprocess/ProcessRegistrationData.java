/*
 * Mutable holder for one row of the epr table, with one field per column that
 * JdbcProcessRegistrationDataAccessor reads and writes. It has no constructor, so a new instance
 * has 0 in its int and short fields and null in its strings and dates. fetchData fills it column
 * by column; insertDataImpl and updateDataImpl read it back to build their statements.
 */
package com.drasalor.common.tools.registrationprocess;

import java.util.Date;

public class ProcessRegistrationData {

	/**
	 * Ignored on insert, where createKey supplies the key. On update it picks the row to change.
	 */
	private int eprkeyi;
	/**
	 * getDataListImpl selects rows whose epraidi equals the ApplicationId value.
	 */
	private int epraidi;
	private String eprbezc;
	private String eprverc;
	private String eprsvnc;
	private String eprurlc;
	private String eprinfc;
	/**
	 * The insert and update code calls getTime on this date, so it must be set before either one
	 * runs.
	 */
	private Date eprlgdd;
	/**
	 * Same rule as eprlgdd: it must not be null when the row is inserted or updated.
	 */
	private Date eprupdd;
	/**
	 * Read with getShort and written into the SQL text as a number.
	 */
	private short eprrfgs;
	private int eprlf1i;
	private int eprlf2i;
	private int eprlf3i;
	private int eprlf4i;
	private int eprlf5i;
	private String eprvf1c;
	private String eprvf2c;
	private String eprvf3c;
	private String eprvf4c;
	private String eprvf5c;

	public int getEprkeyi() {
		return eprkeyi;
	}

	public void setEprkeyi(int eprkeyi) {
		this.eprkeyi = eprkeyi;
	}

	public int getEpraidi() {
		return epraidi;
	}

	public void setEpraidi(int epraidi) {
		this.epraidi = epraidi;
	}

	public String getEprbezc() {
		return eprbezc;
	}

	public void setEprbezc(String eprbezc) {
		this.eprbezc = eprbezc;
	}

	public String getEprverc() {
		return eprverc;
	}

	public void setEprverc(String eprverc) {
		this.eprverc = eprverc;
	}

	public String getEprsvnc() {
		return eprsvnc;
	}

	public void setEprsvnc(String eprsvnc) {
		this.eprsvnc = eprsvnc;
	}

	public String getEprurlc() {
		return eprurlc;
	}

	public void setEprurlc(String eprurlc) {
		this.eprurlc = eprurlc;
	}

	public String getEprinfc() {
		return eprinfc;
	}

	public void setEprinfc(String eprinfc) {
		this.eprinfc = eprinfc;
	}

	public Date getEprlgdd() {
		return eprlgdd;
	}

	/**
	 * Stores the caller's Date object itself, so a later change to it by the caller shows up here.
	 */
	public void setEprlgdd(Date eprlgdd) {
		this.eprlgdd = eprlgdd;
	}

	public Date getEprupdd() {
		return eprupdd;
	}

	public void setEprupdd(Date eprupdd) {
		this.eprupdd = eprupdd;
	}

	public short getEprrfgs() {
		return eprrfgs;
	}

	public void setEprrfgs(short eprrfgs) {
		this.eprrfgs = eprrfgs;
	}

	public int getEprlf1i() {
		return eprlf1i;
	}

	public void setEprlf1i(int eprlf1i) {
		this.eprlf1i = eprlf1i;
	}

	public int getEprlf2i() {
		return eprlf2i;
	}

	public void setEprlf2i(int eprlf2i) {
		this.eprlf2i = eprlf2i;
	}

	public int getEprlf3i() {
		return eprlf3i;
	}

	public void setEprlf3i(int eprlf3i) {
		this.eprlf3i = eprlf3i;
	}

	public int getEprlf4i() {
		return eprlf4i;
	}

	public void setEprlf4i(int eprlf4i) {
		this.eprlf4i = eprlf4i;
	}

	public int getEprlf5i() {
		return eprlf5i;
	}

	public void setEprlf5i(int eprlf5i) {
		this.eprlf5i = eprlf5i;
	}

	public String getEprvf1c() {
		return eprvf1c;
	}

	public void setEprvf1c(String eprvf1c) {
		this.eprvf1c = eprvf1c;
	}

	public String getEprvf2c() {
		return eprvf2c;
	}

	public void setEprvf2c(String eprvf2c) {
		this.eprvf2c = eprvf2c;
	}

	public String getEprvf3c() {
		return eprvf3c;
	}

	public void setEprvf3c(String eprvf3c) {
		this.eprvf3c = eprvf3c;
	}

	public String getEprvf4c() {
		return eprvf4c;
	}

	public void setEprvf4c(String eprvf4c) {
		this.eprvf4c = eprvf4c;
	}

	public String getEprvf5c() {
		return eprvf5c;
	}

	public void setEprvf5c(String eprvf5c) {
		this.eprvf5c = eprvf5c;
	}
}
