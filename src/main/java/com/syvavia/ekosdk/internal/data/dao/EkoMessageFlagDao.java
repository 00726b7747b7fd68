package com.syvavia.ekosdk.internal.data.dao;

import com.syvavia.ekosdk.internal.data.model.EkoMessageFlag;

import io.reactivex.rxjava3.core.Flowable;

/**
 * DAO for message flags. A flag is found by the id of its message, either as a one-off read or as
 * a stream.
 */
public abstract class EkoMessageFlagDao extends EkoObjectDao<EkoMessageFlag> {

  abstract EkoMessageFlag getByIdNowImpl(String messageId);

  @Override
  public EkoMessageFlag getByIdNow(String messageId) {
    return getByIdNowImpl(messageId);
  }

  abstract Flowable<EkoMessageFlag> getByMessageIdImpl(String messageId);

  public Flowable<EkoMessageFlag> getByMessageId(String messageId) {
    return getByMessageIdImpl(messageId);
  }

  @Override
  public abstract void deleteAll();
}
