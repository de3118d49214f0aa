package unnamed;

/**
 * Varargs callback; ImageSendPreviewDialog passes a single "true" string and ignores the returned
 * boolean.
 */
public interface VarargHandler<T> {
	public boolean handle(T... args);
}
