/* Part of the server stand-in (see StubServer): the start's requests (version check, languages). */
package server;

final class CoreRoutes {
    private CoreRoutes() {}

    static void register(StubServer server) {
    }
}
