package com.google.firebase.database;

/**
 * Stand-in for Firebase Realtime Database's Transaction: the handler DatabaseReference.runTransaction
 * calls, and the results it returns.
 */
public class Transaction {
    public interface Handler {
        Result doTransaction(MutableData currentData);

        void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData);
    }

    public static class Result {
        final MutableData data;

        Result(MutableData data) {
            this.data = data;
        }
    }

    public static Result success(MutableData data) {
        return new Result(data);
    }

    /**
     * Leaves the data as it is.
     */
    public static Result abort() {
        return new Result(null);
    }
}
