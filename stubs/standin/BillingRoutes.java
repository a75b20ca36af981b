/*
 * Part of the stand-in server: the game's purchase server (billing.example/iap). verify_bomber.php
 * answers the liveness check (no query) with "ok". It can't check a purchase with the store, so it
 * never confirms one: a verification request (pid, token, pl, orderNumber) is answered with
 * "unverified" and the token. verify_bomber_end.php takes the purchase report (sku, token, orderno
 * and purchaseTime in the query, the game state as userdata in the body) and answers with the
 * order number.
 */
package standin;

public final class BillingRoutes {
    private BillingRoutes() {
    }

    public static void install() {
        StandInServer.route("billing.example/iap/verify_bomber.php",
                req -> req.send(200, req.query.isEmpty() ? "ok" : "unverified " + req.param("token")));
        StandInServer.route("billing.example/iap/verify_bomber_end.php",
                req -> req.send(200, "received " + req.param("orderno")));
    }
}
