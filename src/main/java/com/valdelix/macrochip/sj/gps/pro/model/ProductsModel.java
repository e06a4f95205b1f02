/*
 * Mutable holder pairing a ProductsType with styled Spanned text, so formatting spans stay with
 * the text. The constructor sets both fields, and either can be replaced later.
 */
package com.valdelix.macrochip.sj.gps.pro.model;

import android.text.Spanned;

public class ProductsModel {

    private ProductsType type;
    private Spanned product;

    public ProductsModel(ProductsType type, Spanned product) {
        this.type = type;
        this.product = product;
    }

    public ProductsType getType() {
        return type;
    }

    public void setType(ProductsType type) {
        this.type = type;
    }

    public Spanned getProduct() {
        return product;
    }

    public void setProduct(Spanned product) {
        this.product = product;
    }
    
}
