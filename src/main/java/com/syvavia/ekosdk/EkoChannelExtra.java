/*
 * Room row, keyed by channel id, that holds this device's read state for one channel: the segment
 * read to, the last mentioned segment, and whether the channel is being read. Only the id goes
 * through the constructor, and the other fields are set through their setters.
 */
package com.syvavia.ekosdk;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * What this device keeps about a channel beyond the server's data: how far the user read and
 * whether the channel is being read now.
 */
@Entity(tableName = "channel_extra")
public class EkoChannelExtra {

  @PrimaryKey
  @NonNull
  private String channelId;

  /**
   * Both segment counters start at 0 for a new row, because Java int fields default to zero.
   */
  private int localReadToSegment;

  private int localLastMentionedSegment;

  /**
   * Defaults to NOT_READING, so a newly constructed row never marks its channel as being read.
   */
  @NonNull
  private EkoChannelReadStatus readStatus = EkoChannelReadStatus.NOT_READING;

  public EkoChannelExtra(@NonNull String channelId) {
    this.channelId = channelId;
  }

  @NonNull
  public String getChannelId() {
    return channelId;
  }

  public void setChannelId(@NonNull String channelId) {
    this.channelId = channelId;
  }

  public int getLocalReadToSegment() {
    return localReadToSegment;
  }

  public void setLocalReadToSegment(int localReadToSegment) {
    this.localReadToSegment = localReadToSegment;
  }

  public int getLocalLastMentionedSegment() {
    return localLastMentionedSegment;
  }

  public void setLocalLastMentionedSegment(int localLastMentionedSegment) {
    this.localLastMentionedSegment = localLastMentionedSegment;
  }

  @NonNull
  public EkoChannelReadStatus getReadStatus() {
    return readStatus;
  }

  public void setReadStatus(@NonNull EkoChannelReadStatus readStatus) {
    this.readStatus = readStatus;
  }
}
