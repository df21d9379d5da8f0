/*
 * Splits service ids into blocks of 1000: id 17 gives group 0 (BRANCH), and id 1005 gives 1 (ATM).
 */
package by.dalviria.finance.android.orm.entities;

public final class ServiceGroup {
	public static final int GROUP_SIZE = 1000;
	public static final int BRANCH = 0;	
	public static final int ATM = 1;

	public static int getGroup(Service service) {
		return (int) service.getId() / GROUP_SIZE;
	}

}
