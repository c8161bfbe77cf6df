package com.fenneno.util;

import com.fenneno.Objects.RevenueCategory;
import com.fenneno.Objects.TaxCalculationResult;

public class Calculator {
    /**
     * Expense Calculations Module
     */
    public static double calculateExpenseNetAmount(String balance, String stateTax, String federalTax, String quantity, String price) {
        // Any argument that is null or not numeric counts as 0. The same rule applies to every
        // parse in this class.
        double currentBalance = 0;
        try {
            currentBalance = Double.valueOf(balance);
        } catch (Exception ignored) {
        }

        double amount = 0;
        try {
            amount = Double.valueOf(stateTax);
        } catch (Exception ignored) {
        }

        double otherTaxes = 0;
        try {
            otherTaxes = Double.valueOf(federalTax);
        } catch (Exception ignored) {

        }

        double customTaxes = 0;
        try {
            customTaxes = Double.valueOf(quantity);
        } catch (Exception ignored) {
        }

        double priceValue = 0;
        try {
            priceValue = Double.valueOf(price);
        } catch (Exception ignored) {
        }

        // Example: ("100","5","3","2","10") gives 100 + 3 + 5 + 2*10 = 128.
        return currentBalance + otherTaxes + amount + customTaxes * priceValue;
    }

    // === Future Module
    public static double calculateFutureExpenseNetAmount(String balance, String stateTax, String federalTax, String quantity, String price) {
        // Same result as the plain expense calculation.
        return calculateExpenseNetAmount(balance, stateTax, federalTax, quantity, price);
    }

    // SB Module
    public static double calculateSBExpenseNetAmount(String balance, String stateTax, String federalTax, String quantity, String price) {
        // Same result as the plain expense calculation.
        return calculateExpenseNetAmount(balance, stateTax, federalTax, quantity, price);
    }

    /**
     * Revenue Calculations Module
     */
    public static double calculateRevenueNetIncome(String netIncome, String deductedBeforeIncome, String deductedAfterIncome, String quantity) {
        double currentNI = 0;
        try {
            currentNI = Double.valueOf(netIncome);
        } catch (Exception ignored) {
        }

        double dBeforeTax = 0;
        try {
            dBeforeTax = Double.valueOf(deductedBeforeIncome);
        } catch (Exception ignored) {
        }

        double dAfterTax = 0;
        try {
            dAfterTax = Double.valueOf(deductedAfterIncome);
        } catch (Exception ignored) {

        }

        double qty = 0;
        try {
            qty = Double.valueOf(quantity);
        } catch (Exception ignored) {

        }

        // Example: netIncome 10, before 2, after 3, quantity 50 gives 50 - 15 = 35.
        return qty - (currentNI + dAfterTax + dBeforeTax);
    }

    public static double calculateFutureRevenueNetIncome(String netIncome, String deductedBeforeIncome, String deductedAfterIncome, String quantity) {
        return calculateRevenueNetIncome(netIncome, deductedBeforeIncome, deductedAfterIncome, quantity);
    }

    /**
     * Both tax terms are fixed at 0, so this returns price*quantity plus the three amounts.
     */
    public static double calculateSBRevenueNetIncome(String netIncome, String deductedBeforeIncome, String deductedAfterIncome, String quantity, String price) {
        double currentNI = 0;
        try {
            currentNI = Double.valueOf(netIncome);
        } catch (Exception ignored) {
        }

        double dBeforeTax = 0;
        try {
            dBeforeTax = Double.valueOf(deductedBeforeIncome);
        } catch (Exception ignored) {
        }

        double dAfterTax = 0;
        try {
            dAfterTax = Double.valueOf(deductedAfterIncome);
        } catch (Exception ignored) {
        }

        double qty = 0;
        try {
            qty = Double.valueOf(quantity);
        } catch (Exception ignored) {
        }

        double pr = 0;
        try {
            pr = Double.valueOf(price);
        } catch (Exception ignored) {
        }

        double fedTaxRevenue = 0;
        double stateTaxRevenue = 0;

        return pr * qty + (currentNI + dAfterTax + dBeforeTax) - fedTaxRevenue - stateTaxRevenue;
    }


    // === SB Module =====

    public static double calculateSBRevenueNetIncome(String netIncome, String deductedBeforeIncome, String deductedAfterIncome, String quantity, String price, String fedTaxRevenue, String stateTaxRevenue) {
        // Example: price 10, qty 3, NI 5, before 1, after 2, fed 4, state 1 gives 30 + 8 - 4 - 1 =
        // 33.
        double fedRevenue = 0;
        try {
            fedRevenue = Double.valueOf(fedTaxRevenue);
        } catch (Exception ignored) {

        }

        double currentNI = 0;
        try {
            currentNI = Double.valueOf(netIncome);
        } catch (Exception ignored) {
        }

        double dBeforeTax = 0;
        try {
            dBeforeTax = Double.valueOf(deductedBeforeIncome);
        } catch (Exception ignored) {
        }

        double dAfterTax = 0;
        try {
            dAfterTax = Double.valueOf(deductedAfterIncome);
        } catch (Exception ignored) {
        }

        double qty = 0;
        try {
            qty = Double.valueOf(quantity);
        } catch (Exception ignored) {
        }

        double pr = 0;
        try {
            pr = Double.valueOf(price);
        } catch (Exception ignored) {
        }

        double stateRevenue = 0;
        try {
            stateRevenue = Double.valueOf(stateTaxRevenue);
        } catch (Exception ignored) {
        }

        return pr * qty + (currentNI + dAfterTax + dBeforeTax) - fedRevenue - stateRevenue;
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

        double fedPert = 0;
        try {
            // The percentages are parsed as float and widened, so they carry float precision. A
            // null category also falls back to 0.
            fedPert = Float.valueOf(category.fedPert);
        } catch (Exception ignored) {
        }

        double statePert = 0;
        try {
            statePert = Float.valueOf(category.statePert);
        } catch (Exception ignored) {
        }

        // With zero price or quantity the result object keeps whatever tax values it already had.
        if (priceValue == 0 || qty == 0) return;
        // The percentages are whole numbers. Example: price 10, qty 3 gives 0.3, and fedPert 5
        // gives fedTax "1.5".
        double gNI = priceValue * qty / 100.0;

        taxCalculationResult.fedTax = String.valueOf(gNI * fedPert);
        taxCalculationResult.stateTax = String.valueOf(gNI * statePert);
    }
}
