/*
 * Read-only content provider that serves files from the app's assets. A URI path such as
 * /images/a.jpg maps to the asset images/a.jpg, with the leading slash removed. onCreate caches
 * the AssetManager that both open methods and query use, so those calls rely on onCreate having
 * run first. Every asset is reported as image/jpeg, query returns a one-row cursor describing the
 * asset, and write operations change nothing.
 */
package com.mivorio.dev623845.app701875;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {

    private AssetManager assetManager;

    /**
     * Builds the FileNotFoundException message from the application instance rather than the
     * provider's context, formatting the string resource with the URI.
     */
    private static String getOpenFailureMessage(Uri uri) {
        Context context = MivorioApplication.getInstance();
        return context.getString(R.string.unable_to_open_file, uri);
    }


    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        /**
         * All served assets are reported as JPEG images.
         */
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public boolean onCreate() {
        assetManager = getContext().getAssets();
        return true;
    }

    /**
     * No plain file descriptor is offered; readers get asset descriptors from openAssetFile or
     * openTypedAssetFile.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode)
    {
        return null;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode)
            throws FileNotFoundException {
        // openFd can only open assets stored uncompressed. Any IOException, including one for a
        // missing asset, is rethrown as FileNotFoundException carrying the URI.
        String path = uri.getPath()
                .substring(
                        1);
        AssetFileDescriptor filePointer = null;
        if (null != path) {
            try {
                filePointer = assetManager.openFd(path);
            } catch (IOException iOException) {
                throw new FileNotFoundException(getOpenFailureMessage(uri));
            }
        } else {
            throw new FileNotFoundException(getOpenFailureMessage(uri));
        }
        return filePointer;
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
        // The MIME filter and options are ignored, so every request gets the same descriptor that
        // openAssetFile would return.
        String path = uri.getPath().substring(1);
        if (path != null) {
            AssetFileDescriptor filePointer;
            try {
                filePointer = assetManager.openFd(path);
            } catch (IOException iOException) {
                throw new FileNotFoundException(getOpenFailureMessage(uri));
            }
            return filePointer;
        } else {
            throw new FileNotFoundException(getOpenFailureMessage(uri));
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String path = uri.getPath().substring(1);
        // A size of zero stands for both an unreadable asset and an empty one, and in either case
        // the _size column is left out.
        long assetSize = 0L;
        if (path != null) {
            try {
                AssetFileDescriptor filePointer = assetManager.openFd(path);
                if (filePointer != null) {
                    // The descriptor is opened only to read its length and is closed straight
                    // away.
                    assetSize = filePointer.getLength();
                    filePointer.close();
                }
            } catch (IOException iOException) {
                /**
                 * The size column is left out when the asset can't be opened
                 */
            }
        }
        // Projection, selection and sort order are ignored. For a 2048-byte asset at /img/cat.jpg
        // the row is cat.jpg, 2048, image/jpeg, cat.jpg; _data holds the last path segment, not a
        // filesystem path.
        String[] columnNames = assetSize == 0L ? new String[] {
                "_display_name", "mime_type",
                "_data" } : new String[] { "_display_name", "_size",
                "mime_type", "_data" };
        MatrixCursor matrixCursor = new MatrixCursor(columnNames);
        Object[] rowData = assetSize == 0L ? new Object[] {
                uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment() } : new Object[] {
                uri.getLastPathSegment(), assetSize, "image/jpeg", uri.getLastPathSegment() };
        matrixCursor.addRow(rowData);
        return matrixCursor;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        return 0;
    }
}
