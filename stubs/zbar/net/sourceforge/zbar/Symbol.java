package net.sourceforge.zbar;

/**
 * Stand-in for a zbar symbol (the library is not available here): one decoded code's text.
 */
public class Symbol {

	private final String data;

	Symbol(String data) {
		this.data = data;
	}

	public String getData() {
		return data;
	}
}
