package com.fenneno;

import com.fenneno.Objects.RevenueCategory;

/**
 * One product of the revenue sources list as the barcode screen reads it: a revenue category
 * with its barcode, product image address and stock.
 */
public class WorldPopulation extends RevenueCategory {
	public String barcode = "";
	public String productImg = "";
	public String stock = "";

	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public String getProductImg() {
		return productImg;
	}

	public void setProductImg(String productImg) {
		this.productImg = productImg;
	}

	public String getStock() {
		return stock;
	}

	public void setStock(String stock) {
		this.stock = stock;
	}
}
