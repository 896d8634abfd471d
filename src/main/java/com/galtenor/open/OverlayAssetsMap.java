package com.galtenor.open;

import java.util.HashMap;

/** Overlay assets of the game, by name. */
final class OverlayAssetsMap extends HashMap<String, String> {
}
