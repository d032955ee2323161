/*
 * Stand-in for ijkplayer's ITrackInfo, which no registry serves: the app only holds it as a field
 * type, so it has no members.
 */
package tv.danmaku.ijk.media.player.misc;

public interface ITrackInfo {
}
