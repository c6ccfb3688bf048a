/*
 * Holds one product's ID, price, title and description. Platform.AddQueryProductID fills it and
 * Platform.pay reads it. Strings start empty and the price starts at 0 until a setter runs.
 */
package com.seltenix.wan;

public class ProductInfo {
	String sProductID = "";
	float fPrice = 0;
	String sTitle = "";
	String sDescription = "";

	public float getfPrice() {
		return fPrice;
	}

	public void setfPrice(float fPrice) {
		this.fPrice = fPrice;
	}

	public String getsDescription() {
		return sDescription;
	}

	public void setsDescription(String sDescription) {
		this.sDescription = sDescription;
	}

	public String getsProductID() {
		return sProductID;
	}

	public void setsProductID(String sProductID) {
		this.sProductID = sProductID;
	}

	public String getsTitle() {
		return sTitle;
	}

	public void setsTitle(String sTitle) {
		this.sTitle = sTitle;
	}

}
