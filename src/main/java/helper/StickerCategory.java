package helper;

/**
 * One tab of the sticker screen: its icon and the number of sticker files in its asset folder.
 */
public class StickerCategory {

    public int iconResId;
    public int stickerCount;

    /**
     * Both values are stored as given; a count of zero is accepted.
     */
    public StickerCategory(int iconResId, int stickerCount) {
        this.iconResId = iconResId;
        this.stickerCount = stickerCount;
    }
}
