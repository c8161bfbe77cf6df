package com.fenneno.Objects;

/**
 * One revenue category. The values are text as stored: isCategory "0" is an item that can be
 * picked, any other value a category that holds further entries. fedPert and statePert are
 * the tax percentages.
 */
public class RevenueCategory {
	public String categoryId = "";
	public String categoryName = "";
	public String unitPrice = "";
	public String fedPert = "";
	public String statePert = "";
	public String isCategory = "";
	public String parentId = "";

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getUnitPrice() {
		return unitPrice;
	}

	public void setUnitPrice(String unitPrice) {
		this.unitPrice = unitPrice;
	}

	public String getFedPert() {
		return fedPert;
	}

	public void setFedPert(String fedPert) {
		this.fedPert = fedPert;
	}

	public String getStatePert() {
		return statePert;
	}

	public void setStatePert(String statePert) {
		this.statePert = statePert;
	}

	public String getIsCategory() {
		return isCategory;
	}

	public void setIsCategory(String isCategory) {
		this.isCategory = isCategory;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
}
