package com.calrinia.anfu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calrinia.anfu.activity.BatteryDetaiilsActivity;
import com.calrinia.anfu.activity.MainTabActivity;
import com.calrinia.anfu.host.Routing;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class ServiceTabTest extends ServerTest {
    private MainTabActivity main;
    private View page;
    private TabLayout tabs;
    private SwipeRecyclerView list;

    private void openServiceTab() {
        loginAs("13800000001");
        main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        main.findViewById(R.id.tv_tab_service).performClick();
        shadowMainLooper().idle();
        // The page is taken as the second fragment the manager holds, so this depends on the order
        // in which MainTabActivity adds its fragments.
        page = main.getSupportFragmentManager().getFragments().get(1).getView();
        tabs = page.findViewById(R.id.tab_layout);
        list = page.findViewById(R.id.swiperecyclerview);
        waitFor(() -> tabs.getTabCount() == 3 && shown().contains("48V20Ah 加热锂电池"));
    }

    /** The texts of the rows the list shows. */
    private List<String> shown() {
        List<String> texts = new ArrayList<>();
        // Only attached children are read, so rows scrolled out of view are not in the result.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_goods_name);
            if (name != null) texts.add(name.getText().toString());
        }
        ArrayList<View> empty = new ArrayList<>();
        list.findViewsWithText(empty, "暂无数据", View.FIND_VIEWS_WITH_TEXT);
        // The empty-data text is added once however many views show it, so an empty category reads
        // as a one-item list.
        if (!empty.isEmpty()) texts.add("暂无数据");
        return texts;
    }

    @Test
    public void catalogueByModelPagesSwitchesRefreshesAndShowsEmpty() throws Exception {
        openServiceTab();
        assertEquals("电动自行车", tabs.getTabAt(0).getText());
        // Scrolling to position 10 attaches rows further down, and the wait passes only once a row
        // beyond the first screen is there.
        list.scrollToPosition(10);
        waitFor(() -> shown().contains("48V20Ah 换电电池"));

        tabs.getTabAt(1).view.performClick();
        waitFor(() -> shown().equals(List.of("72V32Ah 加热锂电池", "72V40Ah 加热锂电池")));
        // Switched away and back before an answer came: only the tab shown fills the list.
        tabs.getTabAt(0).view.performClick();
        tabs.getTabAt(1).view.performClick();
        waitFor(() -> shown().equals(List.of("72V32Ah 加热锂电池", "72V40Ah 加热锂电池")));

        JsonObject added = new JsonObject();
        added.addProperty("id", "203");
        added.addProperty("vehicleModelId", "2");
        added.addProperty("productName", "72V50Ah 加热锂电池");
        // The server state's product array is changed while holding the server's monitor; after
        // the pull the tab shown must list three rows, the new one among them.
        synchronized (server) {
            server.state().getAsJsonArray("products").add(added);
        }
        pull(page.findViewById(R.id.swiperefreshlayout));
        waitFor(() -> shown().size() == 3 && shown().contains("72V50Ah 加热锂电池"));
        SwipeRefreshLayout refresh = page.findViewById(R.id.swiperefreshlayout);
        assertFalse(refresh.isRefreshing());
        // With the client offline the pull must still end with the spinner stopped;
        // Routing.to(server) then routes the client back for the last step.
        offline();
        pull(refresh);
        waitFor(() -> !refresh.isRefreshing());
        Routing.to(server);

        tabs.getTabAt(2).view.performClick();
        // The third tab has no products, so the empty-data text is the only entry.
        waitFor(() -> shown().equals(List.of("暂无数据")));
    }

    @Test
    public void productOpensDetailsWithNameAndPicture() {
        openServiceTab();
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Robolectric only records the start, so the details screen is built by hand from the
        // recorded intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        BatteryDetaiilsActivity details = Robolectric.buildActivity(BatteryDetaiilsActivity.class, intent).setup().get();
        TextView title = details.findViewById(R.id.tv_title);
        ImageView picture = details.findViewById(R.id.iv_bg);
        waitFor(() -> "48V24Ah 加热锂电池".contentEquals(title.getText()) && picture.getDrawable() != null);
    }

    @Test
    public void unknownProductShowsServerMessage() {
        loginAs("13800000001");
        // No product 999 is in the server's data; what is checked is that the server's message
        // reaches the screen as the latest toast.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BatteryDetaiilsActivity.class).putExtra("id", "999");
        Robolectric.buildActivity(BatteryDetaiilsActivity.class, intent).setup();
        waitFor(() -> "未找到该产品".equals(ShadowToast.getTextOfLatestToast()));
    }
}
