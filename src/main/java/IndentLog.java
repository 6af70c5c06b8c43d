/**
 * Prints messages to standard output, each prefixed by four spaces per nesting level held in one
 * static counter shared by all callers.
 */
public final class IndentLog {

    private static int depth = 0;
    private static String INDENT = "    ";// 4 spaces


    public static void logIndented(String message) {
        log(message);
        depth++;
    }

    public static void logOutdented(String message) {
        depth--;
        log(message);
    }

    public static void log(String message) {
        for (int i = 0; i < depth; i++) {
            System.out.print(INDENT);
        }

        System.out.println(message);

    }

}
