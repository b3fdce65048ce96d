/* Stand-in for the AR System Java API (see README.md): server calls that belong to no object. */
package com.remedy.arsys.api;

public class Util {
    /** Records the ports on the context; the stand-in serves every port. */
    public static void ARSetServerPort(ARServerUser context, NameID server, int tcpPort, int rpcNumber) {
        context.setPort(tcpPort);
        context.setRpcNumber(rpcNumber);
    }

    /** From now on the context's calls act as the named user; null or blank clears it. */
    public static void ARSetImpersonatedUser(ARServerUser context, String user) throws ARException {
        context.setImpersonatedUser(StandInServer.get().impersonate(context, user));
    }

    /** Every group, or, given a user name and password, that user's groups. */
    public static GroupInfo[] ARGetListGroup(ARServerUser context, AccessNameID user, AccessNameID password)
            throws ARException {
        return StandInServer.get().groups(context, user, password);
    }

    /** Parses a qualification against the given fields. */
    public static QualifierInfo ARGetQualifier(ARServerUser context, String qualification, Field[] fields,
            Field[] remoteFields, int localTime) throws ARException {
        // This stub ignores the remote fields and the local time; the real API sends them to the
        // server along with the qualification.
        return StandInServer.get().qualifier(context, null, qualification, fields);
    }
}
