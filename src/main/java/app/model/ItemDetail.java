/*
 * Holds one person's profile as strings: ids, national id number and types, password, subscribe
 * flag, phone, address, date of birth and location. Each field has a plain getter and setter, and
 * there are no Gson annotations, so values come from setters or direct writes rather than from
 * JSON. No method checks or converts a value, and setters store exactly what they receive, null
 * included.
 */
package app.model;

/**
 * Sixteen plain string fields, all null until set and open to direct writes from this package.
 * setSpare1 and setSpare2 do nothing, so status and nationalIdType change only through setStatus
 * and setNationalIdType.
 */
public class ItemDetail {

    /**
     * These fields are package-private, so classes in app.model can write them without the
     * setters. Because the setters add no logic, both routes give the same result.
     */
    String userId;
    String imagePath;
    String nationalIdType;
    /**
     * nationalityType and nationalIdType are separate values with their own accessors, and setting
     * one never changes the other.
     */
    String nationalityType;
    String status;
    String nationalIdNo;
    String password;
    String subscribe;
    String phoneNumber;
    String address;
    String countryId;
    /**
     * dateOfBirth is free text with no enforced format, so any parsing or comparison of dates is
     * up to the caller.
     */
    String dateOfBirth;
    String city;
    String firstName;
    String lastName;
    String pincode;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getStatus() {
        return status;
    }

    // Intentionally does nothing
    public void setSpare1(String spare) {
    }

    public String getNationalIdNo() {
        return nationalIdNo;
    }

    /**
     * The only setter that changes status. setSpare1 ignores its argument.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public String getNationalIdType() {
        return nationalIdType;
    }

    // Intentionally does nothing
    public void setSpare2(String spare) {
    }

    public String getNationalityType() {
        return nationalityType;
    }

    public void setNationalIdNo(String nationalIdNo) {
        this.nationalIdNo = nationalIdNo;
    }

    public String getPassword() {
        return password;
    }

    /**
     * The only setter that changes nationalIdType. setSpare2 ignores its argument.
     */
    public void setNationalIdType(String nationalIdType) {
        this.nationalIdType = nationalIdType;
    }

    public String getSubscribe() {
        return subscribe;
    }

    public void setNationalityType(String nationalityType) {
        this.nationalityType = nationalityType;
    }

    public String getAddress() {
        return address;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getCity() {
        return city;
    }

    public void setSubscribe(String subscribe) {
        this.subscribe = subscribe;
    }

    public String getCountryId() {
        return countryId;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getLastName() {
        return lastName;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPincode() {
        return pincode;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }
}
