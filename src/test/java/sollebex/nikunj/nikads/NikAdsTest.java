/*
 * Robolectric tests of the main drawer screen, the coin balance, the stored profile email, daily
 * check-in, point inserts, ad-list loading, redeem entries and game-state database paths. Each
 * test writes a fresh uid into TinyDB before it runs, so the activity and FireBaseUtils work under
 * that test's own profile node in the one shared database tree. settle() alternates real sleeps
 * with main-looper idling, so work finished on other threads and callbacks posted to the main
 * looper have run before any assertion. Picasso is swapped once for a singleton that records every
 * http(s) request and loads nothing.
 */
package sollebex.nikunj.nikads;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.raizlabs.android.dbflow.structure.BaseModel;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import sollebex.nikunj.nikads.view.model.AdsResponce;
import sollebex.nikunj.nikads.view.ui.MainDrawerActivity;
import sollebex.nikunj.nikads.view.ui.fragment.MainFragment;
import sollebex.nikunj.nikads.view.ui.fragment.getPoints;
import sollebex.nikunj.nikads.view.util.FireBaseUtils;
import sollebex.nikunj.nikads.view.util.Isonline;
import sollebex.nikunj.nikads.view.util.TinyDB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NikAdsTest {
    // what Picasso was asked to fetch from the network; it answers nothing, so the error picture shows
    private static final List<Uri> FETCHED = new CopyOnWriteArrayList<>();
    /**
     * Kept static because Picasso.setSingletonInstance throws if a singleton already exists, so it
     * can be installed only once per JVM.
     */
    private static Picasso picasso;
    private final String uid = "user" + System.nanoTime(); // each test has its own profile in the shared tree
    private final Application app = RuntimeEnvironment.getApplication();
    private final FirebaseDatabase database = FirebaseDatabase.getInstance();
    private TinyDB tinyDB;

    @Before
    public void signIn() {
        if (picasso == null) {
            Picasso.setSingletonInstance(picasso = new Picasso.Builder(app).addRequestHandler(new RequestHandler() {
                @Override
                public boolean canHandleRequest(Request data) {
                    // startsWith("http") matches both http and https URIs.
                    return data.uri.getScheme().startsWith("http");
                }

                @Override
                public Result load(Request request, int networkPolicy) {
                    FETCHED.add(request.uri);
                    return null;
                }
            }).build());
        }
        tinyDB = new TinyDB(app);
        // Stored before any activity starts, so an activity launched later in the test reads this
        // test's uid.
        tinyDB.putString("uid", uid);
    }

    /**
     * 25 rounds of a 20 ms real sleep followed by 50 ms of looper time. The sleep gives background
     * threads time to finish, and idling runs whatever they posted. In all this is about 0.5 s
     * real time and 1.25 s of looper time.
     */
    private void settle() throws InterruptedException {
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private MainDrawerActivity launch() throws InterruptedException {
        // setupActivity takes the activity through create, start, resume and visible before
        // settling.
        MainDrawerActivity activity = Robolectric.setupActivity(MainDrawerActivity.class);
        settle();
        return activity;
    }

    private DatabaseReference profile() {
        return database.getReference("profile").child(uid);
    }

    private DatabaseReference app() {
        // The app's node under the profile, keyed by its package name with dots turned into
        // underscores, as Util does.
        return profile().child("packagename").child("sollebex_nikunj_nikads");
    }

    /**
     * The snapshot callback runs only when the main looper is idled, so settle() must come before
     * value[0] is read. The one-cell array lets the anonymous listener write the result. The
     * method returns null if nothing arrived.
     */
    private Object read(DatabaseReference reference) throws InterruptedException {
        final Object[] value = new Object[1];
        reference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        settle();
        return value[0];
    }

    /**
     * Pairs alternating keys and values, so map("a", 1, "b", 2) gives {a=1, b=2}. An odd count
     * throws ArrayIndexOutOfBoundsException at the last key.
     */
    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    @Test
    public void mainScreenShowsToolbarAndMainFragment() throws Exception {
        MainDrawerActivity activity = launch();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        ActionBar actionBar = activity.getSupportActionBar();
        assertEquals(Color.parseColor("#192024"), ((ColorDrawable) toolbar.getBackground()).getColor());
        // The DISPLAY_SHOW_TITLE bit must be cleared, meaning the action bar draws no built-in
        // title.
        assertEquals(0, actionBar.getDisplayOptions() & ActionBar.DISPLAY_SHOW_TITLE);
        // The coin view and the title view must be direct children of the toolbar.
        assertEquals(toolbar, activity.findViewById(R.id.coin_image).getParent());
        assertEquals(toolbar, activity.findViewById(R.id.toolbar_title).getParent());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MainFragment);
    }

    @Test
    public void coinBalanceIsWrittenShownAndHandedOn() throws Exception {
        // buildActivity(...).setup() keeps the controller, so the activity can be destroyed later
        // in the test.
        ActivityController<MainDrawerActivity> controller = Robolectric.buildActivity(MainDrawerActivity.class).setup();
        settle();
        MainDrawerActivity activity = controller.get();
        // With no balance stored, starting the activity writes 0 into the profile's points.
        assertEquals(0L, read(profile().child("points")));
        final List<String> handed = new ArrayList<>();
        activity.setCOintListener(new MainDrawerActivity.getCoin() {
            @Override
            public void get(String s) {
                handed.add(s);
            }
        });
        // A change to points must reach the activity's listener, which sets the static coinImage
        // text and hands the value as a string to the registered getCoin callback.
        profile().child("points").setValue(25);
        settle();
        assertEquals("25", MainDrawerActivity.coinImage.getText().toString());
        assertEquals("[25]", handed.toString());
        controller.destroy(); // a destroyed activity hears no more changes
        // Written after destroy. handed must stay [25], so the activity's listener has to be
        // removed when the activity is destroyed.
        profile().child("points").setValue(30);
        settle();
        assertEquals("[25]", handed.toString());
    }

    @Test
    public void coinsAreEarnedAndSpent() throws Exception {
        // Stored before launch so the balance starts at 100: 100 + 20 = 120, then 120 - 50 = 70.
        profile().child("points").setValue(100);
        MainDrawerActivity activity = launch();
        activity.addCoin(20);
        settle();
        assertEquals(120L, read(profile().child("points")));
        activity.removeCoins(50);
        settle();
        assertEquals(70L, read(profile().child("points")));
        assertEquals("70", MainDrawerActivity.coinImage.getText().toString());
        assertEquals(70, activity.getpoints());
    }

    @Test
    public void profileEmailIsStored() throws Exception {
        // The profile's detail.email must be copied into TinyDB under profile_email when the
        // activity starts.
        profile().child("detail").setValue(map("email", "nik@example.com"));
        MainDrawerActivity activity = launch();
        assertEquals("nik@example.com", tinyDB.getString("profile_email"));
        // Clearing the stored value and calling only getPoints.setprofile shows that this call on
        // its own reads and stores the email again.
        tinyDB.putString("profile_email", "");
        getPoints.setprofile(activity);
        settle();
        assertEquals("nik@example.com", tinyDB.getString("profile_email"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void profilePictureIsRoundAndTapShowsEmail() throws Exception {
        MainDrawerActivity activity = launch();
        ImageView picture = activity.findViewById(R.id.toolbar_image);
        Bitmap bitmap = ((BitmapDrawable) picture.getDrawable()).getBitmap();
        // With no email stored, the toolbar picture has a transparent corner and an opaque centre,
        // so it was drawn round, and no http request was made for it.
        assertEquals(0, Color.alpha(bitmap.getPixel(0, 0)));
        assertEquals(255, Color.alpha(bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2)));
        assertTrue(FETCHED.isEmpty());

        // Once an email is stored, the next launch must request the picture by a URL built from
        // that email, with size 250.
        tinyDB.putString("profile_email", "nik@example.com");
        activity = launch();
        assertEquals("[https://pikmail.herokuapp.com/nik@example.com?size=250]", FETCHED.toString());
        // Tapping the picture opens a popup. Its child 1 is the text only when the tooltip sits
        // below its anchor; with Gravity.TOP the text comes first.
        activity.findViewById(R.id.toolbar_image).performClick();
        PopupWindow tooltip = shadowOf(app).getLatestPopupWindow();
        TextView text = (TextView) ((ViewGroup) tooltip.getContentView()).getChildAt(1);
        assertTrue(tooltip.isShowing());
        assertEquals("nik@example.com", text.getText().toString());
        assertEquals(Color.WHITE, text.getCurrentTextColor());
        assertEquals(Color.BLACK, ((ColorDrawable) text.getBackground()).getColor());
    }

    @Test
    public void everyDrawerItemClosesTheDrawer() throws Exception {
        MainDrawerActivity activity = launch();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        NavigationView navigation = activity.findViewById(R.id.nav_view);
        for (int i = 0; i < navigation.getMenu().size(); i++) {
            // Opened without animation, so the assertion on the next line holds at once.
            drawer.openDrawer(GravityCompat.START, false);
            assertTrue(drawer.isDrawerOpen(GravityCompat.START));
            navigation.getMenu().performIdentifierAction(navigation.getMenu().getItem(i).getItemId(), 0);
            // Each of 100 steps advances the looper 20 ms and calls computeScroll, which moves the
            // drawer along its close animation; that is 2 s in all.
            for (int step = 0; step < 100; step++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                drawer.computeScroll();
            }
            assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        }
    }

    @Test
    public void coinStringGetsTheBalance() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        List<String> handed = new ArrayList<>();
        // getCoin runs from a plain Activity. With no balance stored, it must write 0, leave "0"
        // in the static stringBuilder and hand "0" to the callback.
        getPoints.getCoin(activity, handed::add);
        settle();
        assertEquals(0L, read(profile().child("points")));
        assertEquals("0", getPoints.stringBuilder.toString());
        assertEquals("[0]", handed.toString());
    }

    @Test
    public void dailyCheckInAddsTenTimesTheDay() throws Exception {
        FireBaseUtils fireBaseUtils = new FireBaseUtils(app);
        // The date string and each day number are written by separate calls. Each day records
        // day_N = 1 and adds ten points per day number to daily_check_in: 3 x 10 + 5 x 10 = 80.
        fireBaseUtils.setDailyCurrentDate("17/12/2026");
        fireBaseUtils.setDailyCurrentDate(3);
        settle();
        fireBaseUtils.setDailyCurrentDate(5);
        settle();
        // Whole numbers come back from the database as Long, hence 1L and 80L.
        assertEquals(map("current_date", "17/12/2026", "day_3", 1L, "day_5", 1L), read(app().child("daily_ckeck_in")));
        assertEquals(80L, read(app().child("insert_point").child("daily_check_in")));
    }

    @Test
    public void reviewGivesFiftyPoints() throws Exception {
        // setReview must store 50 points and a timestamp of the form two digits/two digits/four
        // digits, then hours:minutes.
        new FireBaseUtils(app).setReview();
        Map<?, ?> review = (Map<?, ?>) read(app().child("insert_point").child("review_point"));
        assertEquals(50L, review.get("point"));
        assertTrue(((String) review.get("date")).matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d"));
    }

    /**
     * Seeds an old row and three apps, points the connectivity check at a local server socket,
     * runs loadAdsData and returns the package names of the rows then in the table. The try closes
     * the socket only after settle(), so the check can connect while the load runs.
     */
    private List<String> loadAds(boolean online) throws Exception {
        // Clears every table, so only the seeded row and this load's rows are counted.
        BaseModel.TABLES.clear();
        // This row's packagename is null, so a result of [null] means the load neither emptied nor
        // filled the table.
        new AdsResponce().save(); // a row from an earlier load
        // com_same_required and com_same_optional share category 2 and differ only in required;
        // com_other is in category 3 and has no required value.
        database.getReference("appMarketing/applist/com_same_required").setValue(map("cat", "2", "required", "1"));
        database.getReference("appMarketing/applist/com_same_optional").setValue(map("cat", "2", "required", "0"));
        database.getReference("appMarketing/applist/com_other").setValue(map("cat", "3"));
        // Port 0 asks the system for any free port.
        try (ServerSocket server = new ServerSocket(0)) {
            System.setProperty(Isonline.CHECK_ADDRESS, "127.0.0.1:" + server.getLocalPort());
            if (!online) {
                // Closing the socket here leaves the port with no listener, so Isonline's connect
                // is refused and it reports offline.
                server.close();
            }
            new FireBaseUtils(app).loadAdsData();
            settle();
        }
        List<String> saved = new ArrayList<>();
        for (BaseModel row : BaseModel.TABLES.get(AdsResponce.class)) {
            saved.add(((AdsResponce) row).getPackagename());
        }
        return saved;
    }

    @Test
    public void adsListKeepsSameCategoryAppsOnlyWhenRequired() throws Exception {
        // The app's own entry names ads list "k" and category 2.
        database.getReference("appMarketing/applist/sollebex_nikunj_nikads").setValue(map("json", "k", "cat", "2"));
        database.getReference("appMarketing/adsjson/k").setValue(map("0", "com_same_required", "1", "com_same_optional", "2", "com_other"));
        // The same-category app with required "0" is dropped, while the required one and the
        // other-category one are kept. Underscores in the keys become dots in the saved names, and
        // the old null row is gone, so the table is emptied before saving.
        assertEquals("[com.same.required, com.other]", loadAds(true).toString());
        assertEquals("2", tinyDB.getString("app_category"));
    }

    @Test
    public void adsListWithoutOwnEntryUsesListOne() throws Exception {
        // With no entry of its own, the app falls back to list "1" and stores category "-1", and
        // an app in category 2 is then kept even though it is not required.
        database.getReference("appMarketing/applist/sollebex_nikunj_nikads").setValue(null);
        database.getReference("appMarketing/adsjson/1").setValue(map("0", "com_same_optional"));
        assertEquals("[com.same.optional]", loadAds(true).toString());
        assertEquals("-1", tinyDB.getString("app_category"));
    }

    @Test
    public void adsListOfflineLeavesTheTable() throws Exception {
        database.getReference("appMarketing/adsjson/1").setValue(map("0", "com_other"));
        // Offline, nothing is deleted or saved, so only the seeded null row remains.
        assertEquals("[null]", loadAds(false).toString());
    }

    @Test
    public void redeemEntriesArePushedAndConstantIsRead() throws Exception {
        FireBaseUtils fireBaseUtils = new FireBaseUtils(app);
        // Each call returns a new pushed child under the profile's reedeem_point. Push keys sort
        // in creation order, so first comes before second.
        DatabaseReference first = fireBaseUtils.addReedeemData();
        DatabaseReference second = fireBaseUtils.addReedeemData();
        first.setValue(map("point", 100));
        second.setValue(map("point", 200));
        assertTrue(first.getKey().compareTo(second.getKey()) < 0);
        Map<?, ?> redeemed = (Map<?, ?>) read(app().child("reedeem_point"));
        assertEquals(map("point", 200L), redeemed.get(second.getKey()));
        // Both entries are kept side by side; the second push does not overwrite the first.
        assertEquals(2, redeemed.size());
        database.getReference("ads_constant/redeem").setValue(500);
        // getadsConstant must point at ads_constant/redeem.
        assertEquals(500L, read(fireBaseUtils.getadsConstant()));
    }

    @Test
    public void gameStateReferencesPointIntoTheProfile() throws Exception {
        FireBaseUtils f = new FireBaseUtils(app);
        // setRemaining, setExtraSpin and setLastdate return a child of the reference passed in: on
        // dice, setRemaining gives dice/daily_remaining, and on magic_spin, setLastdate gives
        // magic_spin/last_date.
        DatabaseReference[] references = {f.setDiceDateRefrance(), f.setSpinDateRefrance(), f.setExtraDiceRefrance(),
                f.setExtraMagicSpinRefrance(), f.setRemaining(f.setDiceDateRefrance()), f.setExtraSpin(f.setSpinDateRefrance()),
                f.setLastdate(f.setSpinDateRefrance()), f.setPackageDetails(), f.setDailyCheckIn()};
        String[] places = {"dice", "magic_spin", "dice/extra", "magic_spin/extra", "dice/daily_remaining",
                "magic_spin/extra", "magic_spin/last_date", "packagename/sollebex_nikunj_nikads/detail",
                "packagename/sollebex_nikunj_nikads/daily_ckeck_in"};
        for (int i = 0; i < references.length; i++) {
            // Writing i under a "written" child and reading it back by absolute path proves that
            // references[i] sits at places[i] under this profile. Both arrays must stay the same
            // length and in the same order.
            references[i].child("written").setValue(i);
            assertEquals((long) i, read(database.getReference("profile/" + uid + "/" + places[i] + "/written")));
        }
    }
}
