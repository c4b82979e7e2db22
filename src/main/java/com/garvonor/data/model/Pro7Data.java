/*
 * Holds an advertising configuration in nested, read-only shapes: app name and platform, a
 * display-ad block, a NuggAd block and a video-ad block. The display-ad block has frequency, a
 * page-to-ad-unit mapping and targeting. The NuggAd block has ids and a two-level mapping. No
 * field is assigned anywhere in this code, so every value comes from outside the class, and each
 * getter returns null when nothing was filled in. The shortcut getters at the bottom reach through
 * displayAd, so they hand back the same objects as going through getDisplayAd.
 */
package com.garvonor.data.model;

import java.util.Hashtable;

public class Pro7Data {
    public static final String DEFAULT = "default";
    public static final String INTERSTITIAL_AD_UNIT = "splashscreen";
    private String appName;
    private DisplayAd displayAd;
    private NuggAd nuggAd;
    private String platform;
    private VideoAd videoAd;

    /**
     * The nested classes are non-static inner classes, so each instance belongs to an enclosing
     * instance of its outer class.
     */
    public class DisplayAd {
        private Frequency frequency;
        /**
         * Pairs of page name and ad unit id, read through Pro7Data.getMapping because DisplayAd
         * has no getter for them.
         */
        private PageAdUnit[] mapping;
        private Target target;

        public class Frequency {
            private PreAndInterstitial preAndInterstitial;

            public Frequency() {
            }

            public PreAndInterstitial getPreAndInterstitial() {
                return this.preAndInterstitial;
            }
        }

        public class PageAdUnit {
            private String adUnitId;
            private String page;

            public PageAdUnit() {
            }

            public String getPage() {
                return this.page;
            }

            public String getAdUnitId() {
                return this.adUnitId;
            }
        }

        /**
         * Both the count and the interval are kept as raw strings, so callers must parse them and
         * handle null or non-numeric text.
         */
        public class PreAndInterstitial {
            private String interval;
            private String number;

            public PreAndInterstitial() {
            }

            public String getNumber() {
                return this.number;
            }

            public String getInterval() {
                return this.interval;
            }
        }

        public class Target {
            /**
             * Each targeting block is a two-dimensional string array kept as received, with no
             * check on row count or row length.
             */
            private String[][] banner;
            private String[][] interstitial;
            private String[][] prestitial;
            private String[][] rectangle;
            /**
             * Extra key-value pairs per team, keyed by a string; getTeams returns this table
             * itself, so a caller's changes show up here.
             */
            private Hashtable<String, TeamExtra> teams;

            public class TeamExtra {
                private String key;
                private String value;

                public TeamExtra() {
                }

                public String getKey() {
                    return this.key;
                }

                public String getValue() {
                    return this.value;
                }
            }

            public Target() {
            }

            public String[][] getBanner() {
                return this.banner;
            }

            public String[][] getRectangle() {
                return this.rectangle;
            }

            public String[][] getPrestitial() {
                return this.prestitial;
            }

            public Hashtable<String, TeamExtra> getTeams() {
                return this.teams;
            }
        }

        public DisplayAd() {
        }
    }

    public class NuggAd {
        private String appId;
        private String domain;
        private String[][] fallbackTarget;
        /**
         * Two-level lookup: the outer key picks an inner table, and its key picks a National entry
         * with content and style. A missing key at either level makes Hashtable.get return null.
         */
        private Hashtable<String, Hashtable<String, National>> mapping;
        private String networkId;

        public class National {
            private String content;
            private String style;

            public National() {
            }

            public String getContent() {
                return this.content;
            }

            public String getStyle() {
                return this.style;
            }
        }

        public NuggAd() {
        }

        public String getNetworkId() {
            return this.networkId;
        }

        public String getAppId() {
            return this.appId;
        }

        public String getDomain() {
            return this.domain;
        }

        public String[][] getFallbackTarget() {
            return this.fallbackTarget;
        }

        public Hashtable<String, Hashtable<String, National>> getNuggAdMapping() {
            return this.mapping;
        }
    }

    public class VideoAd {
        private String[] placeholders;
        private String[] postContent;
        private String[] preContent;
        /**
         * Same type as its holder, so a showroom block can carry its own pre-content,
         * post-content, placeholders and a further showroom.
         */
        private VideoAd showroom;

        public VideoAd() {
        }

        public String[] getPreContent() {
            return this.preContent;
        }

        public String[] getPostContent() {
            return this.postContent;
        }

        public String[] getPlaceholders() {
            return this.placeholders;
        }

        public VideoAd getShowroom() {
            return this.showroom;
        }
    }

    public String getAppName() {
        return this.appName;
    }

    public String getPlatform() {
        return this.platform;
    }

    public DisplayAd getDisplayAd() {
        return this.displayAd;
    }

    /**
     * Reads straight through displayAd, so it throws NullPointerException when displayAd is null
     * rather than returning null.
     */
    public DisplayAd.Target getTarget() {
        return this.displayAd.target;
    }

    public DisplayAd.PageAdUnit[] getMapping() {
        return this.displayAd.mapping;
    }

    /**
     * Needs both displayAd and its target to be non-null; if either is missing, this throws
     * instead of returning null.
     */
    public Hashtable<String, DisplayAd.Target.TeamExtra> getTeams() {
        return this.displayAd.target.getTeams();
    }

    public VideoAd getVideoAd() {
        return this.videoAd;
    }

    public NuggAd getNuggAd() {
        return this.nuggAd;
    }
}
