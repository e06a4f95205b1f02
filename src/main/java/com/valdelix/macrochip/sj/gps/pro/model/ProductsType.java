/*
 * Ten named product constants, each usable as a ProductsModel type.
 */
package com.valdelix.macrochip.sj.gps.pro.model;

public enum ProductsType {
    F11, F11s, F7, F7s, F5, F5_PRO, F5s_PRO, F5s, F22, F22s
}
