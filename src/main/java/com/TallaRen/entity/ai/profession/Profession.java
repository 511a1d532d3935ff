/*
 * Maps a profession name string onto one of seven roles; FARMER, MERCHANT, WORKER and GUARD each
 * accept several alternative spellings, while RESOURCE_WORKER and OFFICIAL accept exactly one.
 */
package com.TallaRen.entity.ai.profession;

public enum Profession {
    FARMER, MERCHANT, WORKER, RESOURCE_WORKER, OFFICIAL, GUARD, NONE;

    public static Profession fromString(String value) {
        // A switch on a null String would throw, so null is caught first; any unmatched text,
        // compared case-sensitively, falls to NONE.
        if (value == null) return NONE;
        return switch (value) {
            case "农民", "\u9350\u6ec4\u76af", "\u95b8\u612d\u7c8d\u9428?", "\u95c1\u544a\u5296\u7eee\u5d89\u60c3?" -> FARMER;
            case "商人", "\u935f\u55d5\u6c49", "\u95b8\u71b7\u68d4\u59f9?", "\u95c1\u54e5\u558e\u59ab\u65bf\u0427?" -> MERCHANT;
            case "工匠", "加工者", "\u5bb8\u3085\u5c03", "\u5bb8\u30e5\u5c03", "\u9354\u72b2\u4f10\u9470?", "\u7039\u641e\u5131\u704f?" -> WORKER;
            case "资源工" -> RESOURCE_WORKER;
            case "公务员" -> OFFICIAL;
            case "守卫", "\u7039\u581d\u5d3c", "\u940e\u7470\u7246\u5b95?", "\u95bb\u5ea3\u61d3\u9417\u55d7\u7577?" -> GUARD;
            default -> NONE;
        };
    }
}
