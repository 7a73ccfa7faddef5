// Stand-in for the Chinese text converter the app calls (text.chinese.convert): hands on to opencc4j.
package text.chinese.convert;

import com.github.houbb.opencc4j.util.ZhConverterUtil;

public class TextConverter {
    private static final TextConverter instance = new TextConverter();

    public static TextConverter getInstance() {
        return instance;
    }

    public String toTraditional(String text) {
        return ZhConverterUtil.toTraditional(text);
    }

    public String toSimplified(String text) {
        return ZhConverterUtil.toSimple(text);
    }
}
