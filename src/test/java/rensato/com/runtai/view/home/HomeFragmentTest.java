/*
 * Drives the home tab of MainActivity and the banner detail screen against the MallServer from the
 * base class, under Robolectric. Each test launches a screen, polls with waitUntil until network
 * answers and Glide loads have reached the views, then reads texts and the Intents that taps
 * start. The static helpers are public so other tests can reuse them: one grows the server's
 * product list before a screen asks for it, and others fake a drag or read rows and picture state.
 * openHome has to come first, because its wait on the product grid and the draining of other calls
 * keep rows from moving while a test reads them.
 */
package rensato.com.runtai.view.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.request.Request;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import mall.MallServer;
import rensato.com.runtai.MallTestBase;
import rensato.com.runtai.R;
import rensato.com.runtai.view.MainActivity;
import rensato.com.runtai.view.child.GoodsDetailActivity;
import rensato.com.runtai.view.child.ProductListActivity;

public class HomeFragmentTest extends MallTestBase {

    /** Puts n more products on the stand-in's shelves: copies of product `of`, named name + i, with i sold. */
    public static void addProducts(MallServer server, int of, String name, int n) {
        // The private seed field is read by reflection, and the additions happen inside a block
        // synchronized on the server object.
        MallServer.Seed seed = ReflectionHelpers.getField(server, "seed");
        synchronized (server) {
            for (int i = 0; i < n; i++) {
                // The JSON round trip through fastjson builds a separate Product, so changing the
                // copy's id, name and sale leaves the seeded one alone; `of` is 1-based.
                MallServer.Product copy = JSON.parseObject(JSON.toJSONString(seed.products.get(of - 1)), MallServer.Product.class);
                // Ids are 100 plus the list size before each add, so with six products the copies
                // get 106, 107 and so on, each distinct because the list grows by one per pass.
                copy.id = 100 + seed.products.size();
                copy.name = name + i;
                copy.sale = i;
                seed.products.add(copy);
            }
        }
    }

