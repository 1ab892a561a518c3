/*
 * Hosts the drawer screen. It shows the signed-in user's points and avatar in the toolbar and
 * swaps fragments into the container. onCreate attaches a live listener to the user's points node,
 * which seeds missing points with 0, bounces the coin view, writes the new value into it and
 * forwards it to an optional getCoin receiver. addCoin, removeCoins and getpoints treat the text
 * of that view as the current balance. The points and profile listeners are attached in onCreate
 * and detached in onDestroy.
 */
package sollebex.nikunj.nikads.view.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import sollebex.nikunj.nikads.R;
import sollebex.nikunj.nikads.view.model.UserDetail;
import sollebex.nikunj.nikads.view.ui.fragment.MainFragment;
import sollebex.nikunj.nikads.view.util.FireBaseUtils;
import sollebex.nikunj.nikads.view.util.RoundedTransformation;
import sollebex.nikunj.nikads.view.util.TinyDB;

public class MainDrawerActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Static so other classes can reach the balance view; it holds the view found by the latest
     * onCreate, and its text is what addCoin, removeCoins and getpoints parse.
     */
    public static TextView coinImage;
    Toolbar toolbar;
    FireBaseUtils fireBaseUtils;
    private ImageView toolbarImage;
    private TextView toolbarTitle;
    private FragmentManager fm;
    private FragmentTransaction ft;
    public String coins;
    TinyDB tinyDB;
    /**
     * Optional receiver of points updates, set through setCOintListener; the points listener calls
     * it only when it is non-null.
     */
    getCoin coinListener;
    /**
     * Kept so onDestroy can detach exactly the listeners attached in onCreate and setprofile.
     */
    ValueEventListener pointListener, profileListener;
    DatabaseReference profileReference;

    /**
     * Callback that receives the points total as a decimal string.
     */
    public interface getCoin {
        void get(String s);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.app_bar_main_drawer);
        fireBaseUtils = new FireBaseUtils(this);
        toolbarImage = findViewById(R.id.toolbar_image);
        toolbarTitle = findViewById(R.id.toolbar_title);
        coinImage = findViewById(R.id.coin_image);

        tinyDB = new TinyDB(this);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setuptoolbar runs before setprofile, so the avatar uses the email TinyDB already held;
        // the email setprofile stores later is not applied to the image until the toolbar is set
        // up again.
        setuptoolbar(toolbar);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#192024")));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        setprofile();
        ((NavigationView) findViewById(R.id.nav_view)).setNavigationItemSelectedListener(this);
        changeSupportFragment(new MainFragment(), false);
        // A value listener fires once with the current value on registration and again after every
        // change, so the display follows the server.
        pointListener = fireBaseUtils.setpoint().addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull final DataSnapshot dataSnapshot) {
                // A missing points node is seeded with 0; that write fires this listener again
                // with 0, which then takes the display branch.
                if (dataSnapshot.getValue(Long.class) == null) {
                    fireBaseUtils.setpoint().setValue(0);
                } else {
                    YoYo.with(Techniques.BounceIn)
                            .duration(500)
                            .repeat(0)
                            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                            .interpolate(new AccelerateDecelerateInterpolator())
                            .playOn(coinImage);
                    // The Handler posts to the calling thread's Looper, so the text and the
                    // callback are applied 100 ms after the bounce starts.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            coinImage.setText(dataSnapshot.getValue(Long.class) + "");
                            Log.e("", "==================" + dataSnapshot.getValue(Long.class) + "");
                            if (coinListener != null) {
                                Log.e("", "=.....=================" + dataSnapshot.getValue(Long.class) + "");
                                coinListener.get(dataSnapshot.getValue(Long.class) + "");
                            }
                        }
                    }, 100);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });


    }

    @Override
    protected void onDestroy() {
        // profileReference and profileListener are assigned by setprofile during onCreate, so both
        // are set by the time the activity is destroyed.
        fireBaseUtils.setpoint().removeEventListener(pointListener);
        profileReference.removeEventListener(profileListener);
        super.onDestroy();
    }

    public void setCOintListener(getCoin coinListener) {
        this.coinListener = coinListener;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void setuptoolbar(Toolbar toolbar) {
        ImageView proimage = toolbar.findViewById(R.id.toolbar_image);
        // An empty stored email selects the bundled user icon; otherwise the image URL is built
        // from the email. NO_STORE keeps the result out of Picasso's memory cache, so each setup
        // loads the image again.
        if (tinyDB.getString("profile_email").equals("")){
            Picasso.get()
                    .load(R.drawable.ic_user)
                    .memoryPolicy(MemoryPolicy.NO_STORE)
                    .placeholder(R.drawable.ic_user)
                    .error(R.drawable.ic_user)
                    .transform(new RoundedTransformation())
                    .into(proimage);
        }else {
            Picasso.get()
                    .load("https://pikmail.herokuapp.com/" + tinyDB.getString("profile_email") + "?size=250")
                    .memoryPolicy(MemoryPolicy.NO_STORE)
                    .placeholder(R.drawable.ic_user)
                    .error(R.drawable.ic_user)
                    .transform(new RoundedTransformation())
                    .into(proimage);
        }

        // The tooltip text is read from TinyDB at tap time, so it shows the latest email that
        // setprofile stored.
        proimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SimpleTooltip tooltip = new SimpleTooltip.Builder(view.getContext())
                        .anchorView(view)
                        .text(tinyDB.getString("profile_email"))
                        .gravity(Gravity.BOTTOM)
                        .backgroundColor(Color.BLACK)
                        .textColor(Color.WHITE)
                        .arrowColor(Color.BLACK)
                        .build();
                tooltip.show();

            }
        });
    }

    /**
     * The new total comes from the displayed balance, not the server. If the view shows "120",
     * addCoin(30) writes 150, and the points listener then shows 150.
     */
    public void addCoin(long coin) {
        coin = Long.parseLong(coinImage.getText().toString().trim()) + coin;
        fireBaseUtils.setpoint().setValue(coin);
    }

    /**
     * The view's text must hold a whole number, or parseLong throws NumberFormatException. Before
     * the first points callback, it holds whatever the layout set.
     */
    public long getpoints() {
        return Long.parseLong(coinImage.getText().toString().trim());
    }

    /**
     * Same arithmetic as addCoin with subtraction; with "120" shown, removeCoins(150) writes -30,
     * since nothing here checks for a negative result.
     */
    public void removeCoins(long coin) {
        coin = Long.parseLong(coinImage.getText().toString().trim()) - coin;
        fireBaseUtils.setpoint().setValue(coin);
    }
    /**
     * Mirrors the profile email from profile/<uid>/detail into TinyDB on every change; the
     * listener stays attached until onDestroy.
     */
    private void setprofile() {
        String uid = tinyDB.getString("uid");

        profileReference = FirebaseDatabase.getInstance().getReference("profile").child(uid).child("detail");
        profileListener = profileReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                UserDetail userDetail = dataSnapshot.getValue(UserDetail.class);
                if (userDetail != null) {
                    tinyDB.putString("profile_email", userDetail.getEmail());

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * With stack true, the replacement fades and goes on the back stack, so Back restores the
     * previous fragment; with false, it replaces without animation or back entry. A null stack
     * throws when it is unboxed.
     */
    public void changeSupportFragment(Fragment fragment, Boolean stack) {
        fm = getSupportFragmentManager();
        ft = fm.beginTransaction();

        if (stack) {
            ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
        }
        ft.replace(R.id.container, fragment);
        if (stack) {
            ft.addToBackStack(null);
        }
        // Commits even after the state has been saved, so this change can be lost if the activity
        // is later restored.
        ft.commitAllowingStateLoss();
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        if (id == R.id.nav_camera) {

        } else if (id == R.id.nav_gallery) {

        } else if (id == R.id.nav_slideshow) {

        } else if (id == R.id.nav_manage) {

        } else if (id == R.id.nav_share) {


        } else if (id == R.id.nav_send) {


        }

        // Every item, matched or not, closes the drawer, and returning true marks the item as
        // selected.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

}
