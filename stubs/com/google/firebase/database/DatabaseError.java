/*
 * Stand-in for the Firebase Realtime Database client (see FirebaseDatabase): the in-process tree refuses nothing, so
 * no error is ever made.
 */
package com.google.firebase.database;

public class DatabaseError {
}
