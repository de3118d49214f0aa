/*
 * Turns bracketed emoji codes in text into 80-pixel image spans and builds the paged emoji grid.
 * Entries come from one of two sources. The asset list is resolved to drawables, or loadEmojis
 * reads per-set folders under the files directory on a background thread. Both sources fill
 * emojis, which buildPage cuts into pages of 20 plus a delete key. getAllEmojis flattens those
 * pages and findEmojiPosition searches the flat list, so a position also counts padding and delete
 * entries.
 */
package unnamed;

import com.fenlezo.qiaoxuan.R;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;

import com.fenlezo.qiaoxuan.common.osinfo.Tao800Application;
import com.fenlezo.qiaoxuan.im.config.IMConstant;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情管理类
 */

public class EmojiManager {

    private static EmojiManager instance;

    /**
     * Each page holds 21 entries from buildPage: up to 20 emojis, empty padding, then the delete
     * key.
     */
    public List<List<ItemInfo>> pages = new ArrayList<>();//存储每一页emoji表情
    /**
     * Flat copy of pages, filled lazily by getAllEmojis.
     */
    public List<ItemInfo> allEmojis = new ArrayList<>();//存储所有的emoji表情
    /**
     * Set when loadEmojis starts and not reset here, so later loadEmojis calls return at once
     * unless other code clears it.
     */
    public boolean loading = false;//是否已开始加载
    private int pageSize = 20;//每页20个
    private List<ItemInfo> emojis = new ArrayList<>();//存储所有emoji表情

    private EmojiManager(){}

    /**
     * 获得EmojiManager单例对象
     */
    public static EmojiManager getInstance() {
        if (instance == null) {
            instance = new EmojiManager();
        }
        return instance;
    }

    /**
     * 将字符串转成SpannableString
     * @param context 上下文对象
     * @return SpannableString
     */
    public SpannableString toSpannable(Context context, String text) {
        SpannableString spannableString = new SpannableString(text);
        Pattern p = Pattern.compile("\\[[^\\]]+\\]", Pattern.CASE_INSENSITIVE); // 匹配："[xxx]"
        try {
            // Replacement starts at index 0. An exception ends it and is logged, and any spans
            // already set stay on the returned text.
            replaceEmojiTokens(context, spannableString, p, 0);
        } catch (Exception e) {
            Log.e("dealExpression", e.getMessage());
        }
        return spannableString;
    }


    /**
     * 创建emoji的Span
     * @param info emoji表情信息
     * @param text 文本
     * @param context 上下文对象
     * @return  SpannableString
     */
    public SpannableString buildEmojiSpan(Context context, ItemInfo info, String text) {
        SpannableString spannableString = null;
        if (TextUtils.isEmpty(text)) {
            return null;
        }

        Bitmap bitmap;
        // A non-empty summary is read as a png path, which is how loadEmojis entries store their
        // image. Asset entries have no summary, so the drawable id held in code is decoded
        // instead.
        bitmap = TextUtils.isEmpty(info.getSummary()) ? BitmapFactory.decodeResource(context.getResources(), info.getCode()) : BitmapFactory.decodeFile(info.getSummary());
        bitmap = Bitmap.createScaledBitmap(bitmap, 80, 80, true);
        ImageSpan imageSpan = new ImageSpan(context, bitmap);

        spannableString = new SpannableString(text);
        spannableString.setSpan(imageSpan, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }


    /**
     * 使用递归逐个替换字符串里的表情为Spanable
     */
    private void replaceEmojiTokens(Context context, SpannableString spannableString, Pattern p, int start) throws Exception {
        // Each call builds a new Matcher over the whole text and skips matches that start before
        // start. Spans do not change the characters, so the offsets stay valid across calls.
        Matcher m = p.matcher(spannableString);
        while (m.find()) {
            String text = m.group();
            if (m.start() < start) {
                continue;
            }
            //准备查找本地的表情文件
            String emojiPath = findEmojiFile(context, text.replace(":", "_"));

            if (!TextUtils.isEmpty(emojiPath)) {
                //本地有表情文件
                Bitmap bitmap = BitmapFactory.decodeFile(emojiPath);
                bitmap = Bitmap.createScaledBitmap(bitmap, 80, 80, true);
                ImageSpan imageSpan = new ImageSpan(context, bitmap);
                int tempStart = m.start();
                int tempEnd = tempStart + text.length();
                spannableString.setSpan(imageSpan, tempStart, tempEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                if (tempEnd < spannableString.length()) {
                    // Recursion carries on after this token, and the break ends this loop so each
                    // token is handled once. In "hi [x][y]" the first call places [x] at 3 to 6,
                    // and the call with start 6 places [y].
                    replaceEmojiTokens(context, spannableString, p, tempEnd);
                }
                break;
            } else {
                //本地没有表情文件时，去查找drawable资源
                String emo = text.substring(1, text.length() - 1).replace(":", "_");
                if (TextUtils.isEmpty(emo)) {
                    continue;
                }
                int res;

                // Both branches look up the same name, since "emo" plus emo.substring(3) rebuilds
                // emo.
                if (emo.startsWith("emo")) {
                    String stallEmoji =emo.substring(3);
                    res = context.getResources().getIdentifier("emo" + stallEmoji, "drawable",context.getPackageName());
                } else {
                    //直接按资源名匹配
                    res = context.getResources().getIdentifier(emo,"drawable",context.getPackageName());
                }

                // getIdentifier returns 0 when no drawable has that name, and the token then stays
                // as plain text.
                if (res == 0){
                    continue;
                }
                InputStream rawStream = context.getResources().openRawResource(res);
                Bitmap bitmap;
                try {
                    bitmap = BitmapFactory.decodeStream(rawStream);
                } finally {
                    rawStream.close();
                }
                bitmap = Bitmap.createScaledBitmap(bitmap, 80, 80, true);
                ImageSpan imageSpan = new ImageSpan(context, bitmap);
                int tempStart = m.start();
                int tempEnd = tempStart + text.length();
                spannableString.setSpan(imageSpan, tempStart, tempEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                if (tempEnd < spannableString.length()) {
                    replaceEmojiTokens(context, spannableString, p, tempEnd);
                }
                break;
            }
        }
    }

    /**
     * 搜寻emoji文件
     */
    private String findEmojiFile(Context context, String emo) {
        // Searches one level deep: only files inside direct subfolders of the files directory are
        // checked. The first name match in listing order wins, and null means none was found.
        File emotionFolder = context.getFilesDir();
        if (emotionFolder.exists()) {
            File[] files = emotionFolder.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file != null && file.isDirectory()) {
                        for (File emojiFile : file.listFiles()) {
                            if (emojiFile.getName().equals(emo + ".png")) {
                                return emojiFile.getAbsolutePath();
                            }
                        }
                    }
                }
            }
        }
        return null;
    }


