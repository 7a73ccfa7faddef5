/*
 * Holds a fixed list of nine comics as parallel arrays and writes them into the rack or collect
 * tables, each new entry paired with a read-position row, skipping ids already stored.
 * loadCartoonInfo sends one of two request kinds and, on a response whose code is 1000, copies it
 * into a LastUpdateCartoonListRecord.Result for the callback. hasPicOverlap and mergePicItems find
 * where two picture lists meet on currentPicUrl and splice up to five neighbouring items from one
 * list onto the other. No state changes after class load; the arrays are only read.
 */
package com.solnevex.wccomic.util;

import android.content.Context;

import com.android.volley.VolleyError;
import com.solnevex.wccomic.R;
import com.solnevex.wccomic.callback.CartoonCallback;
import com.solnevex.wccomic.db.bean.RackBean;
import com.solnevex.wccomic.db.dao.CollectDao;
import com.solnevex.wccomic.db.dao.ReadPositionDao;
import com.solnevex.wccomic.db.dao.RackDao;
import com.solnevex.wccomic.model.CartoonPicItem;
import com.solnevex.wccomic.model.record.CartoonInfoRecord;
import com.solnevex.wccomic.model.record.CollectListRecord;
import com.solnevex.wccomic.model.record.LastUpdateCartoonListRecord;
import com.solnevex.wccomic.net.request.ApiRequest2;
import com.solnevex.wccomic.net.request.RequestManager;
import com.solnevex.wccomic.util.json.GsonHolder;

import java.util.List;

/**
 * 内置漫画种子数据：默认收藏一批漫画，并写入对应的阅读进度。
 */
public class CartoonSeeder {

