/*
 * Mutable holder of a package's form values, all kept as unparsed strings with plain getters and
 * setters and no JSON mapping.
 */
package app.model;

public class PackageForm {
    /**
     * These fields are package-private, so code in app.model can read or write them directly and
     * bypass the setters. Every field starts null, so a getter on a fresh form returns null until
     * its setter runs. Price, tax and visit count are raw strings and are neither validated nor
     * parsed here.
     */
    String packageTitle,packageTax,packagePrice,noOfVisit,monthlyEarly,packageCountry,
    packageId,packageCurrency,packageDescription;

    public String getMonthlyEarly() {
        return monthlyEarly;
    }

    public void setMonthlyEarly(String monthlyEarly) {
        this.monthlyEarly = monthlyEarly;
    }

    // Accepts a value but stores nothing.
    public void discardValue(String value) {
    }

    public String getPackageCountry() {
        return packageCountry;
    }

    public void setPackageCountry(String packageCountry) {
        this.packageCountry = packageCountry;
    }

    public String getPackageCurrency() {
        return packageCurrency;
    }

    public void setPackageCurrency(String packageCurrency) {
        this.packageCurrency = packageCurrency;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public String getPackagePrice() {
        return packagePrice;
    }

    public void setPackagePrice(String packagePrice) {
        this.packagePrice = packagePrice;
    }

    public String getPackageTax() {
        return packageTax;
    }

    public void setPackageTax(String packageTax) {
        this.packageTax = packageTax;
    }

    public String getPackageTitle() {
        return packageTitle;
    }

    public void setPackageTitle(String packageTitle) {
        this.packageTitle = packageTitle;
    }

    public String getNoOfVisit() {
        return noOfVisit;
    }

    public void setNoOfVisit(String noOfVisit) {
        this.noOfVisit = noOfVisit;
    }

    public String getPackageDescription() {
        return packageDescription;
    }

    public void setPackageDescription(String packageDescription) {
        this.packageDescription = packageDescription;
    }
}
