package com.zenmerex.fastcam;

/**
 * Held by MainActivity; it carries nothing.
 */
class Helper {
}
