package server;

/**
 * Help (11077), notices and the message board (pushes 10509 and 15513), greeting cards (11021,
 * 11022), the own profile and titles (11023, 11024), VIP (11053, 11055).
 */
final class Misc {

    static void register() {
    }
}
