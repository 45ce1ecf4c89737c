/*
 * Stand-in for the maker's utility library (not served): hash ids through org.hashids.
 */
package cc.zuv.utility;

import org.hashids.Hashids;

public class HashIdsUtils {

	private final Hashids hashids;

	public HashIdsUtils() {
		this.hashids = new Hashids();
	}

	/** A null salt or length falls back to Hashids' own default. */
	public HashIdsUtils(String salt, Integer minHashLength) {
		this.hashids = new Hashids(salt == null ? "" : salt, minHashLength == null ? 0 : minHashLength);
	}

	public String encode(long[] numbers) {
		return hashids.encode(numbers);
	}

	/** An empty array when the text is no hash id of this salt. */
	public long[] decode(String hash) {
		return hashids.decode(hash);
	}

}
