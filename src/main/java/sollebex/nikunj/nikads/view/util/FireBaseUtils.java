/*
 * Builds database references under profile/<uid> for points, dice, spins, check-ins, reviews and
 * redeems, with the uid read from TinyDB on every call. It also loads the ad catalog into the
 * local AdsResponce table. loadAdsData reads this app's entry to get a list key and category, and
 * callJson reads that list of package keys. getAppsfromPackages then clears the table when online
 * and requests each package's entry with this object as the listener. onDataChange filters each
 * entry by the category that callJson stored, which is the state that stage shares.
 */
package sollebex.nikunj.nikads.view.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.raizlabs.android.dbflow.sql.language.Delete;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import sollebex.nikunj.nikads.view.i.NetworkAvailable;
import sollebex.nikunj.nikads.view.model.AdsResponce;

public class FireBaseUtils implements ValueEventListener {
    FirebaseDatabase database;
    Context mContext;
    TinyDB tinyDB;
    /**
     * Written by callJson and read by onDataChange; it holds an empty string until callJson has
     * run on this instance.
     */
    String category="";
    public FireBaseUtils(Context context) {
        database = FirebaseDatabase.getInstance();
        tinyDB = new TinyDB(context);
        this.mContext = context;

    }

    public DatabaseReference setDiceDateRefrance() {
        return database.getReference("profile").child(tinyDB.getString("uid")).child("dice");

    }

    public DatabaseReference setSpinDateRefrance() {
        return database.getReference("profile").child(tinyDB.getString("uid")).child("magic_spin");
    }

    public DatabaseReference setExtraDiceRefrance() {
        return database.getReference("profile").child(tinyDB.getString("uid")).child("dice").child("extra");
    }

    public DatabaseReference setExtraCoinInsertRefrance() {
        return database.getReference("profile").child(tinyDB.getString("uid")).child("packagename")
                .child(Util.getFirebasePackagename(mContext)).child("insert_point");
    }

    public DatabaseReference setExtraMagicSpinRefrance() {
        return database.getReference("profile").child(tinyDB.getString("uid")).child("magic_spin").child("extra");
    }

    /**
     * The next three helpers only append a fixed child name to the reference passed in, such as
     * daily_remaining.
     */
    public DatabaseReference setRemaining(DatabaseReference databaseReference) {
        return databaseReference.child("daily_remaining");
    }

    public DatabaseReference setExtraSpin(DatabaseReference databaseReference) {
        return databaseReference.child("extra");
    }

    public DatabaseReference setLastdate(DatabaseReference databaseReference) {
        return databaseReference.child("last_date");
    }

    /**
     * Node holding the user's points total, read and written by the activity and by getPoints.
     */
    public DatabaseReference setpoint() {
        return database.getReference("profile").child(tinyDB.getString("uid")).child("points");
    }

    public DatabaseReference setPackageDetails() {
        return database.getReference("profile").child(tinyDB.getString("uid")).child("packagename").child(Util.getFirebasePackagename(mContext)).child("detail");
    }

    public DatabaseReference setDailyCheckIn() {
        return database.getReference("profile").child(tinyDB.getString("uid")).child("packagename").child(Util.getFirebasePackagename(mContext)).child("daily_ckeck_in");
    }


    public void setDailyCurrentDate(String date) {
        database.getReference("profile").child(tinyDB.getString("uid")).child("packagename").child(Util.getFirebasePackagename(mContext)).child("daily_ckeck_in").child("current_date").setValue(date);
    }

    /**
     * i must be 1 to 5. It selects day_<i>, marks it with 1, and adds a reward of 10 × i to
     * insert_point/daily_check_in. Any other value leaves databaseReference null, and setValue
     * throws NullPointerException.
     */
    public void setDailyCurrentDate(int i) {
        DatabaseReference databaseReference = null;
        String id = tinyDB.getString("uid");
        int eff = 0;
        if (i == 1) {
            eff = 10;
            databaseReference = database.getReference("profile").child(id).child("packagename").child(Util.getFirebasePackagename(mContext)).child("daily_ckeck_in").child("day_1");
        } else if (i == 2) {
            eff = 20;
            databaseReference = database.getReference("profile").child(id).child("packagename").child(Util.getFirebasePackagename(mContext)).child("daily_ckeck_in").child("day_2");
        } else if (i == 3) {
            eff = 30;
            databaseReference = database.getReference("profile").child(id).child("packagename").child(Util.getFirebasePackagename(mContext)).child("daily_ckeck_in").child("day_3");
        } else if (i == 4) {
            eff = 40;
            databaseReference = database.getReference("profile").child(id).child("packagename").child(Util.getFirebasePackagename(mContext)).child("daily_ckeck_in").child("day_4");
        } else if (i == 5) {
            eff = 50;
            databaseReference = database.getReference("profile").child(id).child("packagename").child(Util.getFirebasePackagename(mContext)).child("daily_ckeck_in").child("day_5");
        }
        databaseReference.setValue(1);
        // A copy is needed because eff is reassigned above, and the anonymous listener can only
        // capture effectively final locals.
        int finalEff = eff;
        // Reads the running total once, then writes the sum. With 30 stored and i = 2, it writes
        // 50; with nothing stored, it writes 20.
        setExtraCoinInsertRefrance().child("daily_check_in").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue(Long.class) == null) {
                    setExtraCoinInsertRefrance().child("daily_check_in").setValue(finalEff);
                } else {
                    setExtraCoinInsertRefrance().child("daily_check_in").setValue(dataSnapshot.getValue(Long.class) + finalEff);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }

