/*
 * Mutable holder for a user's account settings: names, company name, email, phone with its country
 * id, password and user type. Each field has a plain getter and setter. There are no Gson
 * annotations, so values come through setters or direct package writes, and nothing checks that a
 * value is present or well formed. Unset fields read as null.
 */
package app.model;

/**
 * Class to hold setting data
 */
public class Settings {

    /**
     * These fields are package-private, and code in app.model may write them directly with the
     * same effect as the setters.
     */
    String userType;
    String lastName;
    String phone;
    String firstName;
    String companyName;
    String phoneCountryId;
    String password;
    String email;

    public String getPhoneCountryId() {
        return phoneCountryId;
    }

    public void setPhoneCountryId(String phoneCountryId) {
        this.phoneCountryId = phoneCountryId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