    /**
     * 异步加载表情文件
     */
    public synchronized void loadEmojis(final Context context, final OnEmojiLoadedListener listener) {
        if (loading) {
            return;
        }
        loading = true;

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Emotion sets are loaded first, and codes are read only if that load reports
                // success.
                EmotionManager.getInstance().loadEmotions(context.getApplicationContext());
                if (EmotionManager.getInstance().isLoaded()) {
                    List<String> list = EmotionDao.getInstance().getEmotionCodes();
                    Logger.info("EmotionTable.getInstance().getEmotionCodes(): " + (list == null));

                    if (list != null && list.size() > 0) {
                        List<ItemInfo> allEmojis = new ArrayList<>();
                        for (int i = 0; i < list.size(); i++) {
                            String code = list.get(i);
                            // Each code names a folder under the files directory. Its
                            // sequenceConfig.txt lists emoji names separated by commas.
                            File sequenceFolder = new File(context.getFilesDir(), code);
                            String allConfig = readTextFile(new File(sequenceFolder, "sequenceConfig.txt").getAbsolutePath());

                            if (!TextUtils.isEmpty(allConfig)) {
                                String[] sequences = allConfig.split(",");
                                if (sequences != null && sequences.length > 0) {
                                    for (int j = 0; j < sequences.length; j++) {
                                        ItemInfo emojiInfo = new ItemInfo();
                                        emojiInfo.setTitle("表情");
                                        // ":" becomes "_" in both the name and the png path, so
                                        // "a:1" is stored as url "a_1" with summary "a_1.png"
                                        // inside that folder.
                                        emojiInfo.setUrl(sequences[j].replace(":", "_"));
                                        emojiInfo.setSummary(new File(sequenceFolder, sequences[j].replace(":", "_") + ".png").getAbsolutePath());
                                        allEmojis.add(emojiInfo);
                                    }
                                }
                            }
                        }

                        if (allEmojis.size() > 0) {
                            synchronized (EmojiManager.class) {
                                // emojis is replaced before the pages are rebuilt because
                                // buildPage slices that field. allEmojis is emptied so
                                // getAllEmojis flattens the new pages.
                                EmojiManager.this.emojis = allEmojis;
                                EmojiManager.this.pages.clear();
                                EmojiManager.this.allEmojis = new ArrayList<>();
                                // The page count is rounded up. For example, 25 emojis give 2
                                // pages, and 40 give 2 as well.
                                for (int i = 0, len = (int) Math.ceil(EmojiManager.this.emojis.size() / 20.0); i < len; i++) {
                                    EmojiManager.this.pages.add(EmojiManager.this.buildPage(i));
                                }
                                // The listener runs on this worker thread while the class lock is
                                // held, and only when at least one emoji was built.
                                listener.onLoaded();
                            }
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * 加载assets中的emoji表情
     */
    public void loadEmojiFromAssets(Context context) {
        List<String> emojiList = AppUtils.readEmojiAssets(context);
        loadEmojiList(emojiList, context);
    }

    /**
     * 加载emoji表情列表
     */
    private void loadEmojiList(List<String> emojiStrings, Context context) {

        try {
            if (emojiStrings != null) {
                for (int i = 0; i < emojiStrings.size(); i++) {
                    // Each asset line is "resourceName,title". A line without a comma throws at
                    // item[1], and the catch below then stops the rest of the loading, including
                    // page building.
                    String[] item = emojiStrings.get(i).split(",");
                    String resName = item[0];
                    int res = context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
                    if (res != 0) {
                        ItemInfo emojiInfo = new ItemInfo();
                        emojiInfo.setCode(res);
                        emojiInfo.setTitle(item[1]);
                        emojiInfo.setUrl(resName);
                        emojis.add(emojiInfo);
                    }
                }

                // Appends to emojis and pages without clearing them, so a second call adds
                // duplicate entries and pages.
                for (int i = 0, len = (int) Math.ceil(emojis.size() / 20.0); i < len; i++) {
                    pages.add(buildPage(i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 创建一页表情列表, 每页20条表情, 不足时补空项, 末尾加删除按钮
     */
    private List<ItemInfo> buildPage(int i) {
        // Page i takes emojis from i*20, up to 20 items. It is padded with empty entries to 20 and
        // then gets the delete key as entry 21. With 25 emojis, page 1 takes 5, adds 15 blanks and
        // the delete key.
        int current = i * pageSize;
        int end = current + pageSize;
        if (end > emojis.size()) {
            end = emojis.size();
        }
        List<ItemInfo> pageList = new ArrayList<>();
        pageList.addAll(emojis.subList(current, end));
        if (pageList.size() < pageSize) {
            for (int j = pageList.size(); j < pageSize; j++) {
                ItemInfo emojiInfo = new ItemInfo();
                pageList.add(emojiInfo);
            }
        }
        if (pageList.size() == pageSize) {
            ItemInfo emojiInfo = new ItemInfo();
            emojiInfo.setCode(R.drawable.emoji_del);
            pageList.add(emojiInfo);
        }
        return pageList;
    }


    /**
     * 读取本地文件内容
     */
    public String readTextFile(String path) {
        String content = null;
        File file = new File(path);
        if (file.exists() && !file.isDirectory()) {
            BufferedReader reader = null;
            StringBuffer stringBuffer = new StringBuffer();
            try {
                reader = new BufferedReader(new FileReader(file));
                String line = reader.readLine();
                // Lines are joined with no separator. Reading stops at the first empty line, so
                // text after a blank line is not returned. On an IOException the part read so far
                // is returned.
                while (!TextUtils.isEmpty(line)) {
                    stringBuffer.append(line);
                    line = reader.readLine();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            content = stringBuffer.toString();
        }

        return content;
    }


    /**
     * 返回存储表情的列表
     */
    private List<ItemInfo> getAllEmojis() {
        // The flat list is built only while it is empty. If pages are empty too, the asset list is
        // loaded first on the calling thread.
        if (ListUtils.isNullOrEmpty(allEmojis)) {
            if (ListUtils.isNullOrEmpty(pages)) {
                synchronized (EmojiManager.class) {
                    loadEmojiFromAssets(Tao800Application.getInstance());
                }
            }
            synchronized (EmojiManager.class) {
                if (!ListUtils.isNullOrEmpty(pages)) {
                    for (int i = 0; i < pages.size(); i++) {
                        // Pages are copied in order with their padding and delete entries, so the
                        // first emoji of page 1 sits at index 21, not 20.
                        allEmojis.addAll(pages.get(i));
                    }
                }
            }
        }

        return allEmojis;
    }

    /**
     * 查找emoji表情在数组中的位置
     */
    public int findEmojiPosition(String emoStr) {
        // Each match of the number pattern is tried in turn. The first entry whose url contains
        // the matched text gives the index, and -1 means no match found an entry.
        Matcher matcher = IMConstant.sNUM_PATTERN.matcher(emoStr);
        while (matcher.find()) {
            String emoFileStr = matcher.group();
            List<ItemInfo> allEmojis = EmojiManager.this.getAllEmojis();
            for (int i = 0; i < allEmojis.size(); i++) {
                if (!TextUtils.isEmpty(allEmojis.get(i).getUrl()) && allEmojis.get(i).getUrl().contains(emoFileStr)) {
                    return i;
                }
            }
        }
        return -1;
    }

    public interface OnEmojiLoadedListener {
        void onLoaded();
    }
}
