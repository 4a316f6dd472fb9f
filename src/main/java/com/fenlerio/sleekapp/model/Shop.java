/*
 * Supplies the currencies the shop offers as Currency objects, each a name with an optional
 * symbol. getCurrencyNames builds a new one-item list on each call.
 */
package com.fenlerio.sleekapp.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Shop implements Serializable {

    public ArrayList<Currency> getCurrencyNames() {
        ArrayList<Currency> currencyList = new ArrayList<>();
        currencyList.add(new Currency("NGN","\u20a6"));
        return currencyList;
    }

    public static class Currency {
        private String currencyName;
        private String currencySymbol;

        /**
         * This constructor leaves currencySymbol null.
         */
        public Currency(String currencyName) {
            this.currencyName = currencyName;
        }

        public Currency(String currencyName, String currencySymbol) {
            this.currencyName = currencyName;
            this.currencySymbol = currencySymbol;
        }

        /**
         * Compares only currencyName, and two null names count as equal. The symbol is ignored, so
         * NGN with a symbol equals NGN without one.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            Currency other = (Currency) obj;
            if (currencyName == null) {
                if (other.currencyName != null)
                    return false;
            } else if (!currencyName.equals(other.currencyName))
                return false;
            return true;
        }

        /**
         * @return the currencyName
         */
        public String getCurrencyName() {
            return currencyName;
        }

        /**
         * @return the currencySymbol
         */
        public String getCurrencySymbol() {
            return currencySymbol;
        }

        @Override
        public int hashCode() {
            // Hashes the name alone, in step with equals; a null name gives 31 * 1 + 0 = 31.
            final int prime = 31;
            int result = 1;
            result = prime
                    * result
                    + ((currencyName == null) ? 0 : currencyName.hashCode());
            return result;
        }

        /**
         * @param currencyName
         *            the currencyName to set
         */
        public void setCurrencyName(String currencyName) {
            this.currencyName = currencyName;
        }

        /**
         * @param currencySymbol
         *            the currencySymbol to set
         */
        public void setCurrencySymbol(String currencySymbol) {
            this.currencySymbol = currencySymbol;
        }
    }
}
