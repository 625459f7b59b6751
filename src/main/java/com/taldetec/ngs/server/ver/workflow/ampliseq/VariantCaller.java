/*
 * Gson-mapped wrapper around the torrent_variant_caller JSON object, kept as an untyped map so any
 * set of keys passes through without a matching class.
 */
package com.taldetec.ngs.server.ver.workflow.ampliseq;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class VariantCaller {

    /**
     * Gson fills this map with its own value types, so JSON numbers arrive as Double rather than
     * Integer.
     */
    @SerializedName("torrent_variant_caller")
    private Map<String, Object> torrent_variant_caller;

    public VariantCaller() {}

    public VariantCaller(Map<String, Object> torrent_variant_caller) {
        this.torrent_variant_caller = torrent_variant_caller;
    }

    public Map<String, Object> getTorrent_variant_caller() {
        return torrent_variant_caller;
    }

    public void setTorrent_variant_caller(Map<String, Object> torrent_variant_caller) {
        this.torrent_variant_caller = torrent_variant_caller;
    }
}
