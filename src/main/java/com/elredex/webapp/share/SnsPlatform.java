package com.elredex.webapp.share;

/**
 * 分享面板的一项：平台名和显示文字
 */
public class SnsPlatform {
    private String name;
    private String label;

    public SnsPlatform(String name, String label) {
        this.name = name;
        this.label = label;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }
}
