package com.lordanor.wkb.uri;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Reads ad links: the app's own "wkb" scheme and the query flags of web links
 * (login, share, vertical, activity, redirecttype).
 */
public class UriParser {

    public static boolean isWkbScheme(String url) {
        return !TextUtils.isEmpty(url) && "wkb".equals(Uri.parse(url).getScheme());
    }

    /**
     * True when the link names an activity (query parameter "activity").
     */
    public static boolean hasActivityParam(String url) {
        return !TextUtils.isEmpty(parseLinkParams(url).getActivity());
    }

    public static LinkParams parseLinkParams(String url) {
        Uri uri = Uri.parse(url);
        LinkParams params = new LinkParams();
        if (uri.isHierarchical()) {
            params.login = uri.getQueryParameter("login");
            params.share = uri.getQueryParameter("share");
            params.vertical = uri.getQueryParameter("vertical");
            params.activity = uri.getQueryParameter("activity");
            params.redirectType = uri.getQueryParameter("redirecttype");
        }
        return params;
    }

    /**
     * Query flags of a link; a flag not in the link is null.
     */
    public static class LinkParams {
        private String login;
        private String share;
        private String vertical;
        private String activity;
        private String redirectType;

        public String getLogin() {
            return login;
        }

        public String getShare() {
            return share;
        }

        public String getVertical() {
            return vertical;
        }

        public String getActivity() {
            return activity;
        }

        public String getRedirectType() {
            return redirectType;
        }
    }
}
