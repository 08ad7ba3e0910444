// Stand-in for the Matisse picker library (not served by any registry): only the members this app calls.
package com.zhihu.matisse.engine.impl;

/**
 * The image engine callers hand to imageEngine(). The system picker draws its own thumbnails,
 * so this stand-in needs no members.
 */
public class GlideEngine {
}
