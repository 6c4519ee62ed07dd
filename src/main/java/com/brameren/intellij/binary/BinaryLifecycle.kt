package com.brameren.intellij.binary

const val MAX_STATE_ID_RETENTION = 50;

const val BINARY_VERSION = "v20";

const val HARD_SIZE_LIMIT = 10e6;
