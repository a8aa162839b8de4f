/*
 * Drives the seat map's choice rules and seat locking against the test server, including seats
 * that another customer locks at the same time. Seats are tapped by row and column through tapSeat
 * with the grid size CELLS, and chosen seats are read back from the screen's texts, such as 3排2座.
 * The other customer is played by anotherCustomerLocks, which logs in and locks seats over plain
 * HTTP on the server's port through post, without the app.
 */
package com.jalladex.custom;

import android.widget.TextView;

import com.google.gson.JsonParser;
import com.jalladex.custom.ui.activity.MainActivity;
import com.jalladex.custom.ui.activity.SeatActivity;
import com.jalladex.custom.ui.activity.order.OrderConfirmActivity;

import org.junit.Test;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import base.CodeUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The seat map of tomorrow's 19:30 星河守望者 in 2号厅IMAX: 6 × 6 seats, drawn in an 8 × 8 grid. */
public class SeatJobsTest extends TicketTestCase {

    /**
     * Side of the drawn grid: the 6 × 6 seats sit in 8 × 8 cells, and tapSeat is given this with
     * each row and column.
     */
    private static final int CELLS = 8;

    @Test
    public void seatsAreChosenAndGivenUpByTheMapsRules() {
        SeatActivity seat = seats(showtimes(), STARWATCH, "19:30");
        // A guest's tap on a seat is followed by login on the same seat map.
        tapSeat(seat, CELLS, 4, 4);
        login(seat, "13800000001", "abcdef");

        tapSeat(seat, CELLS, 3, 2);
        assertTrue(texts(seat).contains("3排2座"));
        tap(seat, "确认选座");
        // Taking 3排2座 alone would leave a single empty seat beside it, so confirming is refused; a
        // second tap gives the seat up.
        assertTrue(dialogSays("请不要留下单独的空座位"));
        confirm();
        tapSeat(seat, CELLS, 3, 2);
        assertFalse(texts(seat).contains("3排2座"));

        // Five seats in row 2: the fifth tap goes past the limit of 4 named in the dialog, so 2排4座
        // is held and 2排5座 is not.
        for (int column = 1; column <= 5; column++) {
            tapSeat(seat, CELLS, 2, column);
        }
        assertTrue(dialogSays("亲，您只能选择4"));
        confirm();
        assertTrue(texts(seat).contains("2排4座"));
        assertFalse(texts(seat).contains("2排5座"));
    }

    @Test
    public void seatsLockedByAnotherOrderCannotBeTakenAndLeavingTheOrderFreesThem() {
        MainActivity main = showtimes();
        SeatActivity seat = seats(main, STARWATCH, "19:30");
        tap(seat, "2");
        login(seat, "13800000001", "abcdef");
        tapSeat(seat, CELLS, 5, 3);
        tapSeat(seat, CELLS, 5, 4);
        // Seat ids here are row × 100 + column: 503 and 504 are the two seats just tapped, as the
        // 5排3座 dialog shows.
        anotherCustomerLocks(SeatActivity.showInfo.show_id, "503,504");
        confirmSeats(seat, () -> dialogSays("5排3座已被占用"));

        // A fresh seat map shows 5排3座 as taken, so tapping it chooses nothing.
        SeatActivity again = seats(main, STARWATCH, "19:30");
        tapSeat(again, CELLS, 5, 3);
        assertFalse(texts(again).contains("5排3座"));
        tapSeat(again, CELLS, 1, 3);
        tapSeat(again, CELLS, 1, 4);
        OrderConfirmActivity order = lock(again);
        // the seat map opened again takes the locked seats back (a tap gives one up), and leaving it offers to free them
        SeatActivity reopened = seats(main, STARWATCH, "19:30");
        waitFor(() -> texts(reopened).containsAll(Arrays.asList("1排3座", "1排4座")));
        // Two locked seats at ¥60 each give 120; giving one up leaves (60).
        assertEquals("120", ((TextView) reopened.findViewById(R.id.price_tx)).getText().toString());
        tapSeat(reopened, CELLS, 1, 3);
        assertTrue(texts(reopened).contains("1排4座"));
        assertFalse(texts(reopened).contains("1排3座"));
        assertEquals("(60)", ((TextView) reopened.findViewById(R.id.pricedetaili_tx)).getText().toString());
        // Backing out of the map asks first, since its seats would not be kept.
        reopened.onBackPressed();
        assertTrue(dialogSays("返回后您选择的座位将不作保留"));
        // Leaving the order and confirming gives its seats up.
        order.onBackPressed();
        confirm();
        // the seats are given up by a request whose answer shows nothing: a person takes a moment
        pause(1000);

        SeatActivity later = seats(main, STARWATCH, "19:30");
        tapSeat(later, CELLS, 1, 3);
        assertTrue(texts(later).contains("1排3座"));

        // the show picked on the seat map is the one whose seats come back with the screen
        String day = SeatActivity.showInfo.show_date;
        later.findViewById(R.id.move_xia).performClick();
        settle();
        // today's shows come first
        tap(findAll(later.getWindow().getDecorView(), "14:00").get(1), "14:00");
        assertEquals(day, SeatActivity.showInfo.show_date);
        // 603 is 6排3座 of the newly picked show; once the screen is back and reloaded, that seat
        // cannot be chosen.
        anotherCustomerLocks(SeatActivity.showInfo.show_id, "603");
        comeBackTo(later);
        pause(1000);
        tapSeat(later, CELLS, 6, 3);
        assertFalse(texts(later).contains("6排3座"));
    }

    /** Another customer's phone logs in as 13800000000 and locks the seats (giving up an unpaid order). */
    private static void anotherCustomerLocks(String showId, String seatIds) {
        // The password is sent as CodeUtils encodes it, and the session id is read from
        // data.session_id in the reply.
        String login = post("/user/login", "user_name=13800000000&user_password=" + CodeUtils.encode("123456"));
        String session = JsonParser.parseString(login).getAsJsonObject().getAsJsonObject("data").get("session_id").getAsString();
        // force_lock=1 goes with the lock request; the reply body is the assertion message, so a
        // failed lock shows what the server said.
        String lock = post("/user/lock-seat", "session_id=" + session + "&show_id=" + showId + "&seat_ids=" + encode(seatIds)
                + "&force_lock=1");
        assertTrue(lock, lock.contains("\"code\":200"));
    }

    /**
     * Posts a URL-encoded form to the local test server and returns its JSON reply re-serialised
     * by Gson, so checks such as "code":200 do not depend on the server's spacing.
     */
    private static String post(String path, String form) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + path).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStreamReader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                return JsonParser.parseReader(in).toString();
            }
        } catch (IOException e) {
            // Wrapping the IOException unchecked lets callers use post without a throws clause;
            // any transport failure fails the test.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Encodes form values as UTF-8, so the comma in "503,504" is sent as %2C.
     */
    private static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }
}
