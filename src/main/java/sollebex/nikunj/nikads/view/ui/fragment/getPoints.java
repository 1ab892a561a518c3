/*
 * Static helpers that read from the signed-in user's profile node. getCoin delivers the user's
 * points total once, as a string, to a getCoin callback. setprofile keeps the stored profile email
 * in step with the database. Both read the uid from TinyDB.
 */
package sollebex.nikunj.nikads.view.ui.fragment;

import android.app.Activity;
import android.os.Handler;
import android.support.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import sollebex.nikunj.nikads.view.model.UserDetail;
import sollebex.nikunj.nikads.view.ui.MainDrawerActivity;
import sollebex.nikunj.nikads.view.util.FireBaseUtils;
import sollebex.nikunj.nikads.view.util.TinyDB;

public class getPoints {
    /**
     * Shared by every getCoin call. It is replaced with an empty builder at the start of each
     * call, and the callback appends the points to it before handing its contents to the listener.
     */
    public static StringBuilder stringBuilder;
public static void getCoin(Activity context, final MainDrawerActivity.getCoin listener){
    stringBuilder=new StringBuilder();
    final FireBaseUtils fireBaseUtils= new FireBaseUtils(context);
    // Seeds a missing value with 0 and keeps listening; that write fires this listener again with
    // 0, which is then delivered.
    fireBaseUtils.setpoint().addValueEventListener(new ValueEventListener() {
        @Override
        public void onDataChange(@NonNull final DataSnapshot dataSnapshot) {
            if (dataSnapshot.getValue(Long.class)==null){
                fireBaseUtils.setpoint().setValue(0);
            }else {
                // Removing itself on the first non-null value makes this a one-shot read; later
                // changes to points are not delivered.
                fireBaseUtils.setpoint().removeEventListener(this);
                // The listener gets the total 100 ms later, on the thread whose Looper the Handler
                // was created on.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stringBuilder.append(dataSnapshot.getValue(Long.class) + "");
                        listener.get(stringBuilder.toString());
                    }
                }, 100);
            }
        }
        @Override
        public void onCancelled(@NonNull DatabaseError databaseError) {

        }
    });
}
    public static void setprofile(Activity context) {
        final TinyDB  tinyDB=new TinyDB(context);

        String uid = tinyDB.getString("uid");

        DatabaseReference Refrance = FirebaseDatabase.getInstance().getReference("profile").child(uid).child("detail");
        // Stays attached with no way to remove it here, so every later change to the detail node
        // overwrites the stored email.
        Refrance.addValueEventListener(new ValueEventListener() {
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
}
