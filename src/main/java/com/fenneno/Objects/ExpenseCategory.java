package com.fenneno.Objects;

/**
 * One expense category. isCategory is true for a category that holds further entries and
 * false for an item that can be picked.
 */
public class ExpenseCategory {
	public String categoryId = "";
	public String categoryName = "";
	public String parentId = "";
	public boolean isCategory = false;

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

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public boolean getIsCategory() {
		return isCategory;
	}

	public void setIsCategory(boolean isCategory) {
		this.isCategory = isCategory;
	}
}
