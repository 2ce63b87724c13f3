/*
 * Plain holder for five integer fields and five string fields, each with a getter and a setter.
 * The first string field is named messageDescription, and the others are numbered stringUserField2
 * to stringUserField5. A new instance starts with every number at 0 and every string at "", so the
 * getters return non-null strings until a setter stores null.
 */
package com.drasalor.common.tools.registrationprocess;

public class ProcessFieldsDescription {

	private int numberUserField1;
	private int numberUserField2;
	private int numberUserField3;
	private int numberUserField4;
	private int numberUserField5;
	/**
	 * Holds the first string value; the remaining string fields start their numbering at 2.
	 */
	private String messageDescription;
	private String stringUserField2;
	private String stringUserField3;
	private String stringUserField4;
	private String stringUserField5;

	/**
	 * Sets the defaults explicitly. The setters store whatever they get, null included, without
	 * any check.
	 */
	public ProcessFieldsDescription() {
		numberUserField1 = 0;
		numberUserField2 = 0;
		numberUserField3 = 0;
		numberUserField4 = 0;
		numberUserField5 = 0;
		messageDescription = "";
		stringUserField2 = "";
		stringUserField3 = "";
		stringUserField4 = "";
		stringUserField5 = "";
	}

	public int getNumberUserField1() {
		return numberUserField1;
	}

	public void setNumberUserField1(int numberUserField1) {
		this.numberUserField1 = numberUserField1;
	}

	public int getNumberUserField2() {
		return numberUserField2;
	}

	public void setNumberUserField2(int numberUserField2) {
		this.numberUserField2 = numberUserField2;
	}

	public int getNumberUserField3() {
		return numberUserField3;
	}

	public void setNumberUserField3(int numberUserField3) {
		this.numberUserField3 = numberUserField3;
	}

	public int getNumberUserField4() {
		return numberUserField4;
	}

	public void setNumberUserField4(int numberUserField4) {
		this.numberUserField4 = numberUserField4;
	}

	public int getNumberUserField5() {
		return numberUserField5;
	}

	public void setNumberUserField5(int numberUserField5) {
		this.numberUserField5 = numberUserField5;
	}

	public String getMessageDescription() {
		return messageDescription;
	}

	public void setMessageDescription(String messageDescription) {
		this.messageDescription = messageDescription;
	}

    public String getStringUserField2() {
        return stringUserField2;
    }

    public void setStringUserField2(String stringUserField2) {
        this.stringUserField2 = stringUserField2;
    }

    public String getStringUserField3() {
        return stringUserField3;
    }

    public void setStringUserField3(String stringUserField3) {
        this.stringUserField3 = stringUserField3;
    }

    public String getStringUserField4() {
        return stringUserField4;
    }

    public void setStringUserField4(String stringUserField4) {
        this.stringUserField4 = stringUserField4;
    }

    public String getStringUserField5() {
        return stringUserField5;
    }

    public void setStringUserField5(String stringUserField5) {
        this.stringUserField5 = stringUserField5;
    }
}
