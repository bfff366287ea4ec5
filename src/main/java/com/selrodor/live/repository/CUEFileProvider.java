package com.selrodor.live.repository;

import androidx.annotation.Keep;

import androidx.core.content.FileProvider;

/**
 * File provider of the SDK.
 */
@Keep
public class CUEFileProvider extends FileProvider {
}