    /**
     * Parallel arrays: index i in each describes the same comic, and the seeding loops bound i by
     * cartoonIds.length, so every array must keep the same length and order.
     */
    private static String[] cartoonIds = {"659", "39685", "660", "39291", "1563", "41072", "39199", "757", "2068"};
    private static String[] cartoonNames = {"海贼王", "妖神记", "火影忍者", "斗罗大陆", "死神", "斗破苍穹", "戒魔人", "进击的巨人", "银魂"};
    private static String[] cartoonImgUrls = {"http://img.comics.example/hzw20190305112014_360x480_90.jpg", "http://img.comics.example/ysj20180727110326_450x600.jpg", "http://img.comics.example/column_f765e9134c4142fa805275144bc3c1ea.jpg", "http://img.comics.example/a7bb743085044336b9cfe350be40fc20.jpg", "http://img.comics.example/column_f0c913b12f744cc09f5f9d31a6674f34.jpg", "http://img.comics.example/55420bd67226481db47112b721c8c220.jpg", "http://img.comics.example/c2334d9e7536402f8897a811a2e346f7.jpg", "http://img.comics.example/column_9da60522d3014344b73798ebfa0cea34.jpg", "http://img.comics.example/column_6dcce6f71cfc49cfa8835c6ca70af1bd.jpg"};
    private static String[] cartoonAuthors = {"尾田荣一郎", "踏雪动漫", "岸本齐史", "唐家三少", "久保带人", "知音动漫", "张三疯", "谏山创", "空知英秋"};
    private static String[] cartoonLabels = {"少年热血", "奇幻冒险", "少年热血", "热血奇幻", "少年热血", "热血", "侦探推理", "未分类", "爆笑喜剧"};
    private static String[] cartoonDescs = {"相传22年前，在一个童话般的世界里，曾经拥有一切的海贼王在走上断头台的时候对人们狂笑道：“想要我的财宝是吗，想要就给你们！去找吧，全世界的宝藏都在那里！”……自此开始，全世界勇敢的男人都离开了平庸的生活，走向了大海，向着埋藏海贼王宝藏的伟大航道挺进！世界简直成为了大海贼时代！", "妖神一出，谁与争锋？ 这是一个妖灵的世界，融合了妖灵，就可以成为强大的妖灵师。 因为一本时空妖灵之书，时空发生了扭转，当一切重新开始之时，命运之轮缓缓转动。", "十多年前一只拥有巨大威力的妖兽“九尾妖狐”袭击了木叶忍者村，当时的第四代火影拼尽全力，以自己的生命为代价将“九尾妖狐”封印在了刚出生的鸣人身上。", "唐三因偷学绝门派武功，被逼无奈怀揣着一身绝技和未完成的心愿跳崖明志，不料却带着前世记忆转世重生。还是小正太的他凭借天生双武魂先天满魄力的天赋走进了诺丁学院，遇到了野蛮可爱的萝莉小舞，同时也发现了自己的身世之谜。前世心愿今生能实现吗？", "除了能夠看到靈魂，別無是處的普通高中生——黑崎一護有一天邂逅了一名少女 ，接着人生就发生了很大的轉變。 自稱為死神的少女——朽木路奇亞，追著被稱做虛的惡靈突然出现到了一護面前。由於一護的靈力……\\r\\n<br> 一护是能看见灵魂，并与它沟通联系的怪人。当他得知「虚」只是普通人类邪恶的灵魂时，就面临了挣扎的局面。为了能拯救井上的哥哥 ，他该怎么办？难道说真的不能让他恢复成普通的灵魂了吗？", "斗破苍穹漫画是根据著名作家天蚕土豆作品斗破苍穹改编的漫画，这是一个属于斗气的世界，没有花俏艳丽的魔法，有的，仅仅是繁衍到巅峰的斗气！在斗气大陆上，真正的强者都是用实力说话的", "大一新生周小安偶然戴上一枚来历不明的商代戒指，从他口中吐出了一个恐怖的血魔人。一个人类历史上的惊天秘密随即揭开……每周三、六更新", "悠长的历史之中，人类曾一度因被巨人捕食而崩溃。幸存下来的人们建造了一面巨大的墙壁，防止了巨人的入侵。不过，作为「和平」的代价，人类失去了到墙壁的外面去这一「自由」……主人公艾伦·耶格尔对还没见过的外面的世界抱有兴趣。在他正做着到墙壁的外面去这个梦的时候，毁坏墙壁的大巨人出现了！", "江户时代末期(本作的20年前), 被称为“天人”的谜之异星人(宇宙人)来袭。于是地球人与天人之间的战争瞬即爆发, 为数众多的武士和攘夷派志士都参与与天人的战斗, 幕府见识到天人强大的实力后, 最终向天人低头, 放弃武士不管, 擅自与天人签订不平等条约, 准许他们入国。其后更颁布了“废刀令”, 夺走了武士的刀, 使他们无力反抗。自此, 天人横行霸道, 幕府为天人所影响, 甚至被控制, 成为了“傀儡政权”。在这样的时代, 有一个武士与同伴愉快地过著异想天开的生活。"};
    /**
     * Each count is passed to the read-position entry twice, as an int and as its string form, for
     * example 575 and "575".
     */
    private static int[] cartoonPageCounts = {575, 606, 357, 693, 383, 789, 551, 130, 487};
    private static String[] cartoonArticleNames = {"575无言", "608话", "博人传23", "278话", "资料设定集", "第796话 妖女（下）", "第543话 胖爷心慌慌", "121话", "700话"};

    /**
     * Shows the fangwenshibai string resource as a toast; the VolleyError's details do not reach
     * the user.
     */
    private static void showRequestError(Context context, VolleyError error) {
        ToastUtil.show(context.getResources().getString(R.string.fangwenshibai));
    }

    /**
     * An isHw of exactly 1 builds the InputHW request handled by deliverCartoonInfoHw; any other
     * value builds the standard Input request handled by deliverCartoonInfo.
     */
    public static void loadCartoonInfo(Context context, String id, int isHw, final CartoonCallback callback) {
        RequestManager.request(isHw == 1 ? new ApiRequest2<>(
                false, CartoonInfoRecord.InputHW.buildInput(id),
                record -> deliverCartoonInfoHw(callback, record),
                error -> showRequestErrorToast(context, error))
                : new ApiRequest2<>(
                false, CartoonInfoRecord.Input.buildInput(id),
                record -> deliverCartoonInfo(callback, record),
                error -> showRequestError(context, error)));
    }

