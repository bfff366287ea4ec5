package com.selrodor.live.repository;

import androidx.annotation.Keep;

import ccue.SdkFileProvider;

/**
 * File provider of the SDK.
 */
@Keep
public class CUEFileProvider extends SdkFileProvider {
}
