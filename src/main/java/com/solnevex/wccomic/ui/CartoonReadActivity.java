/*
 * Shows one chapter of a cartoon at a time as a vertical list of page images, and lets the reader
 * step between chapters and buy locked ones. onCreate picks the start chapter and a pending page.
 * Every chapter change goes through turn, which asks the server for a chapter relative to the
 * given index and hands the reply to onChapterLoaded. After onCreate, only that method moves
 * currentIndex; it also fills pages, records the read position and the daily count, and scrolls. A
 * purchase reloads the current chapter through turn, and onPause saves the first visible page for
 * the next resume.
 */
package com.solnevex.wccomic.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnevex.wccomic.R;
import com.solnevex.wccomic.callback.ActionCallback;
import com.solnevex.wccomic.db.CartoonDbHelper;
import com.solnevex.wccomic.db.bean.JiFenBean;
import com.solnevex.wccomic.db.bean.RackBean;
import com.solnevex.wccomic.db.bean.ReadPositionBean;
import com.solnevex.wccomic.db.dao.JiFenDao;
import com.solnevex.wccomic.db.dao.RackDao;
import com.solnevex.wccomic.db.dao.ReadPositionDao;
import com.solnevex.wccomic.model.CartoonPicItem;
import com.solnevex.wccomic.model.record.GoldInfoRecord;
import com.solnevex.wccomic.model.record.LastUpdateCartoonListRecord;
import com.solnevex.wccomic.model.record.QueryChapterRecord;
import com.solnevex.wccomic.net.request.ApiRequest;
import com.solnevex.wccomic.net.request.ApiRequest2;
import com.solnevex.wccomic.net.request.RequestManager;
import com.solnevex.wccomic.ui.base.BaseActivity;
import com.solnevex.wccomic.util.AppResUtils;
import com.solnevex.wccomic.util.CartoonNavigator;
import com.solnevex.wccomic.util.ImageLoader;
import com.solnevex.wccomic.util.PrefUtil;
import com.solnevex.wccomic.util.RecordRequests;
import com.solnevex.wccomic.util.TimeUtil;
import com.solnevex.wccomic.util.ToastUtil;
import com.solnevex.wccomic.util.UserAccountManager;
import com.solnevex.wccomic.util.inject.ViewInject;
import com.solnevex.wccomic.util.json.GsonHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The reader. Extras: type "1" resumes at the stored read position (else the first chapter), "0"
 * opens chapter currentIndex; cartoonId, name, size (chapter count), chenren_code (1 = HW),
 * result (the cartoon, optional). Chapters are indexed from 1 (oldest); chapter/turn moves by
 * turnType "0" (this one), "1" (next), "-1" (previous). A chapter's pages are imgUrl + 1 ..
 * imgUrl + imgIndex.
 */
