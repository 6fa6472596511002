/*
 * Plain Gson-filled entry; all four fields are strings, so credit amounts arrive as text.
 */
package com.gartaza.faxlib.Api;

/**
 * A credit product of the store as the price document lists it: number is the store's product
 * id, company the credits it brings.
 */
public class FaxItemEntry {
    public String name;
    public String number;
    public String company;
    public String remark;
}
