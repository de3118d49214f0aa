package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Objects;

import javax.imageio.ImageIO;

/**
 * The share endpoint over deals.json: a deal's share info (titles, link, share ways from
 * stubs/server/data/share.json), or with shareImage=2 its poster, a PNG drawn from the deal with
 * the share query (urlSuffix) the app appends.
 */
public class Share {

    private final Backend backend;
    private final JsonObject settings;

    public Share(Backend backend, StubServer server) throws Exception {
        this.backend = backend;
        settings = new JsonParser().parse(server.readData("share.json")).getAsJsonObject();
        server.route("/api/front/share/product", request -> backend.loggedIn(request, user -> product(request)));
    }

    private JsonObject deal(String productId) {
        for (JsonObject deal : backend.dealList()) {
            if (deal.get("productId").getAsString().equals(productId)) {
                return deal;
            }
        }
        return null;
    }

    /** A flash-sale deal sells at its activity price and pays its activity commission. */
    private static String priceOf(JsonObject deal, String key, String activityKey) {
        return (deal.has(activityKey) ? deal.get(activityKey) : deal.get(key)).getAsString();
    }

    private String product(StubServer.Request request) throws Exception {
        JsonObject deal = deal(request.param("productId"));
        if (deal == null) {
            request.status = 404;
            return "{\"meta\":{\"status\":404,\"msg\":\"no such product\"}}";
        }
        String id = deal.get("productId").getAsString();
        String price = priceOf(deal, "price", "activityPrice");
        String link = "https://" + request.header("Host") + settings.get("page").getAsString() + "?productId=" + id;
        if ("2".equals(request.param("shareImage"))) {
            request.file = poster(deal.get("displayName").getAsString(), price, link + Objects.toString(request.param("urlSuffix"), ""));
            return "";
        }
        JsonObject info = new JsonObject();
        info.addProperty("productId", id);
        info.addProperty("name", deal.get("displayName").getAsString());
        info.addProperty("title", String.format(settings.get("title").getAsString(), price, deal.get("orgPrice").getAsString()));
        info.addProperty("mainImage", deal.get("mainImage").getAsString());
        info.addProperty("shareTitle", String.format(settings.get("shareTitle").getAsString(), priceOf(deal, "commission", "activityCommission")));
        info.addProperty("shareUrl", link);
        info.addProperty("shareImage", "");
        for (String key : new String[]{"shareMethod", "timeLineType", "moneySymbol", "sourcetype"}) {
            info.add(key, settings.get(key));
        }
        info.addProperty("sourceid", id);
        return Backend.results(info);
    }

    /** The poster: the deal's name and price on a coloured band, the share link beneath. */
    private byte[] poster(String name, String price, String link) throws Exception {
        JsonObject size = settings.getAsJsonObject("poster");
        int width = size.get("width").getAsInt();
        int height = size.get("height").getAsInt();
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(Integer.parseInt(size.get("background").getAsString(), 16)));
        g.fillRect(0, 0, width, height);
        g.setColor(new Color(Integer.parseInt(size.get("band").getAsString(), 16)));
        g.fillRect(0, height * 2 / 3, width, height / 6);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 32));
        g.setColor(Color.WHITE);
        g.drawString(name + "  ¥" + price, 24, height * 2 / 3 + 64);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 12));
        g.setColor(Color.DARK_GRAY);
        g.drawString(link, 24, height - 40);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
