/*
 * Mutable holder of sixteen string fields covering a person's name, company details, location,
 * contact, password, status and several ids. Each field has a plain getter and setter, and no
 * method validates, trims or converts a value. Nothing here carries Gson annotations, so whatever
 * fills an Address must set each field itself. Every field starts null and stays null until it is
 * set.
 */
package app.model;

/**
 * Class to hold address data
 */
public class Address {

    /**
     * The fields are package-private, so other app.model classes can write them without the
     * setters. Because the setters add no logic, a direct write and a setter call have the same
     * effect.
     */
    String firstName;
    String lastName;
    String companyName;
    String taxNo;
    String companyAddress;
    String countryId;
    String city;
    String pincode;
    String contactPerson;
    String contactNumber;
    String password;
    /**
     * status, userId, sectorId and countryId are kept as strings, so any numeric comparison or
     * parsing is left to the caller. An unset one reads back as null, not as an empty string.
     */
    String status;
    String userId;
    String sectorId;
    String imagePath;
    String subscribe;

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getSubscribe() {
        return subscribe;
    }

    public void setSubscribe(String subscribe) {
        this.subscribe = subscribe;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCompanyAddress() {
        return companyAddress;
    }

    public void setCompanyAddress(String companyAddress) {
        this.companyAddress = companyAddress;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public String getContactPerson() {
        return contactPerson;
    }

    public void setContactPerson(String contactPerson) {
        this.contactPerson = contactPerson;
    }

    public String getCountryId() {
        return countryId;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public String getFirstName() {
        return firstName;
    }

    // Intentionally does nothing
    public void setSpare(String spare) {
    }

    public String getLastName() {
        return lastName;
    }

    /**
     * The only setter that changes firstName. setSpare above leaves every field untouched.
     */
    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getPassword() {
        return password;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPincode() {
        return pincode;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getSectorId() {
        return sectorId;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public String getTaxNo() {
        return taxNo;
    }

    public void setSectorId(String sectorId) {
        this.sectorId = sectorId;
    }

    public void setTaxNo(String taxNo) {
        this.taxNo = taxNo;
    }
}
