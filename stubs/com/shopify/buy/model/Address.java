// Stand-in for the Shopify Mobile Buy SDK v2 (TaldaTra's fork; not served): a shipping address.
package com.shopify.buy.model;

public final class Address {
    private String firstName;
    private String lastName;
    private String address1;
    private String address2;
    private String city;
    private String provinceCode;
    private String zip;
    private String countryCode;

    public String getAddress1() { return address1; }
    public String getAddress2() { return address2; }
    public String getCity() { return city; }
    public String getProvinceCode() { return provinceCode; }
    public String getZip() { return zip; }

    public void setFirstName(String firstName) { this.firstName = firstName; }
    public void setLastName(String lastName) { this.lastName = lastName; }
    public void setAddress1(String address1) { this.address1 = address1; }
    public void setAddress2(String address2) { this.address2 = address2; }
    public void setCity(String city) { this.city = city; }
    public void setProvinceCode(String provinceCode) { this.provinceCode = provinceCode; }
    public void setZip(String zip) { this.zip = zip; }
    public void setCountryCode(String countryCode) { this.countryCode = countryCode; }
}
