/*
 * Prefixes JAD parameter names, resource paths and record store names with a slot number from 1 to
 * 5, keeping each slot's names apart. The numbered public methods fix the slot and delegate to
 * three private rewriters. Each rewriter adds its prefix only when the name does not already start
 * with it, so rewriting a result again returns it unchanged. Opening a record store passes the
 * rewritten name to RecordStore.openRecordStore. No state is shared between calls.
 */
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class BundleManager
{

    /**
     * For slot 2, "MIDlet-Name" becomes "BundleApp2-MIDlet-Name", and passing that result back in
     * returns it as is.
     */
    private static String rewriteJadParam(int i, String s)
    {
        String s1 = (new StringBuffer("BundleApp")).append(i).append("-").toString();
        // Names matching this list, exactly or by the listed prefixes, come back unchanged for
        // every slot and never get the BundleApp prefix.
        if(s.equals("MIDlet-Jar-URL") || s.equals("MIDlet-Jar-Size") || s.equals("MicroEdition-Configuration") || s.equals("MicroEdition-Profile") || s.startsWith("Nokia-MIDlet-") || s.startsWith("LGE-") || s.startsWith("SEMC-") || s.equals("Navi-Key-Hidden") || s.equals("MIDlet-Touch-Support") || s.equals("MIDlet-ScreenMode") || s.equals("MIDlet-Landscape-Support") || s.equals("MIDlet-Scaleup-Support") || s.equals("UseNativeTextButtons") || s.equals("ReverseSoftkeys") || s.equals("UseNativeCommands") || s.equals("progressive_download") || s.equals("MVM-Pause-Background") || s.equals("Content-Folder") || s.equals("Content-ID") || s.equals("FlipInsensitive"))
            return s;
        if(!s.startsWith(s1))
            return (new StringBuffer()).append(s1).append(s).toString();
        else
            return s;
    }

    /**
     * For slot 3, "img/a.png" first gains a leading slash and then becomes
     * "/bundle_res_3/img/a.png".
     */
    private static String rewriteResource(int i, String s)
    {
        String s1 = (new StringBuffer("/bundle_res_")).append(i).toString();
        if(!s.startsWith("/"))
            s = (new StringBuffer("/")).append(s).toString();
        else
        if(s.startsWith("//"))
            s = s.substring(1);
        if(!s.startsWith(s1))
            return (new StringBuffer()).append(s1).append(s).toString();
        else
            return s;
    }

    /**
     * For slot 4, "scores" becomes "bundle4_scores". The eight added characters count toward
     * MIDP's 32-character limit on record store names.
     */
    private static String rewriteRecordStoreName(int i, String s)
    {
        String s1 = (new StringBuffer("bundle")).append(i).append("_").toString();
        if(!s.startsWith(s1))
            return (new StringBuffer()).append(s1).append(s).toString();
        else
            return s;
    }

    /**
     * The flag is passed on as openRecordStore's create-if-necessary argument, and
     * RecordStoreException from the open call reaches the caller unchanged.
     */
    public static RecordStore rewriteOpenRecordStore(int i, String s, boolean flag) throws RecordStoreException
    {
        return RecordStore.openRecordStore(rewriteRecordStoreName(i, s), flag);
    }

    public static String rewriteResource1(String s)
    {
        return rewriteResource(1, s);
    }

    public static String rewriteResource2(String s)
    {
        return rewriteResource(2, s);
    }

    public static String rewriteResource3(String s)
    {
        return rewriteResource(3, s);
    }

    public static String rewriteResource4(String s)
    {
        return rewriteResource(4, s);
    }

    public static String rewriteResource5(String s)
    {
        return rewriteResource(5, s);
    }

    public static String rewriteJadParam1(String s)
    {
        return rewriteJadParam(1, s);
    }

    public static String rewriteJadParam2(String s)
    {
        return rewriteJadParam(2, s);
    }

    public static String rewriteJadParam3(String s)
    {
        return rewriteJadParam(3, s);
    }

    public static String rewriteJadParam4(String s)
    {
        return rewriteJadParam(4, s);
    }

    public static String rewriteJadParam5(String s)
    {
        return rewriteJadParam(5, s);
    }

    /**
     * Each of the five open wrappers differs only in the slot number it passes.
     */
    public static RecordStore rewriteOpenRecordStore1(String s, boolean flag) throws RecordStoreException
    {
        return rewriteOpenRecordStore(1, s, flag);
    }

    public static RecordStore rewriteOpenRecordStore2(String s, boolean flag) throws RecordStoreException
    {
        return rewriteOpenRecordStore(2, s, flag);
    }

    public static RecordStore rewriteOpenRecordStore3(String s, boolean flag) throws RecordStoreException
    {
        return rewriteOpenRecordStore(3, s, flag);
    }

    public static RecordStore rewriteOpenRecordStore4(String s, boolean flag) throws RecordStoreException
    {
        return rewriteOpenRecordStore(4, s, flag);
    }

    public static RecordStore rewriteOpenRecordStore5(String s, boolean flag) throws RecordStoreException
    {
        return rewriteOpenRecordStore(5, s, flag);
    }

    /**
     * Nothing is deleted here. The caller only gets back the slot-prefixed name that the matching
     * open wrapper would use.
     */
    public static String rewriteDeleteRecordStore1(String s)
    {
        return rewriteRecordStoreName(1, s);
    }

    public static String rewriteDeleteRecordStore2(String s)
    {
        return rewriteRecordStoreName(2, s);
    }

    public static String rewriteDeleteRecordStore3(String s)
    {
        return rewriteRecordStoreName(3, s);
    }

    public static String rewriteDeleteRecordStore4(String s)
    {
        return rewriteRecordStoreName(4, s);
    }

    public static String rewriteDeleteRecordStore5(String s)
    {
        return rewriteRecordStoreName(5, s);
    }
}
