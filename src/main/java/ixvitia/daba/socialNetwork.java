/*
 * Declares one callback that receives an array of social network URLs.
 */
package ixvitia.daba;

interface socialNetwork {

	public void setsocialNetwork(String[] socialNetworkUrls);
}
