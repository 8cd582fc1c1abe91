package com.calravo.voicecameratranslator.network;

/**
 * The web service's Retrofit interface; the screens make no call through it.
 */
public interface ApiInterface {
}
