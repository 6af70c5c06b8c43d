/**
 * The opponents of a run, in the order they are fought.
 */
final class GameData
{
    static final int LEVEL = 0;
    static final int DEFENSE = 1;
    static final int HIT_POINTS = 2;

    // level, defense, hit points
    final int[][] opponents = {
        {1, 0, 40},
        {2, 20, 60},
        {3, 40, 80},
        {4, 60, 100},
        {5, 80, 120}
    };
}
