/*
 * Scans text for emoji codes and returns two comma-separated strings: the grid positions found
 * through EmojiManager, and the codes themselves. A small chained builder holds message fields.
 */
package unnamed;

import android.text.TextUtils;

import com.fenlezo.qiaoxuan.im.config.IMConstant;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

/**
 * 表情的解析类
 */
public class EmojiParser {

    /**
     * 将字符串划分成表情位置和表情代码, 返回 [位置列表, 代码列表]
     */
    public static List<String> splitEmojiCodes(String request) {
        Matcher matcher = IMConstant.sEMO_PATTERN.matcher(request);
        String emojiPositions = "";
        String emoCodes = "";
        List<String> emojiCodesList = new ArrayList<>();

        while (matcher.find()) {
            String match = matcher.group();

            int position = EmojiManager.getInstance().findEmojiPosition(match);

            // The comma depends on whether any code is stored yet, and a code with no position
            // adds nothing to the positions. Matches A at position 5 and B not found give "5" and
            // "A,B".
            if (TextUtils.isEmpty(emoCodes)) {
                emoCodes = emoCodes.concat(match);
                if (position != -1) {
                    emojiPositions = emojiPositions.concat(String.valueOf(position));
                }
            } else {
                emoCodes = emoCodes.concat("," + match);
                if (position != -1) {
                    emojiPositions = emojiPositions.concat("," + position);
                }
            }

        }

        // Index 0 holds the positions and index 1 the codes. With no match, both are empty
        // strings.
        emojiCodesList.add(emojiPositions);
        emojiCodesList.add(emoCodes);
        return emojiCodesList;
    }

    /**
     * 通过建造者模式设置字段
     */
    public static class MessageBuilder {
        private String text = "";
        private String otherName = "";
        private String content = "";
        private String mContent = "";
        private int type;

        public MessageBuilder setText(String text) {
            this.text = text;
            // Each setter returns this builder so calls can be chained.
            return MessageBuilder.this;
        }

        public MessageBuilder setType(int isFrom) {
            this.type = isFrom;
            return MessageBuilder.this;
        }

        public MessageBuilder setIntContent(int content) {
            // Stores the number as decimal text, replacing any earlier content.
            this.content = String.valueOf(content);
            return MessageBuilder.this;
        }

        public MessageBuilder setContent(String content) {
            this.content = content;
            return MessageBuilder.this;
        }

        public MessageBuilder setExtra(String strSend) {

            return MessageBuilder.this;
        }

        public void onConfirm(){}

        public void onCancel(){}

    }
}
