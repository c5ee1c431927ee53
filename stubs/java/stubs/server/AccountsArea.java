/* Stand-in, not part of the app: requests of the school server stand-in (see SchoolServer). */
package stubs.server;

public class AccountsArea implements Area {
    @Override
    public void register(SchoolServer server) {
    }
}
