package unnamed;

/**
 * An answer whose payload sits under "data".
 */
public class ApiResponse<T> {
    private T data;

    public T getData() {
        return data;
    }
}