    /**
     * 加载漫画内容结果回调
     * @param callback            数据回调
     * @param cartoonInfoRecord 漫画内容
     */
    private static void deliverCartoonInfo(final CartoonCallback callback, CartoonInfoRecord cartoonInfoRecord) {
        // Only a non-null record with code 1000 reaches the callback; a null record or any other
        // code returns without calling it, so the caller gets no signal.
        if (cartoonInfoRecord != null && 1000 == cartoonInfoRecord.code) {
            // Copies the ten shown fields into the same Result type that seedRack serializes to
            // JSON for rack rows.
            LastUpdateCartoonListRecord.Result result = new LastUpdateCartoonListRecord.Result();
            result.imgUrl = cartoonInfoRecord.imgUrl;
            result.author = cartoonInfoRecord.author;
            result.longDesc = cartoonInfoRecord.longDesc;
            result.id = cartoonInfoRecord.id;
            result.updateTime = cartoonInfoRecord.updateTime;
            result.name = cartoonInfoRecord.name;
            result.articleName = cartoonInfoRecord.articleName;
            result.lzStatus = cartoonInfoRecord.lzStatus;
            result.label = cartoonInfoRecord.label;
            result.vip = cartoonInfoRecord.vip;
            callback.onResult(result);
        }
    }

    /**
     * 将内置种子插入书架与阅读进度（仅当 rack 中不存在时插入）。
     */
    public static void seedRack(RackDao rackDao, ReadPositionDao readPositionDao) {
        for (int i = 0; i < cartoonIds.length; i++) {
            LastUpdateCartoonListRecord.Result result = new LastUpdateCartoonListRecord.Result();
            result.id = cartoonIds[i];
            result.name = cartoonNames[i];
            result.imgUrl = cartoonImgUrls[i];
            result.author = cartoonAuthors[i];
            result.label = cartoonLabels[i];
            result.longDesc = cartoonDescs[i];
            // Seeded entries always get lzStatus "1" and an empty updateTime, since no server data
            // exists for them.
            result.lzStatus = "1";
            result.articleName = cartoonArticleNames[i];
            result.updateTime = "";
            // The lookup by cartoon id makes repeated seeding skip ids already on the rack, and
            // the read-position row is written only together with a new rack row.
            if (rackDao.findByCartoonId(result.id) == null) {
                // The insert time is stored as the string form of System.currentTimeMillis().
                rackDao.insert(new RackBean(result.id, GsonHolder.getGson().toJson(result), System.currentTimeMillis() + ""));
                readPositionDao.insert(new CartoonPicItem(result.id, "", "", "", cartoonPageCounts[i], 1, 1, cartoonPageCounts[i] + "", 0));
            }
        }
    }

    /**
     * 将内置种子插入收藏列表与阅读进度（仅当收藏表中不存在时插入）。
     */
    public static void seedCollectList(CollectDao collectDao, ReadPositionDao readPositionDao) {
        for (int i = 0; i < cartoonIds.length; i++) {
            // The existence check is against the collect table only, independent of the rack;
            // seedRack and seedCollectList each decide on their own whether to write a
            // read-position row.
            if (collectDao.getCollect(cartoonIds[i]) == null) {
                // Unlike seedRack, the image URL passes through ImageUrlHelper.convert before it
                // is stored.
                collectDao.addCollect(new CollectListRecord.Result(cartoonIds[i], cartoonNames[i], ImageUrlHelper.convert(cartoonImgUrls[i]), cartoonArticleNames[i], cartoonPageCounts[i], 0));
                readPositionDao.insert(new CartoonPicItem(cartoonIds[i], "", "", "", cartoonPageCounts[i], 1, 1, cartoonPageCounts[i] + "", 0));
            }
        }
    }

    /**
     * Linear scan over the seeded ids; equals is called on cartoonId, so a null argument throws
     * NullPointerException.
     */
    public static boolean isKnownId(String cartoonId) {
        boolean isLocal = false;
        for (int j = 0; j < cartoonIds.length; j++) {
            if (cartoonId.equals(cartoonIds[j])) {
                isLocal = true;
                break;
            }
        }
        return isLocal;
    }

