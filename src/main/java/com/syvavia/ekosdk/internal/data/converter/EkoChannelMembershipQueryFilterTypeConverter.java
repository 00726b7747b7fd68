/*
 * Lets Room store an AmityChannelMembershipFilter column as its API key string and read it back
 * through the enum's enumOf lookup.
 */
package com.syvavia.ekosdk.internal.data.converter;

import androidx.room.TypeConverter;

import com.elvivik.socialcloud.sdk.chat.channel.AmityChannelMembershipFilter;

public class EkoChannelMembershipQueryFilterTypeConverter {

  @TypeConverter
  public AmityChannelMembershipFilter apiKeyToFilter(String apiKey) {
    return AmityChannelMembershipFilter.Companion.enumOf(apiKey);
  }

  @TypeConverter
  public String filterToApiKey(AmityChannelMembershipFilter filter) {
    return filter.getApiKey();
  }
}
