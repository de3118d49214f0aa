/*
 * Holds the page size and parameter names for search requests as mutable statics.
 */
package unnamed;

public class SearchParams extends QueryParams {

    public static int pageSize = 10;
    public static String searchKeyParam = "search_key";
    public static String userJidParam = "userjid";
    public static String tokenParam = "token";
    public static String idTypeParam = "idType";

}
