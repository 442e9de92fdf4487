/*
 * Builds the catalogue of decals, clip pictures and fonts that the overlay editor offers, from a
 * fixed list of bundled assets plus whatever has been downloaded into the directories
 * ResourcePaths2 reports. The constructor fills the built-in lists once, while the loadDownloaded
 * methods rescan disk on each call and return fresh lists, or null when the directory is absent.
 * Each DecalItem resolves its own files by id: ids starting with DECALS_PREFIX read from
 * assets/decals/, CLIPIC_PREFIX from assets/clipic/, and any other id treats its paths as
 * filesystem paths. Items share the outer instance's AssetManager and its SVG and thumbnail
 * caches, so those caches are keyed by path across all items.
 */
package com.torrorex.filter.edit.function.overlay;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint.Align;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.torrorex.common.util.FileUtils;
import com.torrorex.filter.edit.comparator.FileNameComparator;
import com.torrorex.filter.util.BitmapCache;
import com.torrorex.photo.resdownload.util.ResourcePaths2;
import com.larvalabs.svgandroid.SVGParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DecalLibrary {
	private Context context;
	private AssetManager assets;

	public static final String DECALS_PREFIX = "DECALS_ID";
	public static final String CLIPIC_PREFIX = "CLIPIC_ID";

	private static final String DECALS_DIR = "decals/";
	private static final String CLIPIC_DIR = "clipic/";
	static final String SEPARATOR = "_";
	/**
	 * The getters hand out these same list objects, so a caller that adds or removes items changes
	 * what every later caller sees.
	 */
	ArrayList<DecalItem> decals;
	ArrayList<DecalItem> clipics;
	ArrayList<FontItem> fonts;
	
	SvgCache svgCache;
	BitmapCache bitmapCache;
	
	public DecalLibrary(Context context) {
		this.context = context;
		// assets must be set before loadBuiltins, because each clip picture constructor opens its
		// SVG asset to detect the color mode; the caches are only touched later, when items are
		// drawn.
		this.assets = context.getAssets();
		loadBuiltins();
		svgCache = new SvgCache();
		bitmapCache = new BitmapCache();
	}
	
	public ArrayList<DecalItem> getDecals() {
		return decals;
	}
	
	public ArrayList<DecalItem> getClipics() {
		return clipics;
	}
	
	public ArrayList<FontItem> getFonts() {
		return fonts;
	}
	
	private void loadBuiltins() {
		decals = new ArrayList<DecalItem>();
		// Decal ids carry DECALS_PREFIX, so their constructor skips color detection and colorMode
		// stays 0, which the renderer sends down the color-filled SVG path, the same as
		// monochrome.
		decals.add(new DecalItem(DECALS_PREFIX + (0), "decal_39_thumb.png", "decal_39.svg"));
		decals.add(new DecalItem(DECALS_PREFIX + (1), "decal_98_thumb.png", "decal_98.svg"));
		decals.add(new DecalItem(DECALS_PREFIX + (2), "decal_110_thumb.png", "decal_110.svg"));
		decals.add(new DecalItem(DECALS_PREFIX + (3), "decal_115_thumb.png", "decal_115.svg"));
		decals.add(new DecalItem(DECALS_PREFIX + (4), "decal_117_thumb.png", "decal_117.svg"));
	
		clipics = new ArrayList<DecalItem>();
		// Each clip picture is built with CLIPIC_PREFIX, so its constructor reads the SVG from
		// assets/clipic/ right here and sets colorMode and the default color.
		clipics.add(new DecalItem(CLIPIC_PREFIX + (0), "barbola_008_thumb.jpg", "barbola_008.svg"));
		clipics.add(new DecalItem(CLIPIC_PREFIX + (1), "barbola_009_thumb.jpg", "barbola_009.svg"));
		clipics.add(new DecalItem(CLIPIC_PREFIX + (2), "barbola_010_thumb.jpg", "barbola_010.svg"));
		clipics.add(new DecalItem(CLIPIC_PREFIX + (3), "barbola_011_thumb.jpg", "barbola_011.svg"));
		clipics.add(new DecalItem(CLIPIC_PREFIX + (4), "barbola_012_thumb.jpg", "barbola_012.svg"));
		clipics.add(new DecalItem(CLIPIC_PREFIX + (5), "barbola_013_thumb.jpg", "barbola_013.svg"));
		clipics.add(new DecalItem(CLIPIC_PREFIX + (6), "03_thumb.jpg", "03.svg"));
		clipics.add(new DecalItem(CLIPIC_PREFIX + (7), "04_thumb.jpg", "04.svg"));
		
		fonts = new ArrayList<FontItem>();
		// System typefaces are added directly with a sys: source tag, while bundled fonts get
		// asset: plus the asset path.
		fonts.add(new FontItem(Typeface.SERIF, "serif", "font/serif.jpg", "sys:SERIF"));
		fonts.add(new FontItem(Typeface.DEFAULT_BOLD, "bold", "font/bold.jpg", "sys:DEFAULT_BOLD"));
		fonts.add(new FontItem(Typeface.SANS_SERIF, "sans_serif", "font/sans_serif.jpg", "sys:SANS_SERIF"));
		fonts.add(new FontItem(Typeface.MONOSPACE, "monospace", "font/monospace.jpg", "sys:MONOSPACE"));
		
		// An asset font that fails to load yields null and is left out, so the list may hold fewer
		// than nine entries.
		FontItem item = loadAssetFont("font/Anklepants.ttf", "Anklepants", "font/Anklepants.jpg");
		if (item != null) {
			fonts.add(item);	
		}
		item = loadAssetFont("font/DISTGRG.ttf", "DISTGRG", "font/DISTGRG.jpg");
		if (item != null) {
			fonts.add(item);	
		}
		item = loadAssetFont("font/england.ttf", "england", "font/england.jpg");
		if (item != null) {
			fonts.add(item);	
		}
		item = loadAssetFont("font/KOMIKAX.ttf", "KOMIKAX", "font/KOMIKAX.jpg");
		if (item != null) {
			fonts.add(item);	
		}
		item = loadAssetFont("font/Lucida Blackletter.ttf", "Lucida Blackletter", "font/LucidaBlackletter.jpg");
		if (item != null) {
			fonts.add(item);	
		}
	}
	
	/**
	 * Builds an item with only typeface and name, leaving previewPath and source null; any load
	 * failure is printed and null returned.
	 */
	private FontItem loadAssetFont(String path, String name) {
		FontItem fontItem = null;
		try {
			fontItem = new FontItem(Typeface.createFromAsset(assets, path), name);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fontItem;
	}
	/**
	 * Same loading as above, plus the preview image path and an asset:-prefixed source, e.g.
	 * asset:font/england.ttf.
	 */
	private FontItem loadAssetFont(String path, String name, String previewPath) {
		FontItem fontItem = null;
		try {
			fontItem = new FontItem(Typeface.createFromAsset(assets, path), name, previewPath, "asset:" + path);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fontItem;
	}
	
	/**
	 * Rescans the downloaded-font directory, one subfolder per font named after the font, and
	 * returns a new list; returns null when the path is empty or not an existing directory.
	 * Entries that are not directories, or are empty, are deleted from disk as a side effect.
	 */
	public ArrayList loadDownloadedFonts() {
        String DIR_FILE = ResourcePaths2.getTtfPath();

        ArrayList list = new ArrayList<FontItem>();
        if (TextUtils.isEmpty(DIR_FILE)) {
            list = null;
        } else {
            File dir = new File(DIR_FILE);
            if (!dir.exists() || !dir.isDirectory()) {
                list = null;
            } else {
                // 遍历包含字体的文件夹
                File[] dirs = dir.listFiles();
                // Sorted with FileNameComparator, so the returned order follows that comparator
                // rather than the filesystem listing.
                Arrays.sort(dirs, new FileNameComparator());
                for (File file1 : dirs) {
                    if (!file1.exists() || !file1.isDirectory() || file1.list().length == 0) {
                        FileUtils.deleteFile(file1);
                    } else {
                        // 遍历字体或者图片文件
                        File[] files = file1.listFiles();
                        String fontPath = null;
                        String photoPath = null;
                        Typeface typeface = null;
                        boolean broken = false;
                        for (File file2 : files) {
                            // Matching uses contains on the lower-cased name, so both Font.TTF and
                            // a.ttf.bak count; with several matches the last one read sets
                            // fontPath and typeface.
                            if (file2.getName().toLowerCase().contains(".ttf")) {
                                fontPath = file2.getAbsolutePath();
                                try {
                                    // A font file that Typeface cannot parse causes that file and
                                    // its whole folder to be deleted, and the folder is marked
                                    // broken so no item is made.
                                    typeface = Typeface.createFromFile(file2);
                                } catch (Exception e) {
                                    file2.delete();// 字体解析异常，将整个文件夹删除掉
                                    broken = true;
                                    FileUtils.deleteFile(file1);
                                    continue;
                                }
                            }
                            // The preview is any .jpg in the folder; without one previewPath stays
                            // null.
                            if (file2.getName().toLowerCase().contains(".jpg")) {
                                photoPath = file2.getAbsolutePath();
                            }
                        }
                        FontItem normalFontItem = null;
                        String name = file1.getName();
                        // A folder holding no .ttf still becomes an item, with null typeface and
                        // null source. styleCode 0 means hasStyleFlag is false for every
                        // downloaded font.
                        if (!broken && !TextUtils.isEmpty(name)) {
                            normalFontItem = new FontItem(typeface, name, fontPath, 0);
                            normalFontItem.previewPath = photoPath;
                            normalFontItem.kind = FontItem.KIND_DOWNLOADED;
                        }
                        if (normalFontItem != null) {
                            list.add(normalFontItem);
                        }
                    }
                }
            }
        }
        return list;
    }

	/**
	 * Scans the downloaded decal directory for subfolders that hold exactly two entries, one
	 * ending in svg (the drawing) and one other (the thumbnail), and returns them as DecalItems
	 * whose id is the folder name. Returns null when the path is empty, is not a directory or
	 * lists no files, and an empty list when no folder passes the checks.
	 */
	public ArrayList loadDownloadedDecals() {
		String dirFile = ResourcePaths2.getDecalsPath();


		ArrayList list = new ArrayList<DecalItem>();

		if(TextUtils.isEmpty(dirFile)){
			list=null;
		}else {
			File dir = new File(dirFile);
			if (!dir.exists() || !dir.isDirectory()) {
				list=null;
			} else {
				File[] files = dir.listFiles();
				if(files!=null&&files.length>0){

					Arrays.sort(files, new FileNameComparator());
					for (File file1 : files) {
						// Folders with any other entry count are skipped but, unlike font folders,
						// not deleted.
						if (file1.isDirectory() && file1.list().length == 2) {
							// 遍历模板实体
							File[] file2s = file1.listFiles();
							String file1Path = null;
							String file2Path = null;
							for (File file2 : file2s) {
								// If both entries end in svg, the thumbnail path stays null and
								// the check below skips the folder.
								if (file2.getName().toLowerCase().endsWith("svg")) {
									file1Path = file2.getAbsolutePath();// path
								} else {
									file2Path = file2.getAbsolutePath();// thumbPath
								}

							}
							if (!TextUtils.isEmpty(file1Path) && !TextUtils.isEmpty(file2Path)) {
								// The folder name becomes the id; since it lacks the built-in
								// prefixes, the constructor reads the SVG from disk to set
								// colorMode. A folder name starting with DECALS_ID or CLIPIC_ID
								// would instead make the item look up its files in assets.
								list.add(new DecalItem(file1.getName(), file2Path, file1Path));
							}
						}
					}
				}else{
					list=null;
				}
			}
		}

		return list;
	}

	/**
	 * Same scan and rules as loadDownloadedDecals, over the clip picture directory.
	 */
	public ArrayList loadDownloadedClipics() {
		String dirFile = ResourcePaths2.getClipicPath();

		ArrayList list = new ArrayList<DecalItem>();
		if(TextUtils.isEmpty(dirFile)){
			list=null;
		}else {
			File dir = new File(dirFile);
			if (!dir.exists() || !dir.isDirectory()) {
				list=null;
			} else {
				File[] files = dir.listFiles();
				if(files!=null&&files.length>0){
					Arrays.sort(files, new FileNameComparator());
					for (File file1 : files) {
						if (file1.isDirectory() && file1.list().length == 2) {
							// 遍历模板实体
							File[] file2s = file1.listFiles();
							String file1Path = null;
							String file2Path = null;
							for (File file2 : file2s) {
								if (file2.getName().toLowerCase().endsWith("svg")) {
									file1Path = file2.getAbsolutePath();// path
								} else {
									file2Path = file2.getAbsolutePath();// thumbPath
								}
							}
							if (!TextUtils.isEmpty(file1Path) && !TextUtils.isEmpty(file2Path)) {
								list.add(new DecalItem(file1.getName(), file2Path, file1Path));
							}
						}
					}
				}else{
					list=null;
				}
			}
		}
		return list;
	}

	
	/**
	 * Non-static inner class, so every item reaches the library's AssetManager and shared caches
	 * and must belong to a DecalLibrary.
	 */
	public class DecalItem {
		/**
		 * Compile-time constant DECALS_ID0, the id of the first built-in decal.
		 */
		public static final String BUILTIN_DECAL_ID = DecalLibrary.DECALS_PREFIX + (0);
	    public String id;
	    public String path;
	    public String thumbPath;
	    public int colorMode; // for clipics: 1 monochrome, 2 multicolor
	    /**
	     * detectColorMode replaces this default with the single color found in a monochrome SVG.
	     */
	    private String colorHex = "#ffffff";
	    boolean selected;
	    
	    public void setSelected(boolean selected) {
			this.selected = selected;
		}
	    
	    public boolean isSelected() {
			return selected;
		}

		public DecalItem() {
	    	
	    }
	    
		/**
		 * For ids without DECALS_PREFIX the SVG file is read right away, so each clip picture and
		 * downloaded item costs a full file read when constructed.
		 */
		public DecalItem(String id, String thumbPath, String path) {
			this.id = id;
			this.thumbPath = thumbPath;
			this.path = path;
			if (!id.startsWith(DECALS_PREFIX)) {
				colorMode = detectColorMode();
			}
		}
		
	    /**
	     * Looks up the thumbnail in the shared bitmap cache keyed by thumbPath and decodes it
	     * again when the entry is missing or was recycled; a failed decode gives null.
	     */
	    public Bitmap getBitmap() {
	    	Bitmap bitmap = bitmapCache.get(thumbPath);
	    	if (bitmap == null || bitmap.isRecycled()) {
	    		bitmap = decodeBitmap(thumbPath);
	    		bitmapCache.put(thumbPath, bitmap);
	    	}
	    	
			return bitmap;
		}
        /**
         * Picks the source by id prefix: assets/decals/, assets/clipic/, otherwise path is a file
         * path. Any Throwable, OutOfMemoryError included, is caught and yields null after a gc
         * request.
         */
        private Bitmap decodeBitmap(String path) {
            Bitmap bitmap = null;
            InputStream is = null;
            try {
                is = id.startsWith(DecalLibrary.DECALS_PREFIX) ? assets.open(DECALS_DIR + path)
					: id.startsWith(DecalLibrary.CLIPIC_PREFIX) ? assets.open(CLIPIC_DIR + path) :
                    new FileInputStream(path);

                bitmap = BitmapFactory.decodeStream(is);
            } catch (Throwable x) {
                x.printStackTrace();
            System.gc();
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (Exception e) {}
            }
            return bitmap;
        }
		/**
		 * Parses colorHex without its leading '#' as hex, so the result has no alpha byte: #ffffff
		 * gives 0x00FFFFFF (16777215), not Color.WHITE.
		 */
		public int getColorInt() {
			return Integer.parseInt(colorHex.substring(1), 16);
		}
		/**
		 * Color.parseColor adds full alpha, so #ffffff gives 0xFFFFFFFF; a parse failure returns
		 * 0.
		 */
		public int parseColorHex() {
			int i = 0;
			try {
				i = Color.parseColor(colorHex);
			} catch (Exception e) {}
			return i;
		}
	    /**
	     * Reads the whole SVG into one string and walks every six-digit #RRGGBB token. Returns 1
	     * when all tokens are the same string and stores that token in colorHex. Returns 2 when
	     * any token differs, the file is empty or reading fails. The comparison is case-sensitive,
	     * so #FF0000 and #ff0000 count as two colors. A file with no token is monochrome and keeps
	     * the white default.
	     */
	    public int detectColorMode() {
	    	String cString = null;
	        BufferedReader br = null;
	        boolean multiColorMode = false;
	        try {
	            // Only the clip picture asset folder is checked here; any other id, decal ids
	            // included, is opened as a file path.
	            InputStream is = id.startsWith(DecalLibrary.CLIPIC_PREFIX) ? assets.open(CLIPIC_DIR + path) : new FileInputStream(path);
	            br = new BufferedReader(new InputStreamReader(is));
	            StringBuilder sb = new StringBuilder();
	            String s = null;
	            while((s = br.readLine() ) != null){
	                sb.append(s);
	            }
	            String contents = null;
	            try {
		            contents = sb.toString();
	            } catch (Exception e) { 
	            	
				} catch (Error e) {
					
				}
	            
	            if (TextUtils.isEmpty(contents)) {
	            	multiColorMode = true;
	            } else {
		            // monochrome only if every hex color in the file is the same
		            Pattern pat = Pattern.compile("#[0-9a-fA-F]{6}");
		            Matcher m = pat.matcher(contents);
		            boolean init = false;
		            while (m.find()) {
		                String str = m.group();
		                if (init) {
		                	if (!cString.equals(str)) {
		                		multiColorMode = true;
		                		break;
		                	}
		                } else {
		                	init = true;
		                	cString = str;
		                }
		            }
	            }
	        } catch(Exception e){
	        	multiColorMode = true;
	        } catch(Error e){
	        	multiColorMode = true;
			} finally {
	            try {
	            	if (br != null) {
		                br.close();
	            	}
	            } catch(Exception e){
	            }
	        }
	        if (multiColorMode) {
	        	return 2; // multicolor
	        } else {
	        	if (cString != null) {
	        		colorHex = cString;
	        	}
	        	return 1; // monochrome
	        }
	    }
	    
	    /**
	     * The unmodified SVG, cached under the same key as loadSvg(false, 0f).
	     */
	    public com.larvalabs.svgandroid.SVG getSvg() {
	    	return loadSvg(false, 0f);
	    }
	    
	    /**
	     * Parses the SVG with optional blur and caches it under path_blur_radius, e.g.
	     * decal_39.svg_true_3.0. Open or parse failures return null and cache nothing, so the next
	     * call retries. Because the cache holds weak references, a result may be parsed again once
	     * callers drop it.
	     */
	    public com.larvalabs.svgandroid.SVG loadSvg(boolean blur, float radius) {
	    	InputStream is = null;
	    	String key = path + SEPARATOR + blur + SEPARATOR + radius;
	    	com.larvalabs.svgandroid.SVG svg = svgCache.get(key);
    		if (svg == null) {
		        try {
		            is = id.startsWith(DecalLibrary.DECALS_PREFIX) ? assets.open(DECALS_DIR + path) :
						id.startsWith(DecalLibrary.CLIPIC_PREFIX) ? assets.open(CLIPIC_DIR + path) :
		            new FileInputStream(path);
		            svg = SVGParser.getSVGFromInputStream(is, blur, radius);
		            svgCache.put(key, svg);
		        } catch(Exception e){
		        	svg = null;
		            e.printStackTrace();
		        } finally {
		            try {
		            	if (is != null) {
			                is.close();
		            	}
		            } catch(Exception e){}
		        }
    		}
	        return svg;
	    }
	    
	    
	    public com.larvalabs.svgandroid.SVG loadSvgSize(int fillColor, int borderColor) {
	    	return loadSvgSizeOptions(fillColor, borderColor, false, 0f);
	    }
	    
	    /**
	     * Like loadSvg, but the parser recolors the SVG with the given fill and border colors. All
	     * four options go into the key, e.g. barbola_008.svg_16777215_-1_false_0.0, so each color
	     * and blur combination is cached separately. Failures return null without printing.
	     */
	    public com.larvalabs.svgandroid.SVG loadSvgSizeOptions(int fillColor, int borderColor, boolean blur, float radius) {
	    	String key = path + SEPARATOR + fillColor + SEPARATOR + borderColor + SEPARATOR + blur + SEPARATOR + radius;
	    	com.larvalabs.svgandroid.SVG svg = svgCache.get(key);
    		if (svg == null) {
		        InputStream is = null;
		        try {
		            is = id.startsWith(DecalLibrary.DECALS_PREFIX) ? assets.open(DECALS_DIR + path) :
						id.startsWith(DecalLibrary.CLIPIC_PREFIX) ? assets.open(CLIPIC_DIR + path) :
		            new FileInputStream(path);
		            
		            svg = SVGParser.getSVGFromInputStream(is, fillColor, borderColor, blur, radius);
		            svgCache.put(key, svg);
		        } catch(Exception e){
		        	svg = null;
		        } finally {
		            try {
		            	if (is != null) {
			                is.close();
		            	}
		            } catch(Exception e){}
		        }
    		}
	    	return svg;
	    }
		
		/**
		 * True for a null id and for both built-in prefixes; downloaded items, whose ids are
		 * folder names, return false.
		 */
		public boolean isBuiltin() {
	    	return id == null || id.startsWith(DECALS_PREFIX) || id.startsWith(DecalLibrary.CLIPIC_PREFIX);
	    }
		
	}
	
	/**
	 * Static, so font items don't need a library instance.
	 */
	public static class FontItem {
		public static final int KIND_SYSTEM = 0;
        public static final int KIND_DOWNLOADED = 1;
		public Typeface typeface;
		public String name;
	    /**
	     * sys: plus the family for system fonts, asset: plus the asset path for bundled ones, the
	     * absolute .ttf path for downloaded ones, and null when a download folder had no .ttf.
	     */
	    public String source;
	    public String previewPath;//预览图
        public int kind = KIND_SYSTEM;//字体种类

        public static String DEFAULT_FAMILY = "serif";
        boolean selected;
	    boolean hidden = false;
	    int styleCode;

        /**
         * Names of every built-in font, system and bundled alike; isSystemFont matches against it.
         */
        String[] systemFamilies = "serif,bold,sans_serif,monospace,Anklepants,DISTGRG,england,KOMIKAX,Lucida Blackletter".split(",");

	    public FontItem() {
	    	
	    }
	    /**
	     * Compares with the literal serif, which is also DEFAULT_FAMILY's initial value and the
	     * first built-in name.
	     */
	    public boolean isDefault() {
            return "serif".equals(name);
	    }
	    public FontItem(Typeface typeface, String name) {
	    	this();
			this.typeface = typeface;
	    	this.name = name;
		}
	    public FontItem(Typeface typeface, String name, String previewPath, String source) {
	    	this();
	    	this.typeface = typeface;
	    	this.name = name;
	    	this.previewPath = previewPath;
	    	this.source = source;
	    }
        /**
         * Used for downloaded fonts: path becomes source, and styleCode feeds hasStyleFlag.
         */
        public FontItem(Typeface typeface, String name, String path, int styleCode) {
            this(typeface, name);
            this.source = path;
            this.styleCode = styleCode;
        }
		/**
		 * Every createLayer overload builds a TextPicture with this item's typeface. They differ
		 * in whether a background color is passed and in using an alignment versus isSeal with a
		 * radius.
		 */
		public TextPicture createLayer(String text, Align align, boolean shadow, float shadowAngle, float shadowDistance,
                boolean isBold, boolean isItalic) {
			return new TextPicture(typeface, text, align, shadow, shadowAngle, shadowDistance, isBold, isItalic);
		}
		public TextPicture createLayer(String text, boolean isSeal, float radius, Align vertical, boolean textShadow,
									   float textShadowLength, float textShadowAngle, boolean isBold, boolean isItalic) {
			return new TextPicture(typeface, text, isSeal, radius, vertical, textShadow, textShadowLength, textShadowAngle, isBold, isItalic);
		}

		public TextPicture createLayer(String text, int backgroundColor, Align align, boolean shadow, float shadowAngle, float shadowDistance,
                boolean isBold, boolean isItalic) {
			return new TextPicture(typeface, text, backgroundColor, align, shadow, shadowAngle, shadowDistance, isBold, isItalic);
		}
		public TextPicture createLayer(String text, int backgroundColor, boolean isSeal, float radius, Align vertical, boolean textShadow,
									   float textShadowLength, float textShadowAngle, boolean isBold, boolean isItalic) {
			return new TextPicture(typeface, text, backgroundColor, isSeal, radius, vertical, textShadow, textShadowLength, textShadowAngle, isBold, isItalic);
		}
		/**
		 * Downloaded fonts are created with styleCode 0, so they never set this flag.
		 */
		public boolean hasStyleFlag() {
			return styleCode == 7 || styleCode == 12;
		}
		
		public int getStyleCode() {
			return styleCode;
		}
		
		public void setSelected(boolean selected) {
			this.selected = selected;
		}
		
		public boolean isSelected() {
			return selected;
		}
        /**
         * True when name is null or empty, or equals one of systemFamilies exactly. Bundled asset
         * fonts such as england count as system, and so does a downloaded font whose folder
         * carries one of these names.
         */
        public boolean isSystemFont() {
            boolean isSystem = true;
            if (!TextUtils.isEmpty(name)) {
                if (!(systemFamilies != null && systemFamilies.length > 0)) return false;
                isSystem = false;
                for (String s : systemFamilies) {
                    if (name.equals(s)) {
                        isSystem = true;
                        break;
                    }
                }
            }
            return isSystem;
        }
	}
}
