/*
 * One queued report line. Its time is fixed when the record is made, and toString gives
 * prefix|yyMMddHHmmss|tags joined by commas, e.g. click|<12-digit time>|a,b, which ReportQueue
 * joins with semicolons.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ReportRecord {
    private String prefix;
    private List<String> tags = new ArrayList<>();
    private String timestamp;

    public ReportRecord(String prefix, List<String> tags) {
        this.prefix = prefix;
        this.tags = tags;
        this.timestamp = new SimpleDateFormat("yyMMddHHmmss").format(new Date());
    }

    @Override
    public String toString() {
        return this.prefix + "|" + this.timestamp + "|" + StringUtils.join(this.tags, ",");
    }
}
