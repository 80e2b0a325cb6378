package com.project.xinstallsdk.model;

/**
 * Wake-up launch data: data is the parameters' JSON object text.
 */
public class Rouse {

    private String data;

    public String getData() {
        return data;
    }
}
