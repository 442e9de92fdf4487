/*
 * Builds the list of resources available on the device for one resource type and copies their
 * download state onto items shown elsewhere. loadResources puts items scanned from the type's
 * storage directory ahead of items bundled in the APK assets or built from fixed lists. Frame,
 * PIP, mirror and collage directories are read through one JSON file per template folder, via
 * loadTemplateFromDir and parseTemplateJson. Other types take their id from the folder name and
 * look for a thumbnail inside it. applyConfigState and applyListState then match items against
 * such a list by id and description. All members are static and share no state.
 */
package com.torrorex.photo.resdownload.dispatch;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.torrorex.photo.resdownload.ResDownloadConfig.ResourceType;
import com.torrorex.photo.resdownload.filter.FrameFileFilter;
import com.torrorex.photo.resdownload.filter.JsonFileFilter;
import com.torrorex.photo.resdownload.filter.TemplateDirFilter;
import com.torrorex.photo.resdownload.model.ResourceGroup;
import com.torrorex.photo.resdownload.model.ResourceItem;
import com.torrorex.photo.resdownload.model.ResourceItem.DataSource;
import com.torrorex.photo.resdownload.model.ResourceItem.DownloadState;
import com.torrorex.photo.resdownload.model.ResourceSection;
import com.torrorex.photo.resdownload.sort.EntryComparator;
import com.torrorex.photo.resdownload.util.ResourcePaths;
import com.torrorex.photo.resdownload.util.ThumbNameResolver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import com.torrorex.photo.resdownload.util.ResourceUnzipper;

/**
 * 本地资源加载 处理类
 */
public class ResourceLoader {

