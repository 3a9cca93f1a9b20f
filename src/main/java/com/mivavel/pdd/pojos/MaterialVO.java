/*
 * Holds one material post as read from a response: the goods id and a nested Info with the post's
 * title, author picture, text and picture list, exposed through getters only.
 */
package com.mivavel.pdd.pojos;

import java.util.List;

/**
 * One material post: goods id and the post (author, text, pictures).
 */
public class MaterialVO {
    private int gid;
    private Info info;

    public int getGid() {
        return gid;
    }

    public Info getInfo() {
        return info;
    }

    public static class Info {
        private String title;
        private String headimgurl;
        private String info;
        /**
         * The post's pictures as a list of strings, in the order received.
         */
        private List<String> plist;

        public String getTitle() {
            return title;
        }

        public String getHeadimgurl() {
            return headimgurl;
        }

        public String getInfo() {
            return info;
        }

        public List<String> getPlist() {
            return plist;
        }
    }
}
