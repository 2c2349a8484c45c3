/*
 * Holds one address string set at construction and read back through get_address.
 */
package ixvitia.daba;

public class set_get_addresslist {
    String address;

    public set_get_addresslist(String address) {
        super();
        this.address = address;
    }

    public String get_address() {
        return address;
    }
}