	/**
	 * For each item in rg.items and each section's t, finds the first entry of the scanned list
	 * with the same id and an equal non-empty description, skipping asset-sourced entries. It then
	 * copies category, title and url, marks the item DOWNLOADED with sortIndex 100, and clears
	 * version to 0. Items with no match are left untouched.
	 */
	public static void applyConfigState(List<ResourceItem> diskResourceList,
			ResourceGroup rg) {

		if (rg.items != null) {
			for (ResourceItem ri : rg.items) {
				// A plain nested scan, so the cost grows with items times scanned entries.
				for (ResourceItem state : diskResourceList) {
					// 没有下载过 就没有状态信息不需要保存不参与状态加载
					if (state.id == ri.id
							&& state.source != ResourceItem.DataSource.SAVE_STATE_ASSET) {
						// The description works as a family tag ("Frame", "PIP", "Puzzle",
						// "Stickers" are set in scanDiskDir), so an entry whose description was
						// never set cannot match anything.
						if (!TextUtils.isEmpty(state.description) && state.description.equals(ri.description)){
							ri.sortIndex = 100;
							ri.status = DownloadState.DOWNLOADED;// 本地
							ri.category = state.category;// 本地资源
															// category记录的file资源
															// 目录标示是否记载本地资源
							ri.title = state.title;
							ri.version = 0;
							ri.url = state.url;
							// Stops at the first matching entry, so later entries with the same id
							// and description are ignored.
							break;
						}
					}
				}
			}
		}
		if (rg.sections != null) {
			for (ResourceSection rs : rg.sections) {
				for (ResourceItem state : diskResourceList) {
					// 没有下载过就没有状态信息 不需要保存
					if (rs.t != null) {
						if (state.id == ((ResourceItem) rs.t).id && state.source != ResourceItem.DataSource.SAVE_STATE_ASSET){
							
							if (!TextUtils.isEmpty(state.description) && state.description.equals(((ResourceItem) rs.t).description)){
								((ResourceItem) rs.t).sortIndex = 100;
								((ResourceItem) rs.t).status = DownloadState.DOWNLOADED;// 本地
								((ResourceItem) rs.t).category = state.category; // 本地资源
																	// category记录的file资源
																	// 目录标示是否记载本地资源
								((ResourceItem) rs.t).title = state.title;
								((ResourceItem) rs.t).version = 0;
								((ResourceItem) rs.t).url = state.url;
								break;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Same matching as applyConfigState over a flat list, returning at once when the list is null.
	 * The difference is that a matched item that had a positive version becomes locked: version 3
	 * gives locked = true, then version 0.
	 */
	public static void applyListState(List<ResourceItem> diskResourceList, List<ResourceItem> sl) {
		if (null == sl) {
			return;
		}
		for (ResourceItem ri : sl) {
			for (ResourceItem state : diskResourceList) {
				// 没有下载过就没有状态信息 不需要保存
				if (state.id == ri.id && state.source != ResourceItem.DataSource.SAVE_STATE_ASSET){
					if (!TextUtils.isEmpty(state.description) && state.description.equals(ri.description)){
						ri.sortIndex = 100;
						ri.status = DownloadState.DOWNLOADED;// 本地
						ri.category = state.category;// 本地资源 category记录的file资源目录标示是否记载本地资源
						ri.title = state.title;
						
						// This test must run before version is zeroed below; with the two steps
						// swapped, no item would ever be locked.
						if(ri.version > 0){
							ri.locked = true;
						}
						ri.version = 0;
						ri.url = state.url;
						break;
					}
				}
			}
		}
	}


	/**
	 * Disk entries come first, then built-in ones, and nothing is de-duplicated, so the same id
	 * can appear once from each source. A null type yields an empty list.
	 */
	public static List<ResourceItem> loadResources(Context context, ResourceType rt) {
		List<ResourceItem> resourceList = new ArrayList<ResourceItem>();
		if (rt == null)
            return resourceList;
		resourceList.addAll(loadDiskResources(rt));
		resourceList.addAll(loadBuiltinResources(context, rt));
		return resourceList;
	}

	private static List<ResourceItem> loadDiskResources(ResourceType rt) {
		// An empty directory path from ResourcePaths makes scanDiskDir return an empty list.
		return scanDiskDir(ResourcePaths.resolveDirectory(rt), rt);
	}

	private static List<ResourceItem> scanDiskDir(String rPath, ResourceType rt) {
		List<ResourceItem> s = new ArrayList<ResourceItem>();
		if (TextUtils.isEmpty(rPath))
            return s;
		ResourceItem rs;
		File desDir = new File(rPath);
		if (!desDir.exists() || !desDir.isDirectory())
            return s;
		// Each frame folder is handled inside its own try, so one bad folder does not stop the
		// scan. A null from loadTemplateFromDir makes the next line throw, and that folder is
		// skipped.
		if (rt == ResourceType.TYPE_FRAME) {
			File[] files = desDir.listFiles(new FrameFileFilter());
			if (null != files) {
				for (File f : files) {
					try {
						rs = loadTemplateFromDir(f, rt);
						rs.source = DataSource.SAVE_STATE_DISK;
						rs.description = "Frame";
						s.add(rs);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} else if (rt == ResourceType.TYPE_PIP || rt == ResourceType.TYPE_MIRROR || rt == ResourceType.TYPE_COLLAGE) {
			File[] files = desDir.listFiles(new TemplateDirFilter());
			for (File f : files) {
				rs = loadTemplateFromDir(f, rt);
				if (rs == null)
                    continue;
				if (rt == ResourceType.TYPE_PIP) {
					if (rs.flag == 3) {
						rs.source = DataSource.SAVE_STATE_DISK;
						rs.description = "PIP";
						s.add(rs);
					}
				}
				if (rt == ResourceType.TYPE_MIRROR) {
					if (rs.flag == 4) {
						rs.source = DataSource.SAVE_STATE_DISK;

						s.add(rs);
					}
				}
				if (rt == ResourceType.TYPE_COLLAGE) {
					if (rs.flag == 1 || rs.flag == 2) {
						rs.description = "Puzzle";
						rs.source = DataSource.SAVE_STATE_DISK;
						s.add(rs);
					}
				}
			}
		} else {
			// Every other type: each subdirectory name, with rt.prefix removed, must parse as an
			// int. A folder named prefix plus "12" gets id 12, and a non-numeric name is skipped.
			String[] names = desDir.list();// 目录
			File t;
			for (String dirName : names) {
				t = new File(desDir, dirName);
				if (t.exists() && t.isDirectory()) {

					rs = new ResourceItem();
					try {
						// String.replace removes every occurrence of the prefix, not only a
						// leading one.
						rs.id = Integer.parseInt(dirName.replace(rt.prefix, ""));
					} catch (Exception e) {
						continue;
					}
					String thumb = ThumbNameResolver.thumbFileName(rt, rs.id);
					rs.category = desDir.getAbsolutePath() + File.separator + dirName;
					rs.url = desDir.getAbsolutePath() + File.separator + dirName + File.separator + thumb;
					File thumbFile = new File(rs.url);
					// Fallback when the expected thumbnail is absent. Any file whose name contains
					// "thumb" is taken, and the last such file in the listing wins. For halo, a
					// later ".jpg" also overrides.
					if (!thumbFile.exists()) {
						// Reassigning names does not disturb the outer loop, because its for-each
						// already holds the original array.
						names = t.list();
						for (String fileName : names) {
							if (TextUtils.isEmpty(fileName))
                                continue;
							if (fileName.contains("thumb")){
								String thumbPath = desDir.getAbsolutePath() + File.separator + dirName + File.separator + fileName;
								rs.url = thumbPath;
							}
							if (rt == ResourceType.TYPE_HALO && fileName.toLowerCase().contains(".jpg")) {
								rs.url = desDir.getAbsolutePath() + File.separator + dirName + File.separator + fileName;
							}
						}
					}
					if (rt == ResourceType.TYPE_DECALS || rt == ResourceType.TYPE_FACE_PLUS || rt == ResourceType.TYPE_TTF
							|| rt == ResourceType.TYPE_CLIPIC || rt == ResourceType.TYPE_CLIPICT_TEXT) {
						rs.title = dirName;
					}
					// A double-exposure folder whose chosen thumbnail still does not exist is
					// deleted recursively and left out of the result.
					if (rt == ResourceType.TYPE_DOUBLE_EXPOSURE) {
						// 缩略图缺失时删除整个资源目录
						if (!new File(rs.url).exists() && new File(rs.category).exists()) {
							ResourceUnzipper.deleteRecursively(new File(rs.category));
							continue;
						}
					}
					rs.downloadTime = t.lastModified();
					rs.sortIndex = 100;
					rs.status = DownloadState.DOWNLOADED;// 本地
					rs.source = DataSource.SAVE_STATE_DISK;
					if (rt == ResourceType.TYPE_STICKER){
						rs.description = "Stickers";
					}
					s.add(rs);
				} else if (!dirName.endsWith(".zip"))
					// Stray files are deleted, but a .zip may be a download still in progress.
					t.delete();
			}
			// Only this branch sorts its results; the frame and template branches keep the order
			// returned by listFiles.
			if (!s.isEmpty()) {
				Collections.sort(s, new EntryComparator());
			}
		}

		return s;
	}
	
	

	/**
	 * Decals, clipics, fonts and face templates come from fixed lists, and PIP and collage from
	 * asset template folders. Every other type lists rt.folder in the assets. If listing throws,
	 * the items added before the failure are still returned.
	 */
	private static List<ResourceItem> loadBuiltinResources(Context context, ResourceType rt) {
		List<ResourceItem> resourceList = new ArrayList<ResourceItem>();
		if (rt == ResourceType.TYPE_DECALS) {
			resourceList = builtinDecals();
		} else if (rt == ResourceType.TYPE_CLIPIC) {
			resourceList = builtinClipics();
		} else if (rt == ResourceType.TYPE_TTF) {
			resourceList = builtinFonts();
		} else if (rt == ResourceType.TYPE_FACE_PLUS) {
			resourceList = builtinFaceTemplates();
		} else if (rt == ResourceType.TYPE_PIP) {
			resourceList = loadAssetPipTemplates(context, rt, 2);
		} else if (rt == ResourceType.TYPE_COLLAGE) {
			resourceList = loadAssetCollageTemplates(context, rt);
		} else {
			try {
				String desPath = rt.folder;
				AssetManager am = context.getAssets();
				String[] names = am.list(desPath);
				ResourceItem ri;
				for (String tmpStr : names) {
					ri = new ResourceItem();
					// Each asset type has its own naming rule. Light uses "<id>.jpg", and texture
					// render uses folder "tr_<id>" holding "<id>.jpg". Background strips ".jpg",
					// ".png" and "texture_", so "texture_7.png" gives 7. Clipict text uses folder
					// "clipictext_<id>".
					if (rt == ResourceType.TYPE_LIGHT) {
						try {
							ri.id = Integer.parseInt(tmpStr.replace(".jpg", ""));
						} catch (Exception e) {
							continue;
						}
						ri.url = desPath + File.separator + tmpStr;
					} else if (rt == ResourceType.TYPE_TEXTURE_RENDER) {
						try {
							ri.id = Integer.parseInt(tmpStr.replace("tr_", ""));
						} catch (Exception e) {
							continue;
						}
						ri.url = desPath + File.separator + tmpStr + File.separator + ri.id + ".jpg";
					} else if (rt == ResourceType.TYPE_BACKGROUND) {
						try {
							ri.id = Integer.parseInt(tmpStr.replace(".jpg", "").replace(".png", "").replace("texture_", ""));
						} catch (Exception e) {
							continue;
						}
						ri.url = desPath + File.separator + tmpStr;
					} else if (rt == ResourceType.TYPE_CLIPICT_TEXT) {
						try {
							ri.id = Integer.parseInt(tmpStr.replace("clipictext_", ""));
						} catch (Exception e) {
							continue;
						}
						ri.title = tmpStr;
						ri.url = desPath + File.separator + tmpStr + File.separator + tmpStr + "_thumb.jpg";
					} else {
						try {
							String prefix = rt.prefix;
							// Frame asset folders are parsed with the literal "frame" prefix
							// instead of rt.prefix. Their thumbnail is forced to "<id>_thumb.png"
							// in place of the resolver's name.
							if(rt == ResourceType.TYPE_FRAME){
								prefix = "frame";
							}
							int id = Integer.parseInt(tmpStr.replace(prefix, ""));
							if (rt == ResourceType.TYPE_STICKER || rt == ResourceType.TYPE_EMOJI){
								// Sticker and emoji asset ids are shifted by 20000, so a folder
								// whose number is 5 gets id 20005.
								id += 20000;
							}
							ri.id = id;
						} catch (Exception ex) {
							continue;
						}
						String thumb = ThumbNameResolver.thumbFileName(rt, ri.id);
						ri.url = desPath + File.separator + tmpStr + File.separator + thumb;
						if (rt == ResourceType.TYPE_FRAME){
							ri.url = desPath + File.separator + tmpStr + File.separator + ri.id + "_thumb.png";
						}
					}
					// Only city items record their asset folder as category.
					if (rt == ResourceType.TYPE_CITY){
						ri.category = desPath + File.separator + tmpStr;
					}
					ri.sortIndex = 100;
					ri.status = DownloadState.DOWNLOADED;
					// Marked as asset-sourced, so applyConfigState and applyListState never use
					// these entries as a source of state.
					ri.source = DataSource.SAVE_STATE_ASSET;
					resourceList.add(ri);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return resourceList;
	}

	/**
	 * Returns the JSON text for an asset template folder, or null when none exists or reading
	 * fails. It prefers "<folder>_config.json": for "pip/p1" it looks for "pip/p1/p1_config.json".
	 * Otherwise it takes the first ".json" file in the listing. File is used here only to take the
	 * last path segment.
	 */
	private static String readAssetConfigJson(AssetManager am, String assetDirPath) {
		String r = null;
		try {
			File assetDir = new File(assetDirPath);
			String configJsonPath = assetDirPath + File.separator + assetDir.getName() + "_config.json";
			if (!Arrays.asList(am.list(assetDirPath)).contains(assetDir.getName() + "_config.json")) {
				String[] fs = am.list(assetDirPath);
				for (String f : fs) {
					if (f.endsWith(".json")) {
						InputStream input = am.open(assetDirPath + File.separator + f);
						int length = input.available();
						byte[] buffer = new byte[length];
						input.read(buffer);
						r = new String(buffer, "utf-8");
						input.close();
						break;
					}
				}
			} else {
				InputStream input = am.open(configJsonPath);
				int length = input.available();
				byte[] buffer = new byte[length];
				input.read(buffer);
				r = new String(buffer, "utf-8");
				input.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			r = null;
		}
		return r;
	}

	/**
	 * Treats each entry directly under rt.folder as one template folder. A folder with no readable
	 * JSON passes null to parseTemplateJson, whose JSONObject constructor then fails, so that
	 * folder yields null and is skipped.
	 */
	private static List<ResourceItem> loadAssetPipTemplates(Context context, ResourceType rt, int tag) {
		String desPath = rt.folder;
		List<ResourceItem> resourceList = new ArrayList<ResourceItem>();
		AssetManager am = context.getAssets();
		try {
			String[] names = am.list(desPath);
			ResourceItem ri;
			for (String tmpStr : names) {
				String resPath = desPath + File.separator + tmpStr;
				String config = readAssetConfigJson(am, resPath);
				ri = parseTemplateJson(resPath, config, rt);
				if (ri != null) {
					ri.source = DataSource.SAVE_STATE_ASSET;
					resourceList.add(ri);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return resourceList;
	}

	/**
	 * Collage assets are nested one level deeper: group folders under rt.folder, each holding
	 * template folders that are read like PIP ones.
	 */
	private static List<ResourceItem> loadAssetCollageTemplates(Context context, ResourceType rt) {
		String desPath = rt.folder;
		List<ResourceItem> resourceList = new ArrayList<ResourceItem>();
		AssetManager am = context.getAssets();
		try {
			String[] names = am.list(desPath);
			ResourceItem ri;
			for (String firstDir : names) {
				String[] fs = am.list(desPath + File.separator + firstDir);
				for (String f : fs) {
					String resPath = desPath + File.separator + firstDir + File.separator + f;
					String config = readAssetConfigJson(am, resPath);
					ri = parseTemplateJson(resPath, config, rt);
					if (ri != null) {
						ri.source = DataSource.SAVE_STATE_ASSET;
						resourceList.add(ri);
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return resourceList;
	}

	/**
	 * 模版资源配置文件夹路径，不存在时返回 null
	 */
	private static String getConfigDir(ResourceType rt) {
		// Yields "<type directory>/config" only when that path exists as a directory; otherwise
		// null, including when the type has no directory.
		String path = null;
		String desDir = ResourcePaths.resolveDirectory(rt);
		if (!TextUtils.isEmpty(desDir)) {
			path = desDir + File.separator + "config";
			File f = new File(path);
			if (!f.exists() || !f.isDirectory()) {
				path = null;
			}
		}
		return path;
	}

	/**
	 * 内部 人脸模板数据
	 */
	private static List<ResourceItem> builtinFaceTemplates() {
		// Three fixed face templates with ids 1, 5 and 6, each pointing to an icon inside its
		// asset folder.
		List<ResourceItem> s = new ArrayList<ResourceItem>();
		ResourceItem r1 = new ResourceItem();
		r1.id = 1;
		r1.title = "fp_14";
		r1.url = "face_plus/fp_14/icon.jpg";
		r1.sortIndex = 100;
		r1.status = DownloadState.DOWNLOADED;
		r1.source = DataSource.SAVE_STATE_ASSET;

		ResourceItem r2 = new ResourceItem();
		r2.id = 5;
		r2.title = "fp_17";
		r2.url = "face_plus/fp_17/icon.jpg";
		r2.sortIndex = 100;
		r2.status = DownloadState.DOWNLOADED;
		r2.source = DataSource.SAVE_STATE_ASSET;

		ResourceItem r3 = new ResourceItem();
		r3.id = 6;
		r3.title = "fp_25";
		r3.url = "face_plus/fp_25/icon.jpg";
		r3.sortIndex = 100;
		r3.status = DownloadState.DOWNLOADED;
		r3.source = DataSource.SAVE_STATE_ASSET;

		s.add(r1);
		s.add(r2);
		s.add(r3);
		return s;
	}

	/**
	 * 内部贴花素材
	 */
	private static List<ResourceItem> builtinDecals() {
		List<ResourceItem> s = new ArrayList<ResourceItem>();
		// Decal ids follow list position 0 to 4, independent of the number inside each thumbnail
		// name.
		ResourceItem r1 = decalItem(0, "decals/decal_39_thumb.png");
		ResourceItem r2 = decalItem(1, "decals/decal_98_thumb.png");
		ResourceItem r3 = decalItem(2, "decals/decal_110_thumb.png");
		ResourceItem r4 = decalItem(3, "decals/decal_115_thumb.png");
		ResourceItem r5 = decalItem(4, "decals/decal_117_thumb.png");
		s.add(r1);
		s.add(r2);
		s.add(r3);
		s.add(r4);
		s.add(r5);
		return s;
	}

	/**
	 * Shared shape for built-in decals: the title is "DECALS_ID" plus the id, e.g. "DECALS_ID3",
	 * and the item is marked downloaded from assets.
	 */
	private static ResourceItem decalItem(int id, String url) {
		ResourceItem re = new ResourceItem();
		re.id = id;
		re.title = "DECALS_ID" + id;
		re.url = url;
		re.sortIndex = 100;
		re.status = DownloadState.DOWNLOADED;
		re.source = DataSource.SAVE_STATE_ASSET;
		return re;
	}

	private static List<ResourceItem> builtinClipics() {
		List<ResourceItem> s = new ArrayList<ResourceItem>();
		s.add(clipicItem(0, "clipic/barbola_008_thumb.jpg"));
		s.add(clipicItem(1, "clipic/barbola_009_thumb.jpg"));
		s.add(clipicItem(2, "clipic/barbola_010_thumb.jpg"));
		s.add(clipicItem(3, "clipic/barbola_011_thumb.jpg"));
		s.add(clipicItem(4, "clipic/barbola_012_thumb.jpg"));
		s.add(clipicItem(5, "clipic/barbola_013_thumb.jpg"));
		s.add(clipicItem(6, "clipic/03_thumb.jpg"));
		s.add(clipicItem(7, "clipic/04_thumb.jpg"));
		return s;
	}

	/**
	 * Same shape as decalItem, with the title "CLIPIC_ID" plus the id.
	 */
	private static ResourceItem clipicItem(int id, String url) {
		ResourceItem re = new ResourceItem();
		re.id = id;
		re.title = "CLIPIC_ID" + id;
		re.url = url;
		re.sortIndex = 100;
		re.status = DownloadState.DOWNLOADED;
		re.source = DataSource.SAVE_STATE_ASSET;
		return re;
	}

	/**
	 * All nine fonts carry id 0, so only the title tells them apart.
	 */
	private static List<ResourceItem> builtinFonts() {
		List<ResourceItem> s = new ArrayList<ResourceItem>();

		ResourceItem r1 = new ResourceItem();
		r1.id = 0;
		r1.title = "serif";
		r1.url = "font/serif.jpg";
		r1.sortIndex = 100;
		r1.status = DownloadState.DOWNLOADED;
		r1.source = DataSource.SAVE_STATE_ASSET;

		ResourceItem r2 = new ResourceItem();
		r2.id = 0;
		r2.title = "bold";
		r2.url = "font/bold.jpg";
		r2.sortIndex = 100;
		r2.status = DownloadState.DOWNLOADED;
		r2.source = DataSource.SAVE_STATE_ASSET;

		ResourceItem r3 = new ResourceItem();
		r3.id = 0;
		r3.title = "sans_serif";
		r3.url = "font/sans_serif.jpg";
		r3.sortIndex = 100;
		r3.status = DownloadState.DOWNLOADED;
		r3.source = DataSource.SAVE_STATE_ASSET;

		ResourceItem r4 = new ResourceItem();
		r4.id = 0;
		r4.title = "monospace";
		r4.url = "font/monospace.jpg";
		r4.sortIndex = 100;
		r4.status = DownloadState.DOWNLOADED;
		r4.source = DataSource.SAVE_STATE_ASSET;

		ResourceItem r5 = new ResourceItem();
		r5.id = 0;
		r5.title = "Anklepants";
		r5.url = "font/Anklepants.jpg";
		r5.sortIndex = 100;
		r5.status = DownloadState.DOWNLOADED;
		r5.source = DataSource.SAVE_STATE_ASSET;

		ResourceItem r6 = new ResourceItem();
		r6.id = 0;
		r6.title = "DISTGRG";
		r6.url = "font/DISTGRG.jpg";
		r6.sortIndex = 100;
		r6.status = DownloadState.DOWNLOADED;
		r6.source = DataSource.SAVE_STATE_ASSET;

		ResourceItem r7 = new ResourceItem();
		r7.id = 0;
		r7.title = "england";
		r7.url = "font/england.jpg";
		r7.sortIndex = 100;
		r7.status = DownloadState.DOWNLOADED;
		r7.source = DataSource.SAVE_STATE_ASSET;

		ResourceItem r8 = new ResourceItem();
		r8.id = 0;
		r8.title = "KOMIKAX";
		r8.url = "font/KOMIKAX.jpg";
		r8.sortIndex = 100;
		r8.status = DownloadState.DOWNLOADED;
		r8.source = DataSource.SAVE_STATE_ASSET;

		ResourceItem r9 = new ResourceItem();
		r9.id = 0;
		r9.title = "Lucida Blackletter";
		r9.url = "font/LucidaBlackletter.jpg";
		r9.sortIndex = 100;
		r9.status = DownloadState.DOWNLOADED;
		r9.source = DataSource.SAVE_STATE_ASSET;

		s.add(r1);
		s.add(r2);
		s.add(r3);
		s.add(r4);
		s.add(r5);
		s.add(r6);
		s.add(r7);
		s.add(r8);
		s.add(r9);
		return s;
	}

	/**
	 * Reads a template folder that must contain exactly one JSON file. With zero or several, it
	 * calls dir.delete() and returns null; File.delete removes only an empty directory. The whole
	 * file is read into a buffer sized by available() and decoded as UTF-8.
	 */
	private static ResourceItem loadTemplateFromDir(File dir, ResourceType rt) {
		ResourceItem ri = null;
		if (dir == null || !dir.exists() || !dir.isDirectory())
            return ri;
		File[] files = dir.listFiles(new JsonFileFilter());
		if (files == null || files.length != 1) { // 目录下只能有唯一一个文本文件
			dir.delete();
		} else {
			File file = files[0];
			try {
				FileInputStream in = new FileInputStream(file);
				byte[] buffer = new byte[in.available()];
				int num = in.read(buffer);
				// A read result of -1 leaves ri null.
				if (num < 0) {
					in.close();
				} else {
					in.close();
					String res = new String(buffer, "utf-8");
					ri = parseTemplateJson(dir.getAbsolutePath(), res, rt);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return ri;
	}

	/**
	 * Builds an item from template JSON; keys that are missing leave the item's defaults. Frame
	 * reads frame_id, frame_name and thumb_pic_name, and template types read template_id,
	 * thumb_name and template_type. A non-empty dirPath is prefixed to the thumbnail, so "/d/t1"
	 * with "t.png" gives "/d/t1/t.png". Bad or null JSON returns null.
	 */
	private static ResourceItem parseTemplateJson(String dirPath, String job, ResourceType rt) {
		ResourceItem ri = null;
		try {
			JSONObject obj = new JSONObject(job);
			ri = new ResourceItem();
			if (rt == ResourceType.TYPE_FRAME) {
				if (obj.has("frame_id")) {
					ri.id = obj.getInt("frame_id");
				}
				if (obj.has("frame_name")) {
					ri.title = obj.getString("frame_name");
				}
				if (obj.has("thumb_pic_name")) {
					if (TextUtils.isEmpty(dirPath)) {
						ri.url = obj.getString("thumb_pic_name");
					} else {
						ri.url = dirPath + File.separator + obj.getString("thumb_pic_name");
					}
				}
			} else if (rt == ResourceType.TYPE_PIP || rt == ResourceType.TYPE_MIRROR || rt == ResourceType.TYPE_COLLAGE) {
				if (obj.has("template_id")) {
					ri.id = obj.getInt("template_id");
				}
				if (obj.has("thumb_name")) {
					if (TextUtils.isEmpty(dirPath)) {
						ri.url = obj.getString("thumb_name");
					} else {
						ri.url = dirPath + File.separator + obj.getString("thumb_name");
					}
				}
				if (obj.has("template_type")) {
					ri.flag = obj.getInt("template_type");
				}
			}
			// category keeps the template folder, which applyConfigState and applyListState later
			// copy onto matched items.
			ri.category = dirPath;// 本地文件目录
			File dirFile = new File(dirPath);
			// File.lastModified returns 0 when no file exists at the path.
			ri.downloadTime = dirFile.lastModified();
			ri.sortIndex = 100;
			ri.status = DownloadState.DOWNLOADED;// 本地
		} catch (Exception e) {
			e.printStackTrace();
			ri = null;
		}
		return ri;
	}

}
