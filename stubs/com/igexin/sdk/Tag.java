package com.igexin.sdk;

/** Stand-in for the GeTui push SDK (not served): a tag of this client. */
public class Tag {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
