package com.fenneno.Objects;

/**
 * Both taxes start as empty strings. The setters store any value, including null.
 */
public class TaxCalculationResult {
	public String fedTax = "";
	public String stateTax = "";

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
		this.fedTax = fedTax;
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
		this.stateTax = stateTax;
	}

}
