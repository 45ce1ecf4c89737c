/*
 * Stand-in for the maker's utility library (not served): the project's exception type.
 */
package cc.zuv;

public class ZuvException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private String code;

	public ZuvException(String message) {
		super(message);
	}

	public ZuvException(String message, Throwable cause) {
		super(message, cause);
	}

	public ZuvException(String message, String code, Throwable cause) {
		super(message, cause);
		this.code = code;
	}

	public String getCode() {
		return code;
	}

}
