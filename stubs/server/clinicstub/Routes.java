// Stand-in for the clinic's server (stubs/server, see README): Routes.
package clinicstub;

/**
 * Stand-in for the clinic's server (tests only): one area's endpoints. Each implementation keeps its
 * state in its own fields; ClinicServer.reset() creates it anew.
 */
public interface Routes {
    void register(ClinicServer s);
}
