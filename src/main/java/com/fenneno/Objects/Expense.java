/*
 * Carries one expense as public fields with matching accessors. Every string field starts as the
 * empty string and both int fields start at 0, so an unset value reads as "" or 0, not null.
 * Setters store their argument unchanged, so passing null does put null back. Amounts, taxes and
 * quantity are text, so any arithmetic needs parsing by the caller.
 */
package com.fenneno.Objects;

/**
 * This class holds an expense details
 * 
 * 
 */
public class Expense {
	/**
	 * Data members
	 */
	public String expenseId = "";
	public String itemId = "";
	public String expenseDate = "";
	public String quantity = "";
	public String price = "";
	public String paidWith = "";
	public String fedTax = "";
	public String stateTax = "";
	public String otherTax = "";
	/**
	 * Stored as given: nothing here derives it from price, quantity or the three tax fields.
	 */
	public String netAmount = "";
	public String comments = "";
	/**
	 * Plain int with no range check; setExpenseType stores any value.
	 */
	public int expenseType = 0;
	/**
	 * Starts at 0 on every new Expense and changes only through setIsSynchronized or direct field
	 * access.
	 */
	public int isSynchronized = 0;

	public String getExpenseId() {
		return expenseId;
	}

	public void setExpenseId(String expenseId) {
		this.expenseId = expenseId;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getExpenseDate() {
		return expenseDate;
	}

	public void setExpenseDate(String expenseDate) {
		this.expenseDate = expenseDate;
	}

	public String getQuantity() {
		return quantity;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPaidWith() {
		return paidWith;
	}

	public void setPaidWith(String paidWith) {
		this.paidWith = paidWith;
	}

	public String getFedTax() {
		return fedTax;
	}

	public void setFedTax(String fedTax) {
		this.fedTax = fedTax;
	}

	public String getStateTax() {
		return stateTax;
	}

	public void setStateTax(String stateTax) {
		this.stateTax = stateTax;
	}

	public String getOtherTax() {
		return otherTax;
	}

	public void setOtherTax(String otherTax) {
		this.otherTax = otherTax;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public int getExpenseType() {
		return expenseType;
	}

	public void setExpenseType(int expenseType) {
		this.expenseType = expenseType;
	}

	public int getIsSynchronized() {
		return isSynchronized;
	}

	public void setIsSynchronized(int isSynchronized) {
		this.isSynchronized = isSynchronized;
	}

	public String getNetAmount() {
		return netAmount;
	}

	public void setNetAmount(String netAmount) {
		this.netAmount = netAmount;
	}
}
