import javax.microedition.lcdui.Image;

final class ResourceLoader
{
    /**
     * Loads an image of game 2 from the folder chosen for the screen size; null when missing.
     */
    static Image loadImage(String path)
    {
        try
        {
            return Image.createImage(BundleManager.rewriteResource2(MainCanvas.imageFolder + path));
        }
        catch(Exception exception)
        {
            System.out.println("missing image " + path + " : " + exception);
            return null;
        }
    }
}
