package com.galtenor.open;

import java.util.HashMap;

/** Overlay META-INF entries of the game, by name. */
final class OverlayMetaInfMap extends HashMap<String, String> {
}
