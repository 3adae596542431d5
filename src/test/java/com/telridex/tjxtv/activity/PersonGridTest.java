/*
 * Drives MainActivity under Robolectric through the shared TestHost and checks how people arriving
 * in hub frames fill the paged person grid and the list of newest joiners. Each test starts from
 * TestHost.reset and launch in setUp and ends with TestHost.finish, so state kept by TestHost does
 * not carry from one test to the next. The arrive helper is the common path: it sends one datagram
 * of frames, waits for the people list to reach the count, lets the main looper run a one-second
 * tick and returns the grid the pager is currently showing. The card tests then build adapter
 * views directly and read their fields.
 */
package com.telridex.tjxtv.activity;

import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telridex.tjxtv.R;
import com.telridex.tjxtv.TestHost;
import com.telridex.tjxtv.adapter.Grid2Adapter;
import com.telridex.tjxtv.adapter.Grid4Adapter;
import com.telridex.tjxtv.adapter.Grid8Adapter;
import com.telridex.tjxtv.adapter.GridAdapter;
import com.telridex.tjxtv.bean.Person;
import com.telridex.tjxtv.util.DataUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

import hub.HubStandIn;
import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

import static com.telridex.tjxtv.TestHost.people;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The person grid in the pager and the new-join list, as people arrive at the hub.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonGridTest {
    private MainActivity activity;
    private ViewPager pager;

    @Before
    public void setUp() {
        TestHost.reset();
        activity = TestHost.launch();
        pager = activity.findViewById(R.id.viewPager);
    }

    @After
    public void tearDown() {
        TestHost.finish();
    }

    /** Devices 1..count arrive at the hub; returns the grid of the page shown after the next tick. */
    private GridView arrive(int count) throws Exception {
        // All frames go into one datagram; device n reports 100 + n, so device 2 is expected to
        // show 102.
        ByteArrayOutputStream datagram = new ByteArrayOutputStream();
        for (int device = 1; device <= count; device++) {
            datagram.write(HubStandIn.frame(device, 100 + device));
        }
        // The datagram is resent until the stored people list holds exactly count entries, so one
        // lost or slow datagram does not fail the test.
        TestHost.sendUntil(datagram.toByteArray(), () -> people().size() == count);
        // Advancing the main looper by one second lets the periodic tick rebuild the pages from
        // the new data before the grid is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (int i = 0; i < pager.getChildCount(); i++) {
            GridView grid = (GridView) pager.getChildAt(i);
            // The pager keeps neighbouring pages as children, so the shown one is picked by
            // position: for current item 3 on a pager of width w, that child's left edge is 3w.
            if (grid.getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                return grid;
            }
        }
        throw new AssertionError("no page shown");
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    @Test
    public void cardsFollowTheCountAndMorePagesTurnEveryTenSeconds() throws Exception {
        // Two people select the two-card adapter; the lines below expect 3 people to select the
        // four-card one, 8 the eight-card one, and 17 the general adapter with 16 cards on a page.
        GridView grid = arrive(2);
        assertEquals(Grid2Adapter.class, grid.getAdapter().getClass());
        // Position 1 is the second arrival, device 2, which sent 102.
        View card = grid.getAdapter().getView(1, null, grid);
        assertEquals("102", text(card, R.id.heartRate));
        assertEquals("47", text(card, R.id.tv_zone_value));
        assertEquals(View.GONE, card.findViewById(R.id.over).getVisibility());
        assertNotNull(((ImageView) card.findViewById(R.id.iv_wave)).getDrawable());
        assertEquals(0xff333333, ((GradientDrawable) card.getBackground()).getColor().getDefaultColor());

        assertEquals(Grid4Adapter.class, arrive(3).getAdapter().getClass());
        assertEquals(Grid8Adapter.class, arrive(8).getAdapter().getClass());
        // Seventeen people overflow the 16-card first page, so a second page exists and page
        // turning begins.
        grid = arrive(17);
        assertEquals(GridAdapter.class, grid.getAdapter().getClass());
        assertEquals(16, grid.getAdapter().getCount());
        // The pager reports Integer.MAX_VALUE items, so its current item can keep growing as the
        // timer turns pages.
        assertEquals(Integer.MAX_VALUE, pager.getAdapter().getCount());
        int page = pager.getCurrentItem();
        // Ten seconds of looper time is expected to make exactly one page turn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(page + 1, pager.getCurrentItem());
        // Only the seventeenth person is left for the page after the first 16.
        assertEquals(1, arrive(17).getAdapter().getCount());
    }

    @Test
    public void aTickThatFailsLeavesTheNextTicksRunning() throws Exception {
        arrive(17);
        int page = pager.getCurrentItem();
        // A one-element array lets the anonymous listener change the flag the test reads
        // afterwards.
        boolean[] failed = {false};
        // The listener throws on the first page selection only, so exactly one tick fails partway.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (!failed[0]) {
                    failed[0] = true;
                    throw new RuntimeException("the page move fails");
                }
            }
        });
        // Runs at most 30 simulated seconds and stops as soon as the page is two past the start.
        for (int second = 0; second < 30 && pager.getCurrentItem() < page + 2; second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // the frames a screen draws end the page's scroll
            pager.computeScroll();
            pager.computeScroll();
        }
        // Both checks together show that the throw happened and that later ticks still ran,
        // reaching two pages past the start.
        assertTrue(failed[0]);
        assertEquals(page + 2, pager.getCurrentItem());
    }

    @Test
    public void aCardShowsItsPersonAvatarAndOverWhenStopped() throws Exception {
        byte[] png;
        // The avatar is served as the bytes of a bundled drawable, so the image loader receives a
        // real image it can decode.
        try (java.io.InputStream in = activity.getResources().openRawResource(R.drawable.ic_man)) {
            png = in.readAllBytes();
        }
        TestHost.answerRaw("avatar.png", new MockResponse().setBody(new Buffer().write(png)));
        arrive(3);
        // The stored Person objects are changed in place; the following arrive(3) resends the same
        // three devices, which makes the tick redraw the cards with these values.
        people().get(0).setHeadImg(TestHost.url("/avatar.png"));
        people().get(1).setHeadName("李");
        people().get(1).setHeadColor("#e91e63");
        people().get(2).setName("王芳");
        people().get(2).setState(Person.State.STOP);
        GridView grid = arrive(3);
        View[] cards = new View[3];
        for (int i = 0; i < 3; i++) {
            cards[i] = grid.getAdapter().getView(i, null, grid);
        }
        // The images are set asynchronously, so the test polls until card 0 has its downloaded
        // avatar and card 2 has an image too.
        TestHost.waitFor(() -> ((ImageView) cards[0].findViewById(R.id.icon_iv)).getDrawable() != null
                && ((ImageView) cards[2].findViewById(R.id.icon_iv)).getDrawable() != null);
        // Card 0 has a head image, so its initials text is hidden; card 1 has only a head name and
        // colour, so its text shows on that colour; card 2 is stopped, so it shows its name and
        // the over mark.
        assertEquals(View.GONE, cards[0].findViewById(R.id.icon_tv).getVisibility());
        assertEquals("李", text(cards[1], R.id.icon_tv));
        assertEquals(View.VISIBLE, cards[1].findViewById(R.id.icon_tv).getVisibility());
        assertEquals(0xffe91e63, ((GradientDrawable) cards[1].findViewById(R.id.icon_tv).getBackground()).getColor().getDefaultColor());
        assertEquals(View.GONE, cards[2].findViewById(R.id.icon_tv).getVisibility());
        assertEquals("王芳", text(cards[2], R.id.name));
        assertEquals(View.VISIBLE, cards[2].findViewById(R.id.over).getVisibility());
        // At least one request for the avatar must have reached the mock server.
        assertTrue(TestHost.bodies("avatar.png").size() > 0);
    }

    @Test
    public void theNewJoinListShowsTheLastThreeWhoJoined() throws Exception {
        arrive(4);
        for (Person person : people()) {
            person.setName("P" + person.getDeviceNumber());
        }
        // The names are set after arrival, so a change on page 0 is announced and the main looper
        // is run to deliver it.
        DataUtils.getInstance().notifyDataChanged(0);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.lv_new_join);
        // Four people joined but only three rows show, newest first: P4 at row 0 and P2 at row 2.
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("P4", text(row, R.id.tv_name));
        // The join time is expected as HH:mm:ss.
        assertTrue(text(row, R.id.tv_create_time).matches("\\d\\d:\\d\\d:\\d\\d"));
        assertEquals("P2", text(list.getAdapter().getView(2, null, list), R.id.tv_name));
    }

    @Test
    public void aClosedScreenNoLongerFollowsTheData() {
        ListView list = activity.findViewById(R.id.lv_new_join);
        TextView now = activity.findViewById(R.id.tv_now);
        CharSequence shown = now.getText();
        // Finishing first means the data change that follows should reach neither view: the list
        // stays empty and tv_now keeps the text it had.
        TestHost.finish();
        DataUtils.getInstance().add(new Person());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(shown, now.getText());
    }
}
