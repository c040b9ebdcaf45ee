package com.dsj.scloud;

/**
 * The SCE service for systems older than Lollipop; it works the same way.
 */
public class SceServiceCompat extends SceService {
}
