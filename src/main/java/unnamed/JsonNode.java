package unnamed;

/**
 * Common base type so that getNode can return either an object wrapper or an array wrapper.
 */
public abstract class JsonNode {
    /**
     * 统一类型为String返回
     * @param name 键名
     * @return String格式的值
     */
    public abstract  String getString(String name);
}
