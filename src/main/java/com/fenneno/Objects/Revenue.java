package com.fenneno.Objects;

import java.io.Serializable;

/**
 * This class holds a revenue details
 * 
 * 
 */
public class Revenue implements Serializable {

	/**
	 * Kept at 1 so serialized copies stay readable after changes that Java serialization treats as
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	private StringBuilder Date;
	public String revenueId;
	public String itemId;
	public String revenueDate;
	public String unitPrice;
	public String quantity;
	public String netIncome;
	public String fedPert;
	public String fedTax;
	public String statePert;
	public String stateTax;
	public String otherTax;
	public String incomeTax;
	public String comments;
	public String discount;
	/**
	 * Defaults to "0", and both accessors map missing values to "0". A null set stores "0". An
	 * empty string is stored but read back as "0".
	 */
	public String clientId = "0";
	public String creditGiven;
	public int revenueType;
	public int isSynchronized;
	public String itemName;

	/**
	 * @return the revenueId
	 */
	public String getRevenueId() {
		return revenueId;
	}

	/**
	 * @param revenueId
	 *            the revenueId to set
	 */
	public void setRevenueId(String revenueId) {
		// Most setters store null as "", so later string use needs no null check. Fields never set
		// still start null.
		if (revenueId == null)
			this.revenueId = "";
		else
			this.revenueId = revenueId;
	}

	public String getItemId() {
		return itemId;
	}

	/**
	 * Returns the argument as passed, so a null argument returns null while the field holds "".
	 */
	public String setItemId(String itemId) {
		if (itemId == null)
			this.itemId = "";
		else
			this.itemId = itemId;
		return itemId;
	}

	/**
	 * @return the date
	 */
	public String getRevenueDate() {
		return revenueDate;
	}

	/**
	 * @param date
	 *            the date to set
	 */
	public void setRevenueDate(String date) {
		if (date == null)
			this.revenueDate = "";
		else
			this.revenueDate = date;
	}

	/**
	 * @return the unitPrice
	 */
	public String getUnitPrice() {
		return unitPrice;
	}

	/**
	 * @param unitPrice
	 *            the unitPrice to set
	 */
	public void setUnitPrice(String unitPrice) {
		if (unitPrice == null)
			this.unitPrice = "";
		else
			this.unitPrice = unitPrice;
	}

	/**
	 * @return the quantity
	 */
	public String getQuantity() {
		return quantity;
	}

	/**
	 * Here the getter maps null to "", not the setter. setCreditGiven("") and setCreditGiven(null)
	 * both read back as "".
	 */
	public String getCreditGiven() {
		if (creditGiven == null) {
			return "";
		}
		return creditGiven;
	}

	public void setCreditGiven(String creditGiven) {
		this.creditGiven = creditGiven;
	}

	/**
	 * @param quantity
	 *            the quantity to set
	 */
	public void setQuantity(String quantity) {
		if (quantity == null)
			this.quantity = "";
		else
			this.quantity = quantity;
	}

	/**
	 * @return the fedPert
	 */
	public String getFedPert() {
		return fedPert;
	}

	/**
	 * @param fedPert
	 *            the fedPert to set
	 */
	public void setFedPert(String fedPert) {
		if (fedPert == null)
			this.fedPert = "";
		else
			this.fedPert = fedPert;
	}

	/**
	 * @return the fedTax
	 */
	public String getFedTax() {
		return fedTax;
	}

	/**
	 * @param fedTax
	 *            the fedTax to set
	 */
	public void setFedTax(String fedTax) {
		if (fedTax == null)
			this.fedTax = "";
		else
			this.fedTax = fedTax;
	}

	/**
	 * @return the statePert
	 */
	public String getStatePert() {
		return statePert;
	}

	/**
	 * @param statePert
	 *            the statePert to set
	 */
	public void setStatePert(String statePert) {
		if (statePert == null)
			this.statePert = "";
		else
			this.statePert = statePert;
	}

	/**
	 * @return the stateTax
	 */
	public String getStateTax() {
		return stateTax;
	}

	/**
	 * @param stateTax
	 *            the stateTax to set
	 */
	public void setStateTax(String stateTax) {
		if (stateTax == null)
			this.stateTax = "";
		else
			this.stateTax = stateTax;
	}

	/**
	 * @return the otherTax
	 */
	public String getOtherTax() {
		return otherTax;
	}

	/**
	 * @param otherTax
	 *            the otherTax to set
	 */
	public void setOtherTax(String otherTax) {
		if (otherTax == null)
			this.otherTax = "";
		else
			this.otherTax = otherTax;
	}

	/**
	 * @return the comments
	 */
	public String getComments() {
		return comments;
	}

	/**
	 * @param comments
	 *            the comments to set
	 */
	public void setComments(String comments) {
		if (comments == null)
			this.comments = "";
		else
			this.comments = comments;
	}

	/**
	 * @return the discount
	 */
	public String getDiscount() {
		return discount;
	}

	/**
	 * @param discount
	 *            the discount to set
	 */
	public void setDiscount(String discount) {
		if (discount == null)
			this.discount = "";
		else
			this.discount = discount;
	}

	/**
	 * @return the clientId
	 */
	public String getClientId() {
		if (clientId == null || clientId.length() == 0)
			return "0";
		return clientId;
	}

	/**
	 * @param clientId
	 *            the clientId to set
	 */
	public void setClientId(String clientId) {
		if (clientId == null)
			this.clientId = "0";
		else
			this.clientId = clientId;
	}

	/**
	 * @return the revenueType
	 */
	public int getRevenueType() {
		return revenueType;
	}

	/**
	 * @param revenueType
	 *            the revenueType to set
	 */
	public void setRevenueType(int revenueType) {
		// revenueType and isSynchronized start at 0 and take any int unchecked.
		this.revenueType = revenueType;
	}

	public String getNetIncome() {
		return netIncome;
	}

	public void setNetIncome(String netIncome) {
		if (netIncome == null)
			this.netIncome = "";
		else
			this.netIncome = netIncome;
	}

	public int getIsSynchronized() {
		return isSynchronized;
	}

	public void setIsSynchronized(int isSynchronized) {
		this.isSynchronized = isSynchronized;
	}

	public String getIncomeTax() {
		return incomeTax;
	}

	public void setIncomeTax(String incomeTax) {
		if (incomeTax == null)
			this.incomeTax = "";
		else
			this.incomeTax = incomeTax;
	}

	/**
	 * Unlike most setters, this one keeps null.
	 */
	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	@Override
	public String toString() {
		// creditGiven and itemName are left out. Unset fields print as "null".
		return "Revenue [revenueId=" + revenueId + ", itemId=" + itemId
				+ ", revenueDate=" + revenueDate + ", unitPrice=" + unitPrice
				+ ", quantity=" + quantity + ", netIncome=" + netIncome
				+ ", fedPert=" + fedPert + ", fedTax=" + fedTax
				+ ", statePert=" + statePert + ", stateTax=" + stateTax
				+ ", otherTax=" + otherTax + ", incomeTax=" + incomeTax
				+ ", comments=" + comments + ", discount=" + discount
				+ ", clientId=" + clientId + ", revenueType=" + revenueType
				+ ", isSynchronized=" + isSynchronized + "]";
	}
}
