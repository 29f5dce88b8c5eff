// Stand-in for the support library's FileProvider (android.support.v4.content.FileProvider), which the
// served support-v4 r7 does not have. A small content provider: the manifest's meta-data
// android.support.FILE_PROVIDER_PATHS names an xml (res/xml/file_paths) of roots, <files-path> (under the
// app's files dir) and <external-path> (under external storage), e.g. <files-path name="files" path="."/>;
// a file under a root is shared as content://<authority>/<name>/<path below the root>, and the provider
// opens, describes and deletes it.
package android.support.v4.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class FileProvider extends ContentProvider {

	private static final String META_DATA_FILE_PROVIDER_PATHS = "android.support.FILE_PROVIDER_PATHS";

	/** Roots by authority: name -> canonical directory. */
	private static final Map<String, Map<String, File>> ROOTS = new HashMap<String, Map<String, File>>();

	private Map<String, File> roots;

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public void attachInfo(Context context, ProviderInfo info) {
		// Unlike the support FileProvider, this neither rejects an exported provider nor requires
		// grantUriPermissions.
		super.attachInfo(context, info);
		roots = getRoots(context, info.authority.split(";")[0]);
	}

	/**
	 * The content:// uri of file for the provider with the given authority.
	 * @throws IllegalArgumentException if file is not under one of the provider's roots
	 */
	public static Uri getUriForFile(Context context, String authority, File file) {
		Map<String, File> roots = getRoots(context, authority);
		String path;
		try {
			path = file.getCanonicalPath();
		} catch (IOException e) {
			throw new IllegalArgumentException("Failed to resolve canonical path for " + file);
		}
		// the deepest root that holds the file
		Map.Entry<String, File> best = null;
		for (Map.Entry<String, File> root : roots.entrySet()) {
			String rootPath = root.getValue().getPath();
			if (isUnder(path, rootPath)
					&& (best == null || rootPath.length() > best.getValue().getPath().length())) {
				best = root;
			}
		}
		if (best == null) {
			throw new IllegalArgumentException("Failed to find configured root that contains " + path);
		}
		String rootPath = best.getValue().getPath();
		String relative = path.substring(rootPath.endsWith("/") ? rootPath.length() : rootPath.length() + 1);
		return new Uri.Builder().scheme("content").authority(authority)
				.encodedPath(Uri.encode(best.getKey()) + '/' + Uri.encode(relative, "/")).build();
	}

	private static boolean isUnder(String path, String rootPath) {
		if (path.equals(rootPath)) {
			return true;
		}
		return path.startsWith(rootPath.endsWith("/") ? rootPath : rootPath + "/");
	}

	private static synchronized Map<String, File> getRoots(Context context, String authority) {
		Map<String, File> roots = ROOTS.get(authority);
		if (roots == null) {
			try {
				roots = parseRoots(context, authority);
			} catch (Exception e) {
				throw new IllegalArgumentException("Failed to parse " + META_DATA_FILE_PROVIDER_PATHS + " meta-data", e);
			}
			ROOTS.put(authority, roots);
		}
		return roots;
	}

	private static Map<String, File> parseRoots(Context context, String authority) throws Exception {
		PackageManager pm = context.getPackageManager();
		ProviderInfo info = pm.resolveContentProvider(authority, PackageManager.GET_META_DATA);
		if (info == null) {
			throw new IllegalArgumentException("Couldn't find meta-data for provider with authority " + authority);
		}
		XmlResourceParser in = info.loadXmlMetaData(pm, META_DATA_FILE_PROVIDER_PATHS);
		if (in == null) {
			throw new IllegalArgumentException("Missing " + META_DATA_FILE_PROVIDER_PATHS + " meta-data");
		}
		Map<String, File> roots = new HashMap<String, File>();
		try {
			int type;
			while ((type = in.next()) != XmlPullParser.END_DOCUMENT) {
				if (type != XmlPullParser.START_TAG) {
					continue;
				}
				String tag = in.getName();
				String name = in.getAttributeValue(null, "name");
				String path = in.getAttributeValue(null, "path");
				File base = null;
				// Only these two tags give roots. cache-path and the external files, cache and
				// media paths, which the support class maps, are skipped, so files under them get
				// no uri.
				if ("files-path".equals(tag)) {
					base = context.getFilesDir();
				} else if ("external-path".equals(tag)) {
					base = Environment.getExternalStorageDirectory();
				}
				// A root without a name is skipped here, whereas the support class throws
				// IllegalArgumentException for an empty name.
				if (base != null && !TextUtils.isEmpty(name)) {
					File dir = TextUtils.isEmpty(path) ? base : new File(base, path);
					roots.put(name, dir.getCanonicalFile());
				}
			}
		} finally {
			in.close();
		}
		return roots;
	}

	/** The file a content:// uri of this provider stands for. */
	private File getFileForUri(Uri uri) {
		String path = uri.getEncodedPath();
		int splitIndex = path.indexOf('/', 1);
		String tag = Uri.decode(path.substring(1, splitIndex < 0 ? path.length() : splitIndex));
		String relative = splitIndex < 0 ? "" : Uri.decode(path.substring(splitIndex + 1));
		File root = roots.get(tag);
		if (root == null) {
			throw new IllegalArgumentException("Unable to find configured root for " + uri);
		}
		File file;
		try {
			file = new File(root, relative).getCanonicalFile();
		} catch (IOException e) {
			throw new IllegalArgumentException("Failed to resolve canonical path for " + uri);
		}
		if (!isUnder(file.getPath(), root.getPath())) {
			throw new SecurityException("Resolved path jumped beyond configured root");
		}
		return file;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		File file = getFileForUri(uri);
		if (projection == null) {
			projection = new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE };
		}
		String[] cols = new String[projection.length];
		Object[] values = new Object[projection.length];
		int i = 0;
		for (String col : projection) {
			if (OpenableColumns.DISPLAY_NAME.equals(col)) {
				cols[i] = OpenableColumns.DISPLAY_NAME;
				values[i++] = file.getName();
			} else if (OpenableColumns.SIZE.equals(col)) {
				cols[i] = OpenableColumns.SIZE;
				values[i++] = file.length();
			}
		}
		String[] outCols = new String[i];
		Object[] outValues = new Object[i];
		System.arraycopy(cols, 0, outCols, 0, i);
		System.arraycopy(values, 0, outValues, 0, i);
		MatrixCursor cursor = new MatrixCursor(outCols, 1);
		cursor.addRow(outValues);
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		File file = getFileForUri(uri);
		int lastDot = file.getName().lastIndexOf('.');
		if (lastDot >= 0) {
			String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.getName().substring(lastDot + 1));
			if (mime != null) {
				return mime;
			}
		}
		return "application/octet-stream";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("No external inserts");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("No external updates");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return getFileForUri(uri).delete() ? 1 : 0;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		return ParcelFileDescriptor.open(getFileForUri(uri), ParcelFileDescriptor.parseMode(mode));
	}
}
