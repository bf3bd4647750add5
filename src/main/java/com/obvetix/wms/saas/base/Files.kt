/*
 * Resolves files under a single storage root and creates directories and files when they are
 * missing. rootPath is computed once, on first use. Every file and newFile overload routes to the
 * private file function, which joins the root, an optional subdirectory and the file name. newFile
 * deletes any existing file first, so its result starts out empty.
 */
package com.obvetix.wms.saas.base

import android.os.Build
import android.os.Environment
import com.obvetix.wms.base.App
import java.io.File

object Files {
    /**
     * From Android 10 on, the root is the app-specific external files directory, which may be
     * null. Below that, it is external storage when mounted, otherwise the cache directory, with a
     * "com.obvetix.wms.saas" folder appended.
     */
    private val rootPath by lazy {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            App.instance().getExternalFilesDir(null)?.path
        } else {
            if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                Environment.getExternalStorageDirectory().path
            } else {
                App.instance().cacheDir.path
            } + File.separator + "com.obvetix.wms.saas"
        }
    }

    fun file(fileName: String): File {
        return file("", fileName, false)
    }

    /**
     * An empty path returns the root itself without creating it. Any other path is created,
     * parents included.
     */
    fun path(path: String): File {
        if (path.isEmpty()) {
            return File(rootPath)
        } else {
            return File(rootPath + File.separator + path + File.separator).apply {
                mkdirs()
            }
        }
    }

    fun file(path: String, fileName: String): File {
        return file(path, fileName, false)
    }

    fun newFile(fileName: String): File {
        return file("", fileName, true)
    }

    fun newFile(path: String, fileName: String): File {
        return file(path, fileName, true)
    }

    private fun file(path: String?, fileName: String, newFile: Boolean = false): File {
        val root: File
        if (!path.isNullOrEmpty()) {
            root = File(
                if (path.startsWith(File.separator)) {
                    rootPath + path
                } else {
                    rootPath + File.separator + path
                }
            )
            if (!root.exists()) {
                root.mkdirs()
            }
        } else {
            root = File(rootPath)
            if (!root.exists()) {
                root.mkdirs()
            }
        }

        val file =
            File(root.absolutePath + File.separator + fileName)
        // When newFile is true, an existing file is deleted and recreated empty. When it is false,
        // existing content is kept and the file is created only if it is absent.
        if (newFile && file.exists()) {
            file.delete()
        }

        if (!file.exists()) {
            file.createNewFile()
        }

        return file
    }
}
