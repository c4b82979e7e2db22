// Stand-in for the Google IMA SDK's VideoAdPlayer: the player an ad display container plays ads
// in. The stand-in plays no ad, so it has no members.
package com.google.ads.interactivemedia.v3.api.player;

public interface VideoAdPlayer {
}
