// Stand-in for se.greenbird.exoplayershoutcast: ShoutcastMetadataListener, told of each new
// stream title (called on the player's loading thread).
package se.greenbird.exoplayershoutcast;

public interface ShoutcastMetadataListener {
    void onMetadataReceived(Metadata data);
}
