/*
 * Stand-in backend (see StubServer): the calls a test may make on the running server, also
 * reachable through JMX from another Robolectric sandbox of the same JVM.
 */
package backend;

public interface StubControl {
	/** The last SMS code sent to that mobile and not yet used, or null. */
	String smsCode(String mobile);

	/** Logs the mobile in as checkAuthCode does: {userToken, accessToken}. */
	String[] login(String mobile);

	/** checkAppversion offers this version (null: no update). */
	void setLatestVersion(String versionNo, boolean isForce, String remark);

	/** true: dispatch finds no car, so queryOrderStatus ends the order with status 0. */
	void setNoCar(boolean noCar);

	/** The driver cancels an accepted order: queryCarStatus then answers 400. */
	boolean driverCancel(int orderId);

	/** The payment of a finished order arrived (state 200 → 300). */
	boolean markPaid(int orderId);

	/** Forgets users, codes, orders and settings and puts the fleet back. */
	void reset();
}
