// Device stand-in: the phone's media apps. A MediaStore stand-in provider serves the images of a folder
// (the "gallery"), takes the app's inserts and deletes and answers its delete requests as a user who allows
// them; a share comes from the gallery app (its MediaStore items); the camera app writes a picture where the app asks.
package device;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static org.robolectric.Shadows.shadowOf;

class Media {

    static final String DELETE_REQUEST = "device.action.DELETE_REQUEST";
    static File galleryDir;
    static final List<File> images = new ArrayList<>();
    final Device device;

    Media(Device device) {
        this.device = device;
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        Robolectric.setupContentProvider(Folders.class, Folders.AUTHORITY);
        shadowOf(device.app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA_ANY, true);
    }

    String gallery(String dir) {
        galleryDir = new File(dir);
        images.clear();
        File[] fs = galleryDir.listFiles();
        if (fs != null) {
            java.util.Arrays.sort(fs);
            for (File f : fs) if (isImage(f)) {
                images.add(f);
                serve(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, images.size()), f);
            }
        }
        return "gallery has " + images.size() + " images of " + dir;
    }

    static boolean isImage(File f) {
        String n = f.getName().toLowerCase(Locale.ROOT);
        return f.isFile() && (n.endsWith(".jpg") || n.endsWith(".jpeg") || n.endsWith(".png"));
    }

    String share(List<String> files) throws Exception {
        ArrayList<Uri> uris = new ArrayList<>();
        for (String name : files) {
            File f = new File(name).getAbsoluteFile();
            if (!f.getPath().startsWith(android.os.Environment.getExternalStorageDirectory().getPath() + "/")) {
                // the sharing app's file is on the phone: it comes to the phone's Pictures folder first
                File pictures = new File(android.os.Environment.getExternalStorageDirectory(), android.os.Environment.DIRECTORY_PICTURES);
                pictures.mkdirs();
                File onPhone = new File(pictures, f.getName());
                try (InputStream in = new FileInputStream(f); OutputStream os = new FileOutputStream(onPhone)) {
                    copy(in, os);
                }
                f = onPhone;
            }
            // a gallery app shares its MediaStore items (the app reads their _data and _id columns)
            images.add(f);
            uris.add(serve(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, images.size()), f));
        }
        Intent i;
        if (uris.size() == 1) {
            i = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            i = new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        i.setType("image/*").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return device.start(i, null, -1) ? null : "no app takes the share";
    }

    /** The system and the other apps: camera, delete request, folder picker. */
    boolean answer(Device.Task caller, Intent intent, int requestCode) throws Exception {
        if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) return true;
        if (DELETE_REQUEST.equals(intent.getAction())) return true; // answered as the app's intent sender request
        if (caller == null) return false;
        Activity a = caller.activity();
        ShadowActivity sa = shadowOf(a);
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction())) {
            Uri out = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            File pic = device.phone.cameraPicture;
            if (pic == null || out == null) {
                sa.receiveResult(intent, Activity.RESULT_CANCELED, null);
                return true;
            }
            try (InputStream in = new FileInputStream(pic); OutputStream os = a.getContentResolver().openOutputStream(out)) {
                copy(in, os);
            }
            sa.receiveResult(intent, Activity.RESULT_OK, new Intent().setData(out));
            return true;
        }
        if (Intent.ACTION_OPEN_DOCUMENT_TREE.equals(intent.getAction())) {
            File dir = device.phone.pickedFolder;
            if (dir == null) {
                sa.receiveResult(intent, Activity.RESULT_CANCELED, null);
                return true;
            }
            Uri tree = Folders.treeUri(dir);
            device.app.grantUriPermission(device.app.getPackageName(), tree,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            sa.receiveResult(intent, Activity.RESULT_OK, new Intent().setData(tree)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
            return true;
        }
        return false;
    }

    /** Answers a delete request (MediaStore.createDeleteRequest) sent with startIntentSenderForResult. */
    boolean answerIntentSender(Device.Task caller) throws Exception {
        if (caller == null) return false;
        ShadowActivity sa = shadowOf(caller.activity());
        ShadowActivity.IntentSenderRequest isr = sa.getLastIntentSenderRequest();
        if (isr == null || !pending.add(isr)) return false;
        for (Uri u : lastDeleteRequest) device.app.getContentResolver().delete(u, null, null);
        sa.callOnActivityResult(isr.requestCode, Activity.RESULT_OK, null);
        return true;
    }

    final java.util.Set<ShadowActivity.IntentSenderRequest> pending = new java.util.HashSet<>();
    static ArrayList<Uri> lastDeleteRequest = new ArrayList<>();

    /** Streams of a MediaStore item straight from its file: closing a ParcelFileDescriptor stream fails on JDK 17
     *  without --add-opens java.base/java.io (Robolectric's FileDescriptor interceptor). */
    static Uri serve(Uri uri, File f) {
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(f);
            } catch (FileNotFoundException e) {
                return null;
            }
        });
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver()).registerOutputStreamSupplier(uri, () -> {
            try {
                return new FileOutputStream(f);
            } catch (FileNotFoundException e) {
                return null;
            }
        });
        return uri;
    }

    static void copy(InputStream in, OutputStream os) throws java.io.IOException {
        byte[] b = new byte[8192];
        int n;
        while ((n = in.read(b)) > 0) os.write(b, 0, n);
    }

    /** MediaStore stand-in: rows are the gallery's images; inserts create files in the gallery folder. */
    public static class Gallery extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        static long bucketId(File f) {
            return f.getParentFile().getAbsolutePath().toLowerCase(Locale.ROOT).hashCode();
        }

        /**
         * Only a bucket_id selection is applied, matched against its first argument, and the sort
         * order is ignored. MediaStore runs both as SQL, but here rows always come in gallery
         * order.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            List<File> rows = new ArrayList<>();
            long only = uri.getPathSegments().size() > 3 ? ContentUris.parseId(uri) : -1;
            for (int i = 0; i < images.size(); i++) {
                File f = images.get(i);
                if (f == null || !f.exists()) continue;
                if (only >= 0 && only != i + 1) continue;
                if (selection != null && selection.contains("bucket_id") && args != null && args.length > 0
                        && !String.valueOf(bucketId(f)).equals(args[0])) continue;
                rows.add(f);
            }
            if (projection == null) {
                projection = new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME,
                        MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE};
            }
            String[] cols = new String[projection.length];
            for (int i = 0; i < cols.length; i++) cols[i] = projection[i].replace("DISTINCT ", "").trim();
            MatrixCursor c = new MatrixCursor(cols);
            // Only a projection of exactly count(*) gives an aggregate, and DISTINCT works on the
            // first column alone. Any other SQL expression in the projection comes back as a null
            // column, where MediaStore would evaluate it.
            if (cols.length == 1 && cols[0].equalsIgnoreCase("count(*)")) {
                c.addRow(new Object[]{rows.size()});
                return c;
            }
            java.util.Set<Object> distinct = new java.util.HashSet<>();
            for (File f : rows) {
                Object[] row = new Object[cols.length];
                for (int i = 0; i < cols.length; i++) row[i] = value(cols[i], f);
                if (projection[0].startsWith("DISTINCT ") && !distinct.add(row[0])) continue;
                c.addRow(row);
            }
            return c;
        }

        static Object value(String col, File f) {
            switch (col) {
                case MediaStore.MediaColumns._ID:
                    return images.indexOf(f) + 1;
                case MediaStore.MediaColumns.TITLE:
                case MediaStore.MediaColumns.DISPLAY_NAME:
                    return f.getName();
                case MediaStore.MediaColumns.MIME_TYPE:
                    return f.getName().toLowerCase(Locale.ROOT).endsWith(".png") ? "image/png" : "image/jpeg";
                case MediaStore.MediaColumns.DATA:
                    return f.getAbsolutePath();
                case MediaStore.MediaColumns.SIZE:
                    return f.length();
                case MediaStore.MediaColumns.DATE_ADDED:
                case MediaStore.MediaColumns.DATE_MODIFIED:
                    return f.lastModified() / 1000;
                case MediaStore.MediaColumns.DATE_TAKEN:
                    return f.lastModified();
                case MediaStore.MediaColumns.BUCKET_ID:
                    return bucketId(f);
                case MediaStore.MediaColumns.BUCKET_DISPLAY_NAME:
                    return f.getParentFile().getName();
                case MediaStore.Files.FileColumns.MEDIA_TYPE:
                    return MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
                case MediaStore.MediaColumns.RELATIVE_PATH:
                    return "Pictures/" + f.getParentFile().getName() + "/";
                default:
                    return null;
            }
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            String name = values != null && values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME) != null
                    ? values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME) : "IMG_" + System.nanoTime() + ".jpg";
            if (!name.contains(".")) name += ".jpg";
            if (galleryDir == null) galleryDir = new File(getContext().getCacheDir(), "DCIM");
            galleryDir.mkdirs();
            String rel = values != null ? values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH) : null;
            File dir = rel != null ? new File(android.os.Environment.getExternalStorageDirectory(), rel) : galleryDir;
            dir.mkdirs();
            File f = new File(dir, name);
            images.add(f);
            return serve(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, images.size()), f);
        }

        File file(Uri uri) {
            int i = (int) ContentUris.parseId(uri) - 1;
            return i >= 0 && i < images.size() ? images.get(i) : null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // by id in the uri, or by "_id = ?" on the collection
            File f = uri.getPathSegments().size() > 3 ? file(uri) : selection != null && selection.startsWith("_id")
                    && args != null && args.length == 1 ? file(ContentUris.withAppendedId(uri, Long.parseLong(args[0]))) : null;
            if (f == null || !f.exists()) return 0;
            return f.delete() ? 1 : 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // The values are ignored: update only reports 1 for an id in the list, where
            // MediaStore would store them.
            return file(uri) != null ? 1 : 0;
        }

        @Override
        public String getType(Uri uri) {
            // Every uri reports image/jpeg, even a .png item whose MIME_TYPE column says
            // image/png, whereas MediaStore gives each item its own type.
            return "image/jpeg";
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            File f = file(uri);
            if (f == null) throw new FileNotFoundException(uri.toString());
            return ParcelFileDescriptor.open(f, ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // MediaStore.createDeleteRequest: the system's confirmation, answered later by the device
            if (extras != null && extras.containsKey("uris")) {
                lastDeleteRequest = extras.getParcelableArrayList("uris");
            } else if (extras != null) {
                for (String k : extras.keySet()) {
                    if (extras.get(k) instanceof ArrayList) lastDeleteRequest = extras.getParcelableArrayList(k);
                }
            }
            Bundle b = new Bundle();
            b.putParcelable(MediaStore.EXTRA_RESULT, PendingIntent.getActivity(getContext(), 0,
                    new Intent(DELETE_REQUEST), PendingIntent.FLAG_IMMUTABLE));
            return b;
        }
    }
}
