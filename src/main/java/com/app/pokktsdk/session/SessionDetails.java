package com.app.pokktsdk.session;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The sessions kept in the private session file until the server has them.
 */
public class SessionDetails implements Serializable {

    private static final long serialVersionUID = 1L;
    private List<SessionData> sessions = new ArrayList<SessionData>();

    public List<SessionData> getSessions() {
        return sessions;
    }

    public SessionData createNewSession() {
        SessionData session = new SessionData();
        sessions.add(session);
        return session;
    }
}
