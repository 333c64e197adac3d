/*
 * Builds image filters by name, loading the textures each one needs from the folder set by init,
 * and can render a filter onto a bitmap offscreen. All state is static: init stores the context
 * and the texture folder, and one shared list holds the textures of the filter built last. Each
 * getTexFilter or getLookupFilter call first recycles and empties that list, then fills it in a
 * fixed order and passes it to the new filter's constructor. As a result, the textures given to an
 * earlier filter are recycled once another filter is built. applyFilterOnImage then draws a built
 * filter over a bitmap and writes the result back into that bitmap.
 */
package com.sytetra.android.FacyCam;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.texfilter.LookupFilter;
import com.texfilter.PixelBuffer;
import com.texfilter.TexFilter;
import com.texfilter.TexRenderer;
import com.texfilter.advance.AltBeautyFilter;
import com.texfilter.advance.AntiqueFilter;
import com.texfilter.advance.BeautyFilter;
import com.texfilter.advance.CoolFilter;
import com.texfilter.advance.LatteFilter;
import com.texfilter.advance.NostalgiaFilter;
import com.texfilter.advance.RomanceFilter;
import com.texfilter.texture.AmaroFilter;
import com.texfilter.texture.BrannanFilter;
import com.texfilter.texture.BrooklynFilter;
import com.texfilter.texture.CalmFilter;
import com.texfilter.texture.EarlyBirdFilter;
import com.texfilter.texture.FreudFilter;
import com.texfilter.texture.HealthyFilter;
import com.texfilter.texture.HefeFilter;
import com.texfilter.texture.HudsonFilter;
import com.texfilter.texture.InkwellFilter;
import com.texfilter.texture.KevinFilter;
import com.texfilter.texture.LomoFilter;
import com.texfilter.texture.N1977Filter;
import com.texfilter.texture.NashvilleFilter;
import com.texfilter.texture.PixarFilter;
import com.texfilter.texture.RiseFilter;
import com.texfilter.texture.SierraFilter;
import com.texfilter.texture.SunriseFilter;
import com.texfilter.texture.SunsetFilter;
import com.texfilter.texture.SutroFilter;
import com.texfilter.texture.SweetsFilter;
import com.texfilter.texture.TenderFilter;
import com.texfilter.texture.ToasterFilter;
import com.texfilter.texture.ValenciaFilter;
import com.texfilter.texture.WaldenFilter;
import com.texfilter.texture.WarmFilter;
import com.texfilter.texture.XproIIFilter;
import com.sytetra.android.FacyCam.libapi.ResMgr;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class TexHelper {
    public static TexHelper instance;

    private static Context context;
    /**
     * Texture folder put in front of every file name in getTexFilter; init sets it and must run
     * before any textured filter is built.
     */
    private static String texDir="";
    /**
     * Raw list of the Bitmaps for the filter built last, in the order of the add calls; an entry
     * is null where loading failed. This same list object is what the filter constructors receive,
     * and the next build recycles its contents.
     */
    private static List bitmaps = new ArrayList();

    /**
     * Uses the first beauty variant, BeautyFilter.
     */
    public static TexFilter getBeautyFilter(int level) {
        return getBeautyFilter(level, true);
    }

    /**
     * Both single-argument overloads pass full strength, 1.
     */
    public static TexFilter getLookupFilter(String path) {
        return getLookupFilter(path, 1f);
    }

    public static TexFilter getTexFilter(String filter) {
        return getTexFilter(filter, 1f);
    }

    /**
     * first picks BeautyFilter, otherwise AltBeautyFilter; both take level as given and load no
     * textures, so the shared list is not touched.
     */
    public static TexFilter getBeautyFilter(int level, boolean first) {
        return first ? new BeautyFilter(level):new AltBeautyFilter(level);
    }

    /**
     * Builds a lookup filter from one texture whose path is used as given, without the texDir
     * prefix.
     */
    public static TexFilter getLookupFilter(String path, float strength) {
        try {
            // Emptying the list first puts the texture added next at index 0, which is the one
            // passed to LookupFilter.
            cleanUp();
            bitmaps.add(getTexBitmap(path));
            return new LookupFilter((Bitmap)bitmaps.get(0), strength);
        } catch(Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Matches the name by exact, case-sensitive equals, so filter must not be null. Branches with
     * no textures load nothing. The others add their files under texDir to the shared list, and
     * the filter constructor receives them in exactly that order. strength reaches only the
     * constructors that take it and is ignored by the rest.
     */
    public static TexFilter getTexFilter(String filter, float strength) {

        // Recycles the previous filter's textures before loading new ones; without this the list
        // would keep growing and each new texture would land after the old entries instead of at
        // index 0.
        cleanUp();

        TexFilter texFilter = null;

        if (filter.equals("Original")) {
            texFilter = new TexFilter();
        }
        else if (filter.equals("Antique")) {
            texFilter = new AntiqueFilter();
        }
        else if (filter.equals("Cool")) {
            texFilter = new CoolFilter();
        } else if (filter.equals("Latte")) {
            texFilter = new LatteFilter();
        }
        else if (filter.equals("Nostalgia")) {
            texFilter = new NostalgiaFilter();
        } else if (filter.equals("Romance")) {
            texFilter = new RomanceFilter();
        }
        else if(filter.equals("N1977")) {
            bitmaps.add(getTexBitmap(texDir+"/map_1977.png"));
            bitmaps.add(getTexBitmap(texDir+"/blowout_1977.png"));

            texFilter = new N1977Filter(bitmaps);
        }

        else if(filter.equals("Amaro")) {
            // Amaro, Hudson, Rise and Sierra share one layout of three entries: a background or
            // vignette texture, then overlay_map.png, then the filter's own map.
            bitmaps.add(getTexBitmap(texDir+"/blackboard.png"));
            bitmaps.add(getTexBitmap(texDir+"/overlay_map.png"));
            bitmaps.add(getTexBitmap(texDir+"/amaro_map.png"));

            texFilter = new AmaroFilter(bitmaps, strength);
        }
        else if(filter.equals("Brannan")) {
            bitmaps.add(getTexBitmap(texDir+"/brannan_process.png"));
            bitmaps.add(getTexBitmap(texDir+"/brannan_blowout.png"));
            bitmaps.add(getTexBitmap(texDir+"/brannan_contrast.png"));
            bitmaps.add(getTexBitmap(texDir+"/brannan_luma.png"));
            bitmaps.add(getTexBitmap(texDir+"/brannan_screen.png"));

            texFilter = new BrannanFilter(bitmaps, strength);
        }

        else if(filter.equals("EarlyBird")) {
            bitmaps.add(getTexBitmap(texDir+"/ebird_curves.png"));
            bitmaps.add(getTexBitmap(texDir+"/ebird_overlay.png"));
            bitmaps.add(getTexBitmap(texDir+"/vignette_map.png"));
            bitmaps.add(getTexBitmap(texDir+"/ebird_blowout.png"));
            bitmaps.add(getTexBitmap(texDir+"/earlybird_map.png"));

            texFilter = new EarlyBirdFilter(bitmaps);
        }

        else if(filter.equals("Hefe")) {
            bitmaps.add(getTexBitmap(texDir+"/edge_burn.png"));
            bitmaps.add(getTexBitmap(texDir+"/hefe_map.png"));
            bitmaps.add(getTexBitmap(texDir+"/hefe_metal.png"));
            bitmaps.add(getTexBitmap(texDir+"/hefe_softlight.png"));

            texFilter = new HefeFilter(bitmaps, strength);
        }

        else if(filter.equals("Hudson")) {
            bitmaps.add(getTexBitmap(texDir+"/hudson_bkg.png"));
            bitmaps.add(getTexBitmap(texDir+"/overlay_map.png"));
            bitmaps.add(getTexBitmap(texDir+"/hudson_map.png"));

            texFilter = new HudsonFilter(bitmaps, strength);
        }

        else if(filter.equals("Inkwell")) {
            bitmaps.add(getTexBitmap(texDir+"/inkwell_map.png"));
            texFilter = new InkwellFilter(bitmaps);
        }
        else if(filter.equals("Lomo")) {
            bitmaps.add(getTexBitmap(texDir+"/lomo_map.png"));
            // vignette_map.png also serves EarlyBird, Sutro, Walden and XproII, at different list
            // positions, so its index depends on the branch.
            bitmaps.add(getTexBitmap(texDir+"/vignette_map.png"));

            texFilter = new LomoFilter(bitmaps, strength);
        }

        else if(filter.equals("LordKelvin")) {
            // The name LordKelvin builds a KevinFilter from one map texture.
            bitmaps.add(getTexBitmap(texDir+"/kelvin_map.png"));

            texFilter = new KevinFilter(bitmaps);
        }
        else if(filter.equals("Nashville")) {
            bitmaps.add(getTexBitmap(texDir+"/nashville_map.png"));

            texFilter = new NashvilleFilter(bitmaps);
        }
        else if(filter.equals("Rise")) {
            bitmaps.add(getTexBitmap(texDir+"/blackboard.png"));
            bitmaps.add(getTexBitmap(texDir+"/overlay_map.png"));
            bitmaps.add(getTexBitmap(texDir+"/rise_map.png"));

            texFilter = new RiseFilter(bitmaps, strength);
        }
        else if(filter.equals("Sierra")) {
            bitmaps.add(getTexBitmap(texDir+"/sierra_vignette.png"));
            bitmaps.add(getTexBitmap(texDir+"/overlay_map.png"));
            bitmaps.add(getTexBitmap(texDir+"/sierra_map.png"));

            texFilter = new SierraFilter(bitmaps, strength);
        }
        else if(filter.equals("Sutro")) {
            bitmaps.add(getTexBitmap(texDir+"/vignette_map.png"));
            bitmaps.add(getTexBitmap(texDir+"/sutro_metal.png"));
            bitmaps.add(getTexBitmap(texDir+"/soft_light.png"));
            bitmaps.add(getTexBitmap(texDir+"/sutro_edge.png"));
            bitmaps.add(getTexBitmap(texDir+"/sutro_curves.png"));

            texFilter = new SutroFilter(bitmaps, strength);
        }
        else if(filter.equals("Toaster")) {
            bitmaps.add(getTexBitmap(texDir+"/toaster_metal.png"));
            bitmaps.add(getTexBitmap(texDir+"/toaster_soft.png"));
            bitmaps.add(getTexBitmap(texDir+"/toaster_curves.png"));
            bitmaps.add(getTexBitmap(texDir+"/toaster_overlay.png"));
            bitmaps.add(getTexBitmap(texDir+"/toaster_shift.png"));

            texFilter = new ToasterFilter(bitmaps);
        }
        else if(filter.equals("Valencia")) {
            bitmaps.add(getTexBitmap(texDir+"/valencia_map.png"));
            bitmaps.add(getTexBitmap(texDir+"/valencia_gradient.png"));

            texFilter = new ValenciaFilter(bitmaps);
        }
        else if(filter.equals("Walden")) {
            bitmaps.add(getTexBitmap(texDir+"/walden_map.png"));
            bitmaps.add(getTexBitmap(texDir+"/vignette_map.png"));

            texFilter = new WaldenFilter(bitmaps, strength);
        }
        else if(filter.equals("XproII")) {
            bitmaps.add(getTexBitmap(texDir+"/xpro_map.png"));
            bitmaps.add(getTexBitmap(texDir+"/vignette_map.png"));

            texFilter = new XproIIFilter(bitmaps, strength);
        }
        else if(filter.equals("Brooklyn")){
            // Brooklyn's two curve files sit at indices 0 and 2, with filter_map_first.png between
            // them at index 1.
            bitmaps.add(getTexBitmap(texDir+"/brooklynCurves1.png"));
            bitmaps.add(getTexBitmap(texDir+"/filter_map_first.png"));

            bitmaps.add(getTexBitmap(texDir+"/brooklynCurves2.png"));

            texFilter = new BrooklynFilter(bitmaps, strength);
        }
        else if(filter.equals("Calm")){
            // The mask branches load .jpg files; the extension is part of the path handed to
            // ResMgr.
            bitmaps.add(getTexBitmap(texDir+"/calm_mask1.jpg"));
            bitmaps.add(getTexBitmap(texDir+"/calm_mask2.jpg"));
            texFilter = new CalmFilter(bitmaps);
        }
        else if(filter.equals("Freud")){
            bitmaps.add(getTexBitmap(texDir+"/freud_rand.png"));

            texFilter = new FreudFilter(bitmaps, strength);
        }
        else if(filter.equals("Healthy")){
            bitmaps.add(getTexBitmap(texDir+"/healthy_mask_1.jpg"));
            texFilter = new HealthyFilter(bitmaps);
        }
        else if(filter.equals("Pixar")){
            bitmaps.add(getTexBitmap(texDir+"/pixar_curves.png"));
            texFilter = new PixarFilter(bitmaps, strength);
        }
        else if(filter.equals("Sunrise")){
            // Sunrise reuses the amaro_mask and toy_mask files; Sunset and Sweets both read
            // rise_mask2.jpg, and Tender and Warm both read bluevintage_mask1.jpg.
            bitmaps.add(getTexBitmap(texDir+"/amaro_mask1.jpg"));
            bitmaps.add(getTexBitmap(texDir+"/amaro_mask2.jpg"));
            bitmaps.add(getTexBitmap(texDir+"/toy_mask1.jpg"));
            texFilter = new SunriseFilter(bitmaps);
        }
        else if(filter.equals("Sunset")){
            bitmaps.add(getTexBitmap(texDir+"/rise_mask1.jpg"));
            bitmaps.add(getTexBitmap(texDir+"/rise_mask2.jpg"));
            texFilter = new SunsetFilter(bitmaps);
        }
        else if(filter.equals("Sweets")){
            bitmaps.add(getTexBitmap(texDir+"/rise_mask2.jpg"));

            texFilter = new SweetsFilter(bitmaps, strength);
        }
        else if(filter.equals("Tender")){
            bitmaps.add(getTexBitmap(texDir+"/bluevintage_mask1.jpg"));
            texFilter = new TenderFilter(bitmaps);
        }
        else if(filter.equals("Warm")){
            bitmaps.add(getTexBitmap(texDir+"/warm_layer1.jpg"));
            bitmaps.add(getTexBitmap(texDir+"/bluevintage_mask1.jpg"));
            texFilter = new WarmFilter(bitmaps);
        }else {
            // An unknown name falls back to the plain base filter, the same as "Original", so this
            // method returns a filter or throws and never returns null.
            texFilter = new TexFilter();
        }
        return texFilter;
    }

    /**
     * Renders tf over bmInOut into an offscreen PixelBuffer of the same width and height, then
     * copies the pixels back into bmInOut, so the input is overwritten. Returns true on success;
     * any exception is printed and gives false.
     */
    public static boolean applyFilterOnImage(TexFilter tf, Bitmap bmInOut) {
        try {
            TexRenderer renderer = new TexRenderer();
            renderer.setImageBitmap(bmInOut, false);
            renderer.setFilter(tf);
            PixelBuffer p = new PixelBuffer(bmInOut.getWidth(), bmInOut.getHeight());
            p.setRenderer(renderer);
            p.copyToBitmap(bmInOut);
            // Renderer and buffer are released only after copyToBitmap has filled the bitmap.
            renderer.destroy();
            p.destroy();
            return true;
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Recycles every held texture and empties the list; a null entry, a texture that failed to
     * load, is skipped.
     */
    public static void cleanUp() {
        try {
            for(int i=0;i<bitmaps.size();i++)
                if (bitmaps.get(i) != null) ((Bitmap)bitmaps.get(i)).recycle();
            // Clearing after recycling leaves no recycled Bitmap reachable through the list.
            bitmaps.clear();
        }catch(Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Decodes a file from the app's assets through the context stored by init; returns null if
     * opening or decoding fails.
     */
    private static Bitmap getAssetBitmap(String path) {
        Bitmap tmp_bitmap = null;

        try {
            InputStream is = context.getResources().getAssets().open(path);
            tmp_bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tmp_bitmap;
    }

    /**
     * Lazy accessor; the instance carries no state, since every field and method other than this
     * one is static.
     */
    public static TexHelper getInstance() {
        if(instance==null) instance = new TexHelper();
        return instance;
    }

    /**
     * Loads through ResMgr at full size (sample size 1); returns null instead of throwing on
     * failure.
     */
    private static Bitmap getTexBitmap(String path) {
        Bitmap bitm = null;
        try {
            bitm = ResMgr.getBitmapPath(path, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitm;
    }

    /**
     * Must run before any textured filter is built or any asset is loaded: the context is used by
     * getAssetBitmap, and textureDir is put in front of every texture path.
     */
    public static void init(Context _context, String textureDir) {
        context = _context;
        texDir = textureDir;
    }

}