public class CartoonReadActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(id = R.id.recycler_view)
    private RecyclerView recyclerView;
    @ViewInject(id = R.id.tv_buy, needClick = true)
    private TextView tv_buy;
    @ViewInject(id = R.id.tv_prev, needClick = true)
    private TextView tv_prev;
    @ViewInject(id = R.id.tv_next, needClick = true)
    private TextView tv_next;

    private String cartoonId;
    private String cartoonName;
    /**
     * Chapter count as the caller gave it, kept as text; parsed only to cap a resumed index, and
     * stored with each read position.
     */
    private String size;
    /**
     * 1 routes chapter requests to the HW inputs; the value is also passed to image loading and
     * stored positions.
     */
    private int chenrenCode;
    private LastUpdateCartoonListRecord.Result cartoon;
    /**
     * Only a successful load changes this, so a failed or refused turn keeps the old value.
     */
    private int currentIndex;
    /**
     * The last chapter loaded, locked or not; buyChapter buys this one.
     */
    private QueryChapterRecord.Result chapter;
    /** Page to show once the resumed chapter has loaded; -1 for none. */
    private int resumePage = -1;
    /**
     * Stays empty while the chapter is locked, which also stops onPause from saving a page.
     */
    private List<String> pages = new ArrayList<>();
    private PageAdapter adapter;
    private ReadPositionDao readPositionDao;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView(ThemeStyle.RED_THEME, R.layout.cartoon_read_activity);
        Intent intent = getIntent();
        cartoonId = intent.getStringExtra("cartoonId");
        cartoonName = intent.getStringExtra("name");
        size = intent.getStringExtra("size");
        chenrenCode = intent.getIntExtra("chenren_code", 0);
        cartoon = (LastUpdateCartoonListRecord.Result) intent.getSerializableExtra("result");
        setBackText(getResources().getString(R.string.tv_back));
        setTitleText(AppResUtils.localizeText(this, cartoonName));

        adapter = new PageAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        readPositionDao = new ReadPositionDao(this);
        // The shelf is touched before any chapter loads, so this happens even if every chapter
        // request fails.
        keepOnShelf();

        // A missing or non-numeric extra gives chapter 1, as does any value below 1.
        currentIndex = parseIndex(intent.getStringExtra("currentIndex"));
        ReadPositionBean position = readPositionDao.findByCartoonId(cartoonId);
        if ("1".equals(intent.getStringExtra("type")) && position != null) {
            // A stored index past the chapters the caller counts (size) resumes at the last one.
            currentIndex = Math.min(position.currentIndex, parseIndex(size));
            // The first visible page saved by onPause; only the first chapter load applies it.
            resumePage = PrefUtil.getInt("read_pic" + cartoonId);
        }
        // Turn type "0" requests this same chapter, so the first load keeps currentIndex.
        turn(currentIndex, "0");
    }

    /**
     * Clamps to at least 1: "0" or "-3" give 1 and "7" gives 7, while null and "abc" fail to parse
     * and give 1.
     */
    private int parseIndex(String index) {
        try {
            return Math.max(1, Integer.parseInt(index));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    /** Puts the cartoon on top of the history shelf, adding it when the caller handed it in. */
    private void keepOnShelf() {
        // An existing entry goes back to update as found; with no entry and no cartoon extra,
        // nothing is stored.
        RackDao rackDao = new RackDao(this);
        RackBean rack = rackDao.findByCartoonId(cartoonId);
        if (rack != null) {
            rackDao.update(rack);
        } else if (cartoon != null) {
            rackDao.insert(new RackBean(cartoonId, GsonHolder.getGson().toJson(cartoon), "" + System.currentTimeMillis()));
        }
    }

    private void turn(int index, String turnType) {
        // Both inputs get the index as text plus turnType; the server resolves the move.
        ApiRequest<QueryChapterRecord> input = chenrenCode == 1
                ? QueryChapterRecord.InputHW.buildInput("" + index, cartoonId, turnType, cartoonName, false)
                : QueryChapterRecord.Input.buildInput("" + index, cartoonId, turnType, cartoonName, false);
        // parseInt accepts "-1", "0" and "1", so from chapter 5 the target is 4, 5 or 6, and
        // onChapterLoaded takes it as the new index.
        int target = index + Integer.parseInt(turnType);
        // raw is false, so the stored session id and bearer token go with the request; the reply
        // is delivered on the main looper.
        RequestManager.request(new ApiRequest2<>(false, input, record -> onChapterLoaded(record, target),
                error -> ToastUtil.show(getResources().getString(R.string.fangwenshibai))));
    }

    private void onChapterLoaded(QueryChapterRecord record, int index) {
        // Code 1000 with a result is the only success; anything else leaves the chapter, pages and
        // index as they were.
        if (record == null || record.code != 1000 || record.result == null) {
            // 1001 shows the no-more-data text; a null record or any other code shows the generic
            // failure.
            boolean none = record != null && record.code == 1001;
            ToastUtil.show(getResources().getString(none ? R.string.nomoredata : R.string.fangwenshibai));
            return;
        }
        chapter = record.result;
        currentIndex = index;
        setTitleText(AppResUtils.localizeText(this, chapter.articleName));
        // Cleared before the lock check, so a locked chapter shows an empty list instead of the
        // previous chapter's pages.
        pages.clear();
        // A chapter with a price stays closed until bought.
        boolean locked = !chapter.hasPurchase && chapter.price > 0;
        if (locked) {
            tv_buy.setText(getResources().getString(R.string.zhifu) + chapter.price + getResources().getString(R.string.jinbi));
        } else {
            // Each page is imgUrl with i appended as text: imgUrl "a/" and imgIndex 3 give "a/1",
            // "a/2" and "a/3", and imgIndex 0 gives no pages.
            for (int i = 1; i <= chapter.imgIndex; i++) {
                pages.add(chapter.imgUrl + i);
            }
            // Written on every opened chapter with its index, first page (or "") and page count;
            // onCreate reads this store back by cartoonId.
            readPositionDao.insert(new CartoonPicItem(cartoonId, chapter.articleId, chapter.articleName,
                    pages.isEmpty() ? "" : pages.get(0), currentIndex, 1, pages.size(), size, chenrenCode));
            // Counted only for opened chapters, and reloading the same chapter, as after a
            // purchase, counts again.
            countRead();
        }
        tv_buy.setVisibility(locked ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
        // resumePage applies to the first load only and then resets to -1, which max turns into
        // the top; a locked first chapter uses it up with nothing to scroll.
        recyclerView.scrollToPosition(Math.max(resumePage, 0));
        resumePage = -1;
    }

    /** One row a day in table_read_count: the chapters opened that day. */
    private void countRead() {
        // Example: the day's first opened chapter inserts a row with count 1, and the third raises
        // it to 3. The row key is TimeUtil.today(), so a new value starts a new row.
        SQLiteDatabase db = new CartoonDbHelper(this).getWritableDatabase();
        String[] today = {TimeUtil.today()};
        Cursor cursor = db.query("table_read_count", new String[]{"column_count"}, "column_time=?", today, null, null, null);
        ContentValues values = new ContentValues();
        if (cursor.moveToNext()) {
            values.put("column_count", cursor.getInt(0) + 1);
            db.update("table_read_count", values, "column_time=?", today);
        } else {
            values.put("column_count", 1);
            values.put("column_time", today[0]);
            db.insert("table_read_count", null, values);
        }
        // The cursor is closed before the database it came from.
        cursor.close();
        db.close();
    }

    private void buyChapter() {
        // A signed-out reader goes to the login screen with code "0", and nothing is bought.
        if (!UserAccountManager.isLoggedIn()) {
            CartoonNavigator.startActivity(this, LoginAndRegistActivity.class, "code", "0");
            return;
        }
        // Captured at click time, so the pay record and the coin deduction use the chapter that
        // was clicked, even if another loads meanwhile.
        final QueryChapterRecord.Result locked = chapter;
        // The helper's three strings go out as articleId, cartoonId and cartoonName.
        RecordRequests.requestPurchaseChapter(this, locked.articleId, cartoonId, cartoonName, chenrenCode, new ActionCallback() {
            @Override
            public void onSuccess(Object result) {
                onPurchased(locked);
            }

            @Override
            public void onFailure(int errorCode) {
                // 1004: the server refused (4000), the coins are short.
                ToastUtil.show(getResources().getString(errorCode == 1004 ? R.string.coin_count : R.string.fangwenshibai));
            }
        });
    }

    private void onPurchased(QueryChapterRecord.Result bought) {
        // Logged with type 2 and the bought chapter's price.
        new JiFenDao(this).addPayRecord(new JiFenBean(cartoonId, bought.articleId, 2, TimeUtil.getCurrentTime(),
                bought.price, getResources().getString(R.string.goumaizhangjie)));
        // Gson returns null for a null string, so with no cached gold info only the pay record
        // changes.
        GoldInfoRecord goldInfo = GsonHolder.getGson().fromJson(PrefUtil.getString("gold_info"), GoldInfoRecord.class);
        if (goldInfo != null && goldInfo.taskProgress != null) {
            // Example: 100 coins less a 30-coin chapter leaves 70, written to both total_jifen and
            // the cached gold_info.
            goldInfo.taskProgress.totalCoin -= bought.price;
            PrefUtil.put("total_jifen", goldInfo.taskProgress.totalCoin);
            PrefUtil.put("gold_info", GsonHolder.getGson().toJson(goldInfo));
        }
        // Reloads the chapter at currentIndex, which is the clicked one unless a turn finished in
        // between.
        turn(currentIndex, "0");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // With no pages, as on a locked chapter or before the first load, the saved page stays as
        // it was.
        if (!pages.isEmpty()) {
            // This can be -1 when no row is visible; onChapterLoaded's max treats that as the top.
            PrefUtil.put("read_pic" + cartoonId, ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_buy) {
            buyChapter();
        } else if (id == R.id.tv_prev) {
            // Steps from the chapter on screen; currentIndex moves only when a reply arrives, so
            // two quick taps ask for the same neighbour.
            turn(currentIndex, "-1");
        } else if (id == R.id.tv_next) {
            turn(currentIndex, "1");
        }
    }

    private class PageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // One ImageView per page at full width; adjustViewBounds lets its wrap_content height
            // follow the image's proportions.
            ImageView view = new ImageView(parent.getContext());
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            view.setAdjustViewBounds(true);
            // ViewHolder is abstract, so an empty anonymous subclass wraps the view.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ImageLoader.loadImage(CartoonReadActivity.this, pages.get(position), R.drawable.ic_holder1, (ImageView) holder.itemView, chenrenCode);
        }

        @Override
        public int getItemCount() {
            // Zero while a chapter is locked, so the list stays blank behind the buy button.
            return pages.size();
        }
    }
}
