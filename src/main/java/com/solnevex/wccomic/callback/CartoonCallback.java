package com.solnevex.wccomic.callback;

import com.solnevex.wccomic.model.record.LastUpdateCartoonListRecord;

/**
 * Receives a cartoon's details, loaded by CartoonSeeder.
 */
public interface CartoonCallback {
    void onResult(LastUpdateCartoonListRecord.Result result);
}
