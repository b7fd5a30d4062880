package com.lordanor.wkb.entity;

import java.util.List;

/**
 * The banner of the VIP page: the ad it belongs to, where a tap leads and its images.
 */
public class VipBanner {
    private String adid;
    private String jumpurl;
    private List<ImagesEntity> images;

    public String getAdid() {
        return adid;
    }

    public String getJumpurl() {
        return jumpurl;
    }

    public List<ImagesEntity> getImages() {
        return images;
    }

    public static class ImagesEntity {
        private String url;
        private int width;
        private int height;

        public String getUrl() {
            return url;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
