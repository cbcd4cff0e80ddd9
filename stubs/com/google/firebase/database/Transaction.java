// Stands in for Firebase Realtime Database's Transaction: the handler and result of runTransaction.
package com.google.firebase.database;

public class Transaction {

    public static Result success(MutableData resultData) {
        return new Result(resultData);
    }

    public static class Result {
        final MutableData data;

        Result(MutableData data) {
            this.data = data;
        }
    }

    public interface Handler {
        Result doTransaction(MutableData currentData);

        void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData);
    }
}
