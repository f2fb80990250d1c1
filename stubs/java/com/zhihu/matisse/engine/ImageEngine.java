/*
 * Stand-in for Matisse's image loader type (com.zhihu.matisse). The system's picker loads its own
 * thumbnails, so nothing calls an engine.
 */
package com.zhihu.matisse.engine;

public interface ImageEngine {
}
