package server;

import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * The search endpoints over deals.json: deals match a keyword by name or category; suggestions
 * and the "everyone is searching" words are computed from the deals' names, categories and sales.
 */
public class Search {

    /** Hot-word colours (RRGGBB, as the app reads them), hottest first; the rest take the last. */
    static final String[] HOT_COLORS = {"FF5000", "FF8A00", "D4A017", "666666"};
    static final String[] RIM_COLORS = {"FF5000", "FF8A00", "D4A017", "DDDDDD"};

    private final Backend backend;

    public Search(Backend backend, StubServer server) {
        this.backend = backend;
        server.route("/api/front/search/suggest", this::suggest);
        server.route("/api/front/search/everyoneIsSearching", request -> Backend.results(hotWords()));
        server.route("/api/front/search/list", this::list);
        server.route("/api/front/search/recommend", this::recommend);
    }

    static boolean matches(JsonObject deal, String keyword) {
        String key = keyword.trim().toLowerCase(Locale.ROOT);
        return !key.isEmpty() && (deal.get("displayName").getAsString().toLowerCase(Locale.ROOT).contains(key)
                || deal.get("category").getAsString().toLowerCase(Locale.ROOT).contains(key));
    }

    List<JsonObject> find(String keyword) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject deal : backend.dealList()) {
            if (keyword != null && matches(deal, keyword)) {
                list.add(deal);
            }
        }
        return list;
    }

    /** Categories and deal names containing the typed text, each with how many deals it finds, most first. */
    private String suggest(StubServer.Request request) {
        String keyword = Objects.toString(request.param("keyword"), "").trim().toLowerCase(Locale.ROOT);
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (JsonObject deal : find(keyword)) {
            for (String word : new String[]{deal.get("category").getAsString(), deal.get("displayName").getAsString()}) {
                if (word.toLowerCase(Locale.ROOT).contains(keyword) && !counts.containsKey(word)) {
                    counts.put(word, find(word).size());
                }
            }
        }
        List<JsonObject> list = new ArrayList<>();
        counts.entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue()).limit(10).forEach(entry -> {
            JsonObject suggestion = new JsonObject();
            suggestion.addProperty("keyword", entry.getKey());
            suggestion.addProperty("count", entry.getValue());
            list.add(suggestion);
        });
        return Backend.results(list);
    }

    /**
     * The best-selling categories (a tap searches the word), then the three best-selling deals
     * (a tap opens their search route), coloured by rank.
     */
    List<JsonObject> hotWords() {
        Map<String, Integer> sales = new LinkedHashMap<>();
        for (JsonObject deal : backend.dealList()) {
            sales.merge(deal.get("category").getAsString(), deal.get("sales").getAsInt(), Integer::sum);
        }
        List<JsonObject> words = new ArrayList<>();
        sales.entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue()).limit(5)
                .forEach(entry -> words.add(hotWord(words.size(), entry.getKey(), 0, "")));
        List<JsonObject> deals = backend.dealList();
        deals.sort(Comparator.comparingInt((JsonObject deal) -> deal.get("sales").getAsInt()).reversed());
        for (JsonObject deal : deals.subList(0, Math.min(3, deals.size()))) {
            String name = deal.get("displayName").getAsString();
            words.add(hotWord(words.size(), name, 1, "qiaoxuan://m.qiaoxuan.com/deal/search?keyword="
                    + URLEncoder.encode(name, StandardCharsets.UTF_8)));
        }
        return words;
    }

    private static JsonObject hotWord(int rank, String word, int hitType, String jumpUrl) {
        JsonObject hot = new JsonObject();
        hot.addProperty("recommendWord", word);
        hot.addProperty("fontColor", HOT_COLORS[Math.min(rank, HOT_COLORS.length - 1)]);
        hot.addProperty("rimColor", RIM_COLORS[Math.min(rank, RIM_COLORS.length - 1)]);
        hot.addProperty("hitType", hitType);
        hot.addProperty("jumpUrl", jumpUrl);
        return hot;
    }

    /** The price a deal's list item shows: the flash-sale price while it has one. */
    static double shownPrice(JsonObject deal) {
        boolean flash = deal.has("activityInfo") && deal.getAsJsonObject("activityInfo").get("activityType").getAsInt() == 1;
        return Double.parseDouble(deal.get(flash && deal.has("activityPrice") ? "activityPrice" : "price").getAsString());
    }

    /**
     * sortType 0 overall (name matches before category matches, then by sales), 1 sales,
     * 2 commission, 3 price; orderType 0 up, 1 (or none) down.
     */
    private String list(StubServer.Request request) {
        String keyword = request.param("keyword");
        List<JsonObject> list = find(keyword);
        int sortType = Backend.parseInt(request.param("sortType"), 0);
        Comparator<JsonObject> order;
        if (sortType == 1) {
            order = Comparator.comparingInt(deal -> deal.get("sales").getAsInt());
        } else if (sortType == 2) {
            order = Comparator.comparingDouble(deal -> deal.get("commission").getAsDouble());
        } else if (sortType == 3) {
            order = Comparator.comparingDouble(Search::shownPrice);
        } else {
            order = Comparator.comparing((JsonObject deal) -> deal.get("displayName").getAsString().toLowerCase(Locale.ROOT)
                    .contains(keyword.trim().toLowerCase(Locale.ROOT))).thenComparingInt(deal -> deal.get("sales").getAsInt());
        }
        list.sort("0".equals(request.param("orderType")) ? order : order.reversed());
        return Backend.page(list, request);
    }

    /** Best sellers of the categories the keyword finds (of all categories if it finds none), the found deals left out. */
    private String recommend(StubServer.Request request) {
        List<JsonObject> found = find(request.param("keyword"));
        List<String> categories = new ArrayList<>();
        for (JsonObject deal : found) {
            categories.add(deal.get("category").getAsString());
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject deal : backend.dealList()) {
            if (!found.contains(deal) && (categories.isEmpty() || categories.contains(deal.get("category").getAsString()))) {
                list.add(deal);
            }
        }
        list.sort(Comparator.comparingInt((JsonObject deal) -> deal.get("sales").getAsInt()).reversed());
        return Backend.results(list.subList(0, Math.min(10, list.size())));
    }
}
