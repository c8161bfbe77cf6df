/*
 * Holds dashboard totals as strings. Each total is a public field and also has a getter and setter
 * pair, so callers can use either route. No value is parsed, converted or checked, and a field
 * stays null until something assigns it.
 */
package com.fenneno.util;

public class DashboardData {
    public  String totalrevenue_before_discount ;
    public String total_expenses;
       public String total_clients;
    public  String total_credit_given;
    public  String net_revenue;
    public String total_profit_loss;
   public  String total_inventory_in;
    public  String total_inventory_out;
       public String total_net_income;
       public String total_qunty;
    public String total_prospcts;
    public String netprospct_income;

    /**
     * Getters return the stored string as it is, and setters replace it without conversion, so a
     * caller that needs a number must parse the string itself and handle null.
     */
    public String getTotalrevenue_before_discount() {
        return totalrevenue_before_discount;
    }

    public void setTotalrevenue_before_discount(String totalrevenue_before_discount) {
        this.totalrevenue_before_discount = totalrevenue_before_discount;
    }

    public String getTotal_expenses() {
        return total_expenses;
    }

    public void setTotal_expenses(String total_expenses) {
        this.total_expenses = total_expenses;
    }

    public String getNet_revenue() {
        return net_revenue;
    }

    public void setNet_revenue(String net_revenue) {
        this.net_revenue = net_revenue;
    }

    public String getTotal_qunty() {
        return total_qunty;
    }

    public void setTotal_qunty(String total_qunty) {
        this.total_qunty = total_qunty;
    }

    public String getTotal_net_income() {
        return total_net_income;
    }

    public void setTotal_net_income(String total_net_income) {
        this.total_net_income = total_net_income;
    }

    public String getTotal_credit_given() {
        return total_credit_given;
    }

    public void setTotal_credit_given(String total_credit_given) {
        this.total_credit_given = total_credit_given;
    }

    public String getTotal_inventory_in() {
        return total_inventory_in;
    }

    public void setTotal_inventory_in(String total_inventory_in) {
        this.total_inventory_in = total_inventory_in;
    }

    public String getTotal_inventory_out() {
        return total_inventory_out;
    }

    public void setTotal_inventory_out(String total_inventory_out) {
        this.total_inventory_out = total_inventory_out;
    }

    public String getTotal_profit_loss() {
        return total_profit_loss;
    }

    public void setTotal_profit_loss(String total_profit_loss) {
        this.total_profit_loss = total_profit_loss;
    }

    public String getTotal_clients() {
        return total_clients;
    }

    public void setTotal_clients(String total_clients) {
        this.total_clients = total_clients;
    }

    public String getTotal_prospcts() {
        return total_prospcts;
    }

    public void setTotal_prospcts(String total_prospcts) {
        this.total_prospcts = total_prospcts;
    }

    public String getNetprospct_income() {
        return netprospct_income;
    }

    public void setNetprospct_income(String netprospct_income) {
        this.netprospct_income = netprospct_income;
    }
}
