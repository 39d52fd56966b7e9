/*
 * STAND-IN, NOT PART OF THE APP: the SMS gateway of the stand-in for the app's REST backend,
 * written for the tests and the start command. Nothing is sent anywhere: each message is kept in
 * an outbox that a test can read, and printed.
 */
package com.galrevio.supermarket.stubs.backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Keeps every "sent" SMS in memory, in sending order. Thread-safe. */
public final class SmsGateway {

    /** One message that the backend "sent". */
    public static final class Sms {
        private final String phone;
        private final String code;
        private final String text;

        Sms(String phone, String code, String text) {
            this.phone = phone;
            this.code = code;
            this.text = text;
        }

        /** The phone number the message went to, as the user registered it. */
        public String phone() {
            return phone;
        }

        /** The 4-digit verification code the message carries. */
        public String code() {
            return code;
        }

        /** The full text of the message. */
        public String text() {
            return text;
        }

        @Override
        public String toString() {
            return "Sms{phone='" + phone + "', code='" + code + "', text='" + text + "'}";
        }
    }

    private final List<Sms> outbox = new ArrayList<>();

    /** Sends (that is, records and prints) a message with a verification code. */
    synchronized void send(String phone, String code, String text) {
        Sms sms = new Sms(phone, code, text);
        outbox.add(sms);
        System.out.println("[backend stand-in SMS] to " + phone + ": " + text);
    }

    /** A copy of every message sent so far, oldest first. */
    public synchronized List<Sms> outbox() {
        return Collections.unmodifiableList(new ArrayList<>(outbox));
    }

    /** The last message sent to the phone, or null when none was sent to it. */
    public synchronized Sms lastTo(String phone) {
        String wanted = Store.normalizePhone(phone);
        for (int i = outbox.size() - 1; i >= 0; i--) {
            if (Store.normalizePhone(outbox.get(i).phone()).equals(wanted)) {
                return outbox.get(i);
            }
        }
        return null;
    }

    /** The code of the last message sent to the phone, or null when none was sent to it. */
    public String lastCodeTo(String phone) {
        Sms sms = lastTo(phone);
        return sms == null ? null : sms.code();
    }

    /** Empties the outbox. */
    public synchronized void clear() {
        outbox.clear();
    }
}
