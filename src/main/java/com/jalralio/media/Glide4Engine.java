package com.jalralio.media;

import com.zhihu.matisse.engine.ImageEngine;

/**
 * The picker's image engine. The system's picker loads its own thumbnails, so it has nothing to do.
 */
public class Glide4Engine implements ImageEngine {
}
