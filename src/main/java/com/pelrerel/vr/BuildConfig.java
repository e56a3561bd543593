package com.pelrerel.vr;

public final class BuildConfig {
}
