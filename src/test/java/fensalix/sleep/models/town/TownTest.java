/*
 * Writes a town, one of its blocks and a building placement on that block, then reads them back
 * through their links. Town 5 owns block 10 at (0, 1), and the placement names block 10, so
 * loading town 5 must give one block holding one Building at (2, 1).
 */
package fensalix.sleep.models.town;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fensalix.sleep.models.Building;
import fensalix.sleep.models.Placeable;
import fensalix.sleep.models.town.block.Block;
import fensalix.sleep.models.town.block.TownBlock;

@RunWith(RobolectricTestRunner.class)
public class TownTest {
    @Test
    public void townsAndBlocksAreStored() {
        // Clearing towns first makes findAll's count of one independent of earlier tests.
        Town.deleteAll();
        Town town = new Town("home", 1);
        town.setTownId(5);
        town.insert();
        TownBlock block = new TownBlock(5, "BlockType", 1, new Point(0, 1));
        block.setBlockId(10);
        block.insert();
        new TownBlockPlacement(10, "BuildingType", 7, false, new Point(2, 1)).insert();

        List<Town> towns = Town.findAll();
        assertEquals(1, towns.size());
        assertEquals("home", towns.get(0).getTitle());
        // Blocks are keyed by grid point, so the lookup below works with a new Point equal to the
        // one inserted.
        Map<Point, Block> blocks = TownBlock.loadForTown(5);
        assertEquals(1, blocks.size());
        List<Placeable> placeables = blocks.get(new Point(0, 1)).getPlaceables();
        assertEquals(1, placeables.size());
        assertTrue(placeables.get(0) instanceof Building);
        assertEquals(new Point(2, 1), placeables.get(0).getPosition());
    }
}
