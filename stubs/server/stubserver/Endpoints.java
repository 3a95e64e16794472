/* Part of the backend stand-in (see BackendStandIn): the route table, grouped by area. */
package stubserver;

final class Endpoints {
    private Endpoints() {
    }

    static void registerAll(BackendStandIn b) {
        AccountEndpoints.register(b);
        SecretEndpoints.register(b);
        CircleEndpoints.register(b);
        ChatEndpoints.register(b);
        MoreEndpoints.register(b);
        FriendEndpoints.register(b);
        GroupEndpoints.register(b);
        BibiSurveyEndpoints.register(b);
        ProfileEndpoints.register(b);
    }
}
