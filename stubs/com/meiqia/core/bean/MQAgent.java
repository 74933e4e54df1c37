/** Stand-in for the Meiqia chat SDK (not served): the agent serving the client. */
package com.meiqia.core.bean;

public class MQAgent {
    private String id;
    private String email;
    private String nickname;
    private String realname;
    private String status;

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getNickname() {
        return nickname;
    }

    public String getRealname() {
        return realname;
    }

    public String getStatus() {
        return status;
    }
}