    /**
     * With isLoadUp, looks for record2's last URL in record1 at an index that still has a later
     * item; otherwise looks for record2's first URL at an index that has an earlier item. Example:
     * record1 URLs [a,b,c], isLoadUp, record2 ending in b matches at index 1 (1 < 2) and returns
     * true; ending in c returns false.
     */
    public static boolean hasPicOverlap(List<CartoonPicItem> record1, List<CartoonPicItem> record2, boolean isLoadUp) {
        if (record1 != null && record2 != null && record1.size() > 0
                && record2.size() > 0) {
            if (isLoadUp) {
                // A null currentPicUrl on this item throws NullPointerException, because equals is
                // called on it.
                String picUrl = record2.get(record2.size() - 1).currentPicUrl;
                for (int i = 0; i < record1.size(); i++) {
                    if (picUrl.equals(record1.get(i).currentPicUrl)
                            && record1.size() - 1 > i) {
                        return true;
                    }
                }

            } else {
                String picUrl = record2.get(0).currentPicUrl;
                for (int i = 0; i < record1.size(); i++) {
                    if (picUrl.equals(record1.get(i).currentPicUrl) && i > 0) {
                        return true;
                    }
                }
            }

        }
        return false;
    }

    /**
     * Uses the same matching as hasPicOverlap, but grows record2 in place and returns it.
     */
    public static List<CartoonPicItem> mergePicItems(List<CartoonPicItem> record1, List<CartoonPicItem> record2, boolean isLoadUp) {
        if (record1 != null && record2 != null && record1.size() > 0) {
            if (record2.size() > 0) {
                if (isLoadUp) {
                    String picUrl = record2.get(record2.size() - 1).currentPicUrl;
                    for (int i = 0; i < record1.size(); i++) {
                        if (picUrl.equals(record1.get(i).currentPicUrl)
                                && record1.size() - 1 > i) {
                            // Appends at most five items following the match. Example: record1
                            // [a..g] and record2 ending in a match at i=0, so b, c, d, e, f are
                            // appended.
                            for (int j = i + 1, num = 0; j < record1.size()
                                    && num < 5; j++, num++) {
                                record2.add(record1.get(j));
                            }
                            return record2;
                        }
                    }

                } else {
                    String picUrl = record2.get(0).currentPicUrl;
                    for (int i = 0; i < record1.size(); i++) {
                        if (picUrl.equals(record1.get(i).currentPicUrl)
                                && i > 0) {
                            // Walks backwards from the match, inserting each item at index 0 so
                            // the original order is kept. Example: record1 [a..g] and record2
                            // starting with g match at i=6, so f, e, d, c, b are inserted in turn,
                            // giving b..f before g.
                            for (int j = i - 1, num = 0; j >= 0 && num < 5; j--, num++) {
                                record2.add(0, record1.get(j));
                            }
                            return record2;
                        }
                    }
                }
            } else {
                // When record2 is empty there is nothing to match, so it is filled with record1's
                // first five items, or all of them if record1 has five or fewer.
                if (record1.size() > 5) {
                    for (int i = 0; i < 5; i++) {
                        record2.add(record1.get(i));
                    }
                } else {
                    record2.addAll(record1);
                }
                return record2;
            }
        }
        // Returns null when either list is null, when record1 is empty, or when no usable match
        // exists; in the no-match case record2 is left unchanged, and callers must handle the
        // null.
        return null;
    }

    /**
     * Shows the same fangwenshibai toast as showRequestError; this one is wired to the isHw
     * request.
     */
    private static void showRequestErrorToast(Context context, VolleyError error) {
        ToastUtil.show(context.getResources().getString(R.string.fangwenshibai));
    }

    /**
     * Performs the same code-1000 check and field copy as deliverCartoonInfo; it is the handler
     * for responses to the InputHW request.
     */
    private static void deliverCartoonInfoHw(final CartoonCallback callback, CartoonInfoRecord cartoonInfoRecord) {
        if (cartoonInfoRecord != null && 1000 == cartoonInfoRecord.code) {
            LastUpdateCartoonListRecord.Result result = new LastUpdateCartoonListRecord.Result();
            result.imgUrl = cartoonInfoRecord.imgUrl;
            result.author = cartoonInfoRecord.author;
            result.longDesc = cartoonInfoRecord.longDesc;
            result.id = cartoonInfoRecord.id;
            result.updateTime = cartoonInfoRecord.updateTime;
            result.name = cartoonInfoRecord.name;
            result.articleName = cartoonInfoRecord.articleName;
            result.lzStatus = cartoonInfoRecord.lzStatus;
            result.label = cartoonInfoRecord.label;
            result.vip = cartoonInfoRecord.vip;
            callback.onResult(result);
        }
    }
}
