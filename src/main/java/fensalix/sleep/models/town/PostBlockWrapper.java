/*
 * Copies a TownBlock's x, y and blockable gid into a flat object that Gson writes under the keys
 * "x", "y" and "gid". Later changes to the block are not reflected in the copy.
 */
package fensalix.sleep.models.town;

import com.google.gson.annotations.SerializedName;

import fensalix.sleep.models.town.block.TownBlock;

public class PostBlockWrapper
{
    @SerializedName("x")
    private int positionX;

    @SerializedName("y")
    private int positionY;

    @SerializedName("gid")
    private int blockGid;

    public PostBlockWrapper(TownBlock block)
    {
        this.positionX = block.getPositionX();
        this.positionY = block.getPositionY();
        this.blockGid = block.getBlockableGid();
    }
}
