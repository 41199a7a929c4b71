// Stand-in for the Maply globe SDK, an engine that is not rebuilt here: the type only compiles.
package com.ixlavan.maply;

public class QuadImageTileLayer {
}
