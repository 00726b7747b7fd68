package com.syvavia.ekosdk.internal.data.dao;

import com.syvavia.ekosdk.internal.data.model.EkoHttpUrl;

import io.reactivex.Flowable;
import io.reactivex.Maybe;

/**
 * Storage access for the HTTP URL record. The read methods return at most a single row.
 */
public abstract class EkoHttpUrlDao {

    public abstract void insert(EkoHttpUrl httpUrl);

    public abstract Flowable<EkoHttpUrl> observeCurrentHttpUrl();

    public abstract Maybe<EkoHttpUrl> getCurrentHttpUrl();
}