    /** A finger put on the view, moved by dy in steps and lifted. */
    public static void pull(View layout, float dy) {
        // Every event shares down time t, and the ten moves are 10 ms apart, stepping y from 300
        // toward 300 + dy; for dy = -300 the moves land at 270, 240 … 0 and the finger lifts at 0,
        // a drag upward.
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        for (int i = 1; i <= 10; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 300 + dy * i / 10, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 300 + dy, 0));
    }

    /** The given text of every row, the list laid out tall enough for all. */
    public static List<String> column(ViewGroup list, int id) {
        // An exact 1080×10000 measure and layout is tall enough for a RecyclerView to bind a child
        // for every row, so texts sees all of them and not just a screenful.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 10000);
        return texts(list, id);
    }

    /** The texts of the given view in each row of a list that has one. */
    public static List<String> texts(ViewGroup list, int id) {
        List<String> texts = new ArrayList<>();
        // Children without a view of that id are skipped, so the result can be shorter than the
        // child count; order follows the layout order of children.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(id);
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    /** The picture Glide finished putting into the view: its request's model (the URL), else null. */
    public static Object shown(ImageView view) {
        // Glide keeps its Request as the view's tag; only a completed request counts, and its
        // private model field holds whatever was passed to load.
        Object request = view.getTag();
        return request instanceof Request && ((Request) request).isComplete() ? ReflectionHelpers.getField(request, "model") : null;
    }

    /** Draws the zoomable view (it loads its tiles when drawn); true once its picture is shown. */
    public static boolean drawn(SubsamplingScaleImageView picture) {
        // Any canvas will do, since the draw call is what triggers tile loading; callers poll this
        // until isImageLoaded turns true.
        picture.draw(new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)));
        return picture.isImageLoaded();
    }

    private MainActivity openHome(int products) {
        MainActivity main = (MainActivity) launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        RecyclerView grid = main.findViewById(R.id.recyclerView_home_recommend_brand);
        // The expected count is the size of the first page; it is 6 with the seed alone and 10
        // once six copies are added.
        waitUntil(() -> grid.getChildCount() == products);
        answerCallsUnderWay();   // the page's other answers (brands, banners) have landed: the layout stays as it is
        return main;
    }

    @Test
    public void homeShowsBannersBrandsAndProductsAndATapOpensEach() {
        MainActivity main = openHome(6);
        // The banner widget's first child is the ViewPager that holds one ImageView per banner.
        ViewPager banner = (ViewPager) ((ViewGroup) main.findViewById(R.id.banner)).getChildAt(0);
        View bigPic = main.findViewById(R.id.rl_home_recommend_brand_bigPic);
        // Waits for both banner pages and the big brand picture to hold their loaded drawables, so
        // later taps hit views with data bound.
        waitUntil(() -> banner.getChildCount() == 2 && bigPic.getBackground() instanceof GlideBitmapDrawable
                && ((ImageView) banner.getChildAt(0)).getDrawable() instanceof BitmapDrawable
                && ((ImageView) banner.getChildAt(1)).getDrawable() instanceof BitmapDrawable);
        RecyclerView brands = main.findViewById(R.id.rv_home_brandList);
        assertEquals(List.of("晨光五金", "海川电器", "青禾家居"), texts(brands, R.id.tv_home_recommend_brand));
        RecyclerView grid = main.findViewById(R.id.recyclerView_home_recommend_brand);
        assertEquals(List.of("晨光 十字螺丝刀套装", "晨光 活动扳手", "晨光 锂电冲击钻", "海川 电热水壶 1.7L", "海川 多功能料理机",
                "青禾 可叠加收纳箱"), texts(grid, R.id.tv_home_product_name));

        // Jumping to page 1 without animation and then clicking the child whose left edge equals
        // the pager's scroll offset taps the page that is on screen, whatever the child order.
        banner.setCurrentItem(1, false);
        for (int i = 0; i < banner.getChildCount(); i++) {
            if (banner.getChildAt(i).getLeft() == banner.getScrollX()) {
                banner.getChildAt(i).performClick();
            }
        }
        // getNextStartedActivity takes the oldest recorded Intent off the queue; with one read
        // after each tap, each read gets that tap's Intent.
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(BannerDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("厨房电器特惠", detail.getStringExtra("name"));
        assertEquals(server.baseUrl() + "/img/blue.png", detail.getStringExtra("banner_detail_url"));

        // The second brand row must open the product list filtered by brand, with type 1 and brand
        // id 2.
        brands.getChildAt(1).findViewById(R.id.ll_home_brand_list_item).performClick();
        Intent products = shadowOf(main).getNextStartedActivity();
        assertEquals(ProductListActivity.class.getName(), products.getComponent().getClassName());
        assertEquals(1, products.getIntExtra("type", 0));
        assertEquals(2, products.getIntExtra("brand_id", 0));
        assertEquals("海川电器", products.getStringExtra("brand_name"));

        // The fourth grid card must open the goods detail for product id 4.
        grid.getChildAt(3).findViewById(R.id.cv_home).performClick();
        Intent goods = shadowOf(main).getNextStartedActivity();
        assertEquals(GoodsDetailActivity.class.getName(), goods.getComponent().getClassName());
        assertEquals(4, goods.getIntExtra("goods_id", 0));
    }

    @Test
    public void pullingUpAddsPagesUntilNoMoreAndPullingDownStartsOver() {
        // Six copies of product 1 bring the list to twelve, which splits into a first page of ten
        // and a second page of two.
        addProducts(server, 1, "晨光 样品", 6);
        MainActivity main = openHome(10);
        View pullLayout = main.findViewById(R.id.pullLayout_home);
        ScrollView scroll = main.findViewById(R.id.scrollView_home);
        RecyclerView grid = main.findViewById(R.id.recyclerView_home_recommend_brand);
        // Scrolling far past the end leaves the scroll view at its bottom, where an upward pull
        // may load more.
        scroll.scrollTo(0, 100000);
        // A 20 px pull is too short to trigger a load, and the app answers with the toast that is
        // checked next.
        pull(pullLayout, -20);
        waitUntil(() -> "亲，还没到加载条件哦~".equals(ShadowToast.getTextOfLatestToast()));

        pull(pullLayout, -300);
        // Lets the load run for a second of app time before polling the grid.
        run(1000);
        waitUntil(() -> grid.getChildCount() == 12);
        assertEquals("晨光 样品5", texts(grid, R.id.tv_home_product_name).get(11));
        // The second page made the content taller, so the view is scrolled to the bottom again
        // before the next pull.
        scroll.scrollTo(0, 100000);
        pull(pullLayout, -300);
        run(1000);
        waitUntil(() -> "没有更多了".equals(ShadowToast.getTextOfLatestToast()));
        // With no third page, the grid stays at twelve rows.
        assertEquals(12, grid.getChildCount());

        scroll.scrollTo(0, 0);
        // A downward pull from the top reloads from the first page, so the grid drops back to ten
        // rows and starts again with the first seeded product.
        pull(pullLayout, 300);
        run(1000);
        waitUntil(() -> grid.getChildCount() == 10);
        assertEquals("晨光 十字螺丝刀套装", texts(grid, R.id.tv_home_product_name).get(0));
    }

    @Test
    public void bannerDetailShowsThePictureInTheZoomableViewAndBackClosesIt() throws Exception {
        // The second banner from the server supplies the same URL and name that a tap on it passes
        // to the detail screen.
        JSONObject second = post("/mall/activity/queryList").getJSONArray("data").getJSONObject(1);
        Activity page = launch(new Intent(RuntimeEnvironment.getApplication(), BannerDetailActivity.class)
                .putExtra("banner_detail_url", second.getString("activityContentUrl")).putExtra("name", second.getString("name")));
        assertEquals("厨房电器特惠", ((TextView) page.findViewById(R.id.tv_title_text)).getText().toString());
        SubsamplingScaleImageView picture = page.findViewById(R.id.iv_banner_detail);
        waitUntil(() -> drawn(picture));
        // The source width of 16 shows that the server's picture was actually decoded into the
        // view.
        assertEquals(16, picture.getSWidth());
        page.findViewById(R.id.tv_title_back).performClick();
        assertTrue(page.isFinishing());
    }
}