    /**
     * updateChildren merges only date and point into review_point and leaves any other children in
     * place. The date uses the device's default time zone.
     */
    public void setReview() {
        DatabaseReference databaseReference = database.getReference("profile").child(tinyDB.getString("uid")).child("packagename").child(Util.getFirebasePackagename(mContext)).child("insert_point").child("review_point");
        Map<String, Object> map = new HashMap<>();
        map.put("date", new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date()));
        map.put("point", 50);
        databaseReference.updateChildren(map);
    }

    public void loadAdsData() {
        // The app's entry is keyed by its package name with dots replaced by underscores, so a.b.c
        // is looked up as a_b_c.
        database.getReference("appMarketing").child("applist").child(mContext.getPackageName().replace(".", "_")).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue(AdsResponce.class) != null && dataSnapshot.getValue(AdsResponce.class).getJson() != null) {
                    String key = dataSnapshot.getValue(AdsResponce.class).getJson();
                    String cat=dataSnapshot.getValue(AdsResponce.class).getCat();
                    callJson(key,cat);
                } else {
                    // With no entry or no json field, and on cancellation, key "1" with category
                    // "-1" is used instead.
                    callJson("1","-1");
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                callJson("1","-1");
            }
        });
    }

    /**
     * Stores the category both in TinyDB and in the field that onDataChange filters on, then
     * collects each child of adsjson/<key> as a string in child order.
     */
    private void callJson(String key,String cat) {
        tinyDB.putString("app_category",cat);
        category=cat;
        database.getReference("appMarketing").child("adsjson").child(key).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                ArrayList<String> values = new ArrayList();
                for (DataSnapshot item : dataSnapshot.getChildren()) {
                    values.add(item.getValue(String.class));
                    Log.e("aaaaaaaaaaaaaaaaaa", item.getValue(String.class) + "");
                }
                getAppsfromPackages(values);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Log.e("safdhtjredg", "fasffds");

            }
        });
    }

    /**
     * Acts only when the Isonline check reports a connection. The table is cleared first, then
     * refilled by onDataChange as each package's entry arrives. When offline, the stored rows stay
     * as they are.
     */
    private void getAppsfromPackages(ArrayList<String> packageName) {
        new Isonline(new NetworkAvailable() {
            @Override
            public void isAvailable(boolean isAvailable) {
                if (isAvailable) {
                    Delete.table(AdsResponce.class);
                    for (String s : packageName) {
                        // This object is the listener, so each reply goes to the class-level
                        // onDataChange and onCancelled below.
                        database.getReference("appMarketing").child("applist").child(s).addListenerForSingleValueEvent(FireBaseUtils.this);

                    }
                }
            }
        }).execute();
    }

    /**
     * Turns each package entry into an AdsResponce, restores dots in the package name from the
     * key, and saves it. An entry in the current category is saved only when its required field is
     * "1"; an entry in any other category is always saved.
     */
    @Override
    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
        if (dataSnapshot != null && dataSnapshot.getValue() != null && dataSnapshot.getKey() != null) {
            AdsResponce adsResponce = dataSnapshot.getValue(AdsResponce.class);
            adsResponce.setPackagename(dataSnapshot.getKey().replace("_", "."));
            if (adsResponce.getCat().equals(category)) {
                if (adsResponce.getRequired().equals("1")) {
                    adsResponce.save();
                }
            } else {
                adsResponce.save();
            }
        }
    }

    @Override
    public void onCancelled(@NonNull DatabaseError databaseError) {
        Log.e("NikssAds", "onCancelled: Firebaseutils");
    }


    /**
     * Shared node ads_constant/redeem, not tied to the user.
     */
    public DatabaseReference getadsConstant() {
        return database.getReference("ads_constant").child("redeem");
    }

    /**
     * push() generates a new unique, time-ordered key, so each call returns a fresh, empty child
     * of reedeem_point; writing to it is up to the caller.
     */
    public DatabaseReference addReedeemData() {
        DatabaseReference databaseReference = database.getReference("profile").child(tinyDB.getString("uid")).child("packagename")
                .child(Util.getFirebasePackagename(mContext)).child("reedeem_point");
        return databaseReference.child(databaseReference.push().getKey());
    }


}
