package my.good.app.placetalk;

import lib.comm.CODE;

/**
 * The recent-user page's list, asking the server for the newest members instead.
 */
public class Frag_NewJoinUser extends Frag_RecentUser {

	public Frag_NewJoinUser() {
		userType = CODE.USER_NEWJOIN;
	}
}
