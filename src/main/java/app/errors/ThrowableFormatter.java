/*
 * Appends a throwable's message to a builder and returns the builder's whole text.
 */
package app.errors;

public final class ThrowableFormatter {

	public static String appendMessage(final Throwable throwable, final StringBuilder builder) {
		// Result includes earlier builder content; a null message appends the text "null".
		return builder.append(throwable.getMessage()).toString();
	}

}
