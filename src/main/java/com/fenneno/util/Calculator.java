/*
 * Turns amount strings from forms into doubles and combines them into expense totals, revenue net
 * figures and per-item federal and state taxes. Each input is parsed on its own, and any value
 * that fails to parse, including null, counts as 0, so a blank field never throws. The Future
 * expense and revenue methods and the SB expense method forward to the base formulas unchanged.
 * The SB revenue methods add the taxes to price times quantity and subtract any tax revenue.
 */
package com.fenneno.util;

import com.fenneno.Objects.RevenueCategory;
import com.fenneno.Objects.TaxCalculationResult;

public class Calculator {
    /**
     * Expense Calculations Module
     */
    public static double calculateExpenseNetAmount(String stateTax, String otherTax, String fedTax, String price, String quantity) {
        // Each field is parsed separately; a quantity of "abc", for example, becomes 0 and leaves
        // only the taxes in the total.
        double state = 0;
        try {
            state = Double.valueOf(stateTax);
        } catch (Exception ignored) {
        }

        double other = 0;
        try {
            other = Double.valueOf(otherTax);
        } catch (Exception ignored) {
        }

        double fed = 0;
        try {
            fed = Double.valueOf(fedTax);
        } catch (Exception ignored) {

        }

        double priceValue = 0;
        try {
            priceValue = Double.valueOf(price);
        } catch (Exception ignored) {
        }

        double quantityValue = 0;
        try {
            quantityValue = Double.valueOf(quantity);
        } catch (Exception ignored) {
        }

        // Taxes are added on top of the line amount: state 1, fed 2, other 0.5, price 10 and
        // quantity 3 give 3.5 + 30 = 33.5.
        return state + fed + other + priceValue * quantityValue;
    }

    // === Future Module
    public static double calculateFutureExpenseNetAmount(String stateTax, String otherTax, String fedTax, String price, String quantity) {
        // Uses the same formula as calculateExpenseNetAmount.
        return calculateExpenseNetAmount(stateTax, otherTax, fedTax, price, quantity);
    }

    // SB Module
    public static double calculateSBExpenseNetAmount(String stateTax, String otherTax, String fedTax, String price, String quantity) {
        return calculateExpenseNetAmount(stateTax, otherTax, fedTax, price, quantity);
    }

    /**
     * Revenue Calculations Module
     */
    public static double calculateRevenueNetIncome(String stateTax, String otherTax, String fedTax, String income) {
        double state = 0;
        try {
            state = Double.valueOf(stateTax);
        } catch (Exception ignored) {
        }

        double other = 0;
        try {
            other = Double.valueOf(otherTax);
        } catch (Exception ignored) {
        }

        double fed = 0;
        try {
            fed = Double.valueOf(fedTax);
        } catch (Exception ignored) {

        }

        double incomeValue = 0;
        try {
            incomeValue = Double.valueOf(income);
        } catch (Exception ignored) {

        }

        // Example: state 10, other 2, fed 3, income 50 gives 50 - 15 = 35.
        return incomeValue - (state + fed + other);
    }

    public static double calculateFutureRevenueNetIncome(String stateTax, String otherTax, String fedTax, String income) {
        return calculateRevenueNetIncome(stateTax, otherTax, fedTax, income);
    }

    /**
     * This five-argument SB revenue form adds the taxes to price times quantity: price 10,
     * quantity 3 and taxes 5, 2 and 1 give 30 + 8 = 38.
     */
    public static double calculateSBRevenueNetIncome(String stateTax, String otherTax, String fedTax, String price, String quantity) {
        double state = 0;
        try {
            state = Double.valueOf(stateTax);
        } catch (Exception ignored) {
        }

        double other = 0;
        try {
            other = Double.valueOf(otherTax);
        } catch (Exception ignored) {
        }

        double fed = 0;
        try {
            fed = Double.valueOf(fedTax);
        } catch (Exception ignored) {
        }

        double priceValue = 0;
        try {
            priceValue = Double.valueOf(price);
        } catch (Exception ignored) {
        }

        double quantityValue = 0;
        try {
            quantityValue = Double.valueOf(quantity);
        } catch (Exception ignored) {
        }

        // These are held at 0, so nothing is subtracted; the seven-argument overload takes these
        // amounts as parameters.
        double fedTaxRevenue = 0;
        double stateTaxRevenue = 0;

        return quantityValue * priceValue + (state + fed + other) - fedTaxRevenue - stateTaxRevenue;
    }


    // === SB Module =====

    public static double calculateSBRevenueNetIncome(String stateTax, String otherTax, String fedTax, String price, String quantity, String fedTaxRevenue, String stateTaxRevenue) {
        // Example: price 10, quantity 3, state 5, other 1, fed 2, fed revenue 4, state revenue 1 gives
        // 30 + 8 - 4 - 1 = 33.
        double fedRevenue = 0;
        // An unparsable tax-revenue string counts as 0, and with both at 0 this returns the same
        // value as the five-argument overload.
        try {
            fedRevenue = Double.valueOf(fedTaxRevenue);
        } catch (Exception ignored) {

        }

        double state = 0;
        try {
            state = Double.valueOf(stateTax);
        } catch (Exception ignored) {
        }

        double other = 0;
        try {
            other = Double.valueOf(otherTax);
        } catch (Exception ignored) {
        }

        double fed = 0;
        try {
            fed = Double.valueOf(fedTax);
        } catch (Exception ignored) {
        }

        double priceValue = 0;
        try {
            priceValue = Double.valueOf(price);
        } catch (Exception ignored) {
        }

        double quantityValue = 0;
        try {
            quantityValue = Double.valueOf(quantity);
        } catch (Exception ignored) {
        }

        double stateRevenue = 0;
        try {
            stateRevenue = Double.valueOf(stateTaxRevenue);
        } catch (Exception ignored) {
        }

        return quantityValue * priceValue + (state + fed + other) - fedRevenue - stateRevenue;
    }


    /**
     * A method used for calculation of Federal TAX and State TAX
     *
     * @param category supplies the federal and state tax percentages
     * @param price in order to calculate taxes, we use price and quantity
     * @param quantity in order to calculate taxes, we use price and quantity
     * @param taxCalculationResult receives fed_tax and state_tax
     */
    public static void calculateSBRevenueTaxes(RevenueCategory category, String price, String quantity, TaxCalculationResult taxCalculationResult) {
        double priceValue = 0;
        try {
            priceValue = Double.valueOf(price);
        } catch (Exception ignored) {
        }

        double qty = 0;
        try {
            qty = Double.valueOf(quantity);
        } catch (Exception ignored) {
        }

        // The percentages are parsed with Float.valueOf and then widened to double; a null
        // category or an unparsable percentage leaves the rate at 0.
        double fedPert = 0;
        try {
            fedPert = Float.valueOf(category.fedPert);
        } catch (Exception ignored) {
        }

        double statePert = 0;
        try {
            statePert = Float.valueOf(category.statePert);
        } catch (Exception ignored) {
        }

        // A zero price or quantity returns early and leaves taxCalculationResult untouched, so it
        // keeps whatever tax strings it already held.
        if (priceValue == 0 || qty == 0) return;
        // This is one percent of the line amount, so multiplying it by a percentage gives the tax:
        // price 20 and quantity 5 give 1.0, and a fedPert of 8 gives a fedTax of "8.0".
        double gNI = priceValue * qty / 100.0;

        taxCalculationResult.fedTax = String.valueOf(gNI * fedPert);
        taxCalculationResult.stateTax = String.valueOf(gNI * statePert);
    }
}
