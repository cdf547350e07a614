/*
 * Stand-in over the served recast4j 1.5.6 class of the same name, with the same members but the
 * header fields public: the project's NavData fills a header itself (the project used a modified
 * recast4j).
 */
package org.recast4j.detour.io;

import org.recast4j.detour.NavMeshParams;

public class NavMeshSetHeader {
    static final int NAVMESHSET_MAGIC = 'M' << 24 | 'S' << 16 | 'E' << 8 | 'T';
    static final int NAVMESHSET_VERSION = 1;
    static final int NAVMESHSET_VERSION_RECAST4J_1 = 0x8801;
    static final int NAVMESHSET_VERSION_RECAST4J = 0x8802;
    public int magic;
    public int version;
    public int numTiles;
    public NavMeshParams params = new NavMeshParams();
    public int maxVertsPerPoly;
}
