/**
 * Positions of the battle HUD: the energy and hit point bars and the texts under them.
 */
final class ScreenLayout
{
    static int barHeight;
    static int heroBarX;
    static int enemyBarX;
    static int barY;
    static int textY;

    static void setScreenSize(int width, int height)
    {
        barHeight = height / 40;
        heroBarX = 8;
        enemyBarX = width - 8 - width * 2 / 5;
        barY = 8;
        textY = barY + barHeight + 4;
    }
}
