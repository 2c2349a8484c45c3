/*
 * Declares an empty public class with no fields or methods.
 */
package ixvitia.daba.settingPage;

public class Test {
}
