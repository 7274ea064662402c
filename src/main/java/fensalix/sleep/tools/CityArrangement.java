package fensalix.sleep.tools;

import java.util.ArrayList;
import java.util.List;

import fensalix.sleep.models.town.block.BigCityBlock;
import fensalix.sleep.models.town.block.Block;
import fensalix.sleep.models.Building;

/**
 * Puts buildings into 3x3 city blocks in order: a block takes buildings until one does not fit,
 * then the next block starts. Empty blocks fill the city up to a square; each block then gets its decorations. The same list always gives
 * the same city.
 */
public class CityArrangement {

    public List<Block> arrangeBuildings(List<Building> buildings) {
        DBNRandomGenerator random = new DBNRandomGenerator(buildings.size());
        List<Block> blocks = new ArrayList<>();
        Block block = null;
        for (Building building : buildings) {
            if (building.getPattern() == null) continue;
            if (block == null || !block.place(building)) {
                block = new BigCityBlock();
                if (!block.place(building)) {
                    block = null;
                    continue;
                }
                blocks.add(block);
            }
        }
        // The city is a square of blocks (CityView lays out edgeLen * edgeLen): empty ones fill it up.
        int edgeLen = (int) Math.ceil(Math.sqrt(blocks.size()));
        while (blocks.size() < edgeLen * edgeLen) blocks.add(new BigCityBlock());
        for (Block b : blocks) {
            b.decorate();
        }
        return blocks;
    }
}
