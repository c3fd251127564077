/*
 * Opens the system picker for any file type through the uni activity and waits for the result with
 * an activity-result listener that handles one result. It resolves the returned URI to a file path
 * and reports success, fail and complete callbacks. Resolution branches on the Android version and
 * the document provider. On Android 10 and above every branch copies the content into a
 * timestamped folder under the external cache directory through saveFileFromUri. Below that it
 * reads the MediaStore _data column or builds the path from the document id. Helpers return an
 * empty string when they cannot resolve a path, which ends in fail because the file check finds
 * nothing.
 */
package uts.sdk.modules.lemonFilePicker

import android.app.Activity
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.FileUtils
import android.provider.DocumentsContract
import android.provider.MediaStore
import io.dcloud.uts.split
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.console
import java.io.File
import java.io.FileOutputStream

/**
 * 文件选择器
 */
fun fileSlect(options:InfoOptions) {
    val context = UTSAndroid.getAppContext()
    // Without an app context it returns before registering anything, so no callback ever fires.
    if (context == null) return
    // 指定要选择的文件类型
    val fileType = "*/*"
    // 创建一个意图
    val intent = Intent(Intent.ACTION_GET_CONTENT)
    // 设置要选择的文件类型为所有文件类型
    intent.type = fileType
    // 设置返回结果为可选择的文件
    intent.addCategory(Intent.CATEGORY_OPENABLE)

    // The listener below is registered whether or not the picker was started here.
    if(UTSAndroid.getUniActivity() != null) {
        // 启动默认的文件选择器
        UTSAndroid.getUniActivity()!!.startActivityForResult(intent, 110)
    }
    // 使用通用方法获取用户选择结果
    UTSAndroid.onAppActivityResult(fun(requestCode, resultCode, data){
        // 处理返回结果
        UTSAndroid.offAppActivityResult()
        // A cancel or an unresolved file invokes fail and complete; another request code invokes
        // nothing.
        if (requestCode == 110 && resultCode == Activity.RESULT_OK) {
            // A result with no data or no URI skips success and falls through to fail with
            // "fileselect:fail".
            if (data != null && data.getData() != null) {
                val uri = data.getData()
                console.log("文件选择器：【文件相对路径】",uri?.getPath(),)
                // 得到的路径可能并不是相对路径，需要进行相对路径转换
                val pathStr: String = getRealPathFromURI(context,uri!!)
                // The path is either the file's real location or a copy in the cache directory,
                // depending on which branch of getRealPathFromURI handled the URI.
                val file = File(pathStr);
                // success fires only when the resolved path names an existing file.
                if (file.exists()) {
                    // 返回文件路径和返回文件名
                    val filePath = file.toString()
                    val fileName = file.getName()
                    // The anonymous UTSJSONObject carries filePath, fileName and errMsg as the
                    // payload given to both success and complete.
                    val result:UTSJSONObject = object: UTSJSONObject() {
                        var filePath: String = filePath
                        var fileName: String? = fileName
                        var errMsg: String = "fileselect:ok"
                    }
                    console.log(filePath,fileName,)
                    options.success?.invoke(result)
                    options.complete?.invoke(result)
                    // The return keeps a successful pick from also reaching the fail block below.
                    return
                } 
            } 
        }
        // This block is reached after a cancel, missing data or a path that does not exist.
        // RESULT_OK with no usable file gives "fileselect:fail", and any other result code is
        // reported as a cancel.
        if (requestCode == 110) {
            val resFail:UTSJSONObject = object: UTSJSONObject() {
                var errMsg: String = if (resultCode == Activity.RESULT_OK) "fileselect:fail" else "fileselect:fail cancel"
            }
            options.fail?.invoke(resFail)
            options.complete?.invoke(resFail)
        }
    }
    )
    
}

/**
 * Returns an absolute path or an empty string. Document URIs are dispatched by authority, other
 * URIs by scheme, and every case that matches nothing ends at the final empty return.
 */
fun getRealPathFromURI(context: Context, uri: Uri): String {
    val isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
    console.log("文件类型：",uri.getScheme(),)
    if (isKitKat) {
        if (DocumentsContract.isDocumentUri(context, uri)) { // DocumentsProvider
            if (isExternalStorageDocument(uri)) { // ExternalStorageProvider
                console.log("文件选择器：【外部存储目录】ExternalStorageProvider",)
                val docId = DocumentsContract.getDocumentId(uri)
                // For example, docId "primary:Download/a.txt" splits into type "primary" and the
                // relative part "Download/a.txt".
                val split = docId.split(":")
                val type = split[0]
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { //android 10及其以上版本
                    // 将uri转路径
                    return saveFileFromUri(context,uri)
                } else { //android 10以下
                    if ("primary" == type) {
                        // Continuing the example, the result is the external storage directory
                        // followed by "/Download/a.txt". Volumes other than "primary" fall through
                        // to the empty return.
                        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + split[1]
                    }
                }
            } else if (isDownloadsDocument(uri)) { // DownloadsProvider
                console.log("文件选择器：【下载目录】DownloadsProvider",)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { //android 10及其以上版本
                    return saveFileFromUri(context, uri)
                } else {
                    try {
                        val id = DocumentsContract.getDocumentId(uri)
                        // For example, "raw:/storage/emulated/0/Download/a.pdf" already holds the
                        // path and becomes "/storage/emulated/0/Download/a.pdf".
                        if (id.startsWith("raw:")) {
                            return id.replaceFirst("raw:", "")
                        }
                        val contentUri: Uri
                        // Long.valueOf throws on a non-numeric id, and the catch below turns that
                        // into an empty path.
                        contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), java.lang.Long.valueOf(id)
                        )
                        return getDataColumn(context, contentUri, null, null)
                    } catch (e: Throwable) {
                        console.log(e,)
                        return ""
                    }
                }

            } else if (isMediaDocument(uri)) { // MediaProvider
                val docId = DocumentsContract.getDocumentId(uri)
                val split = docId.split(":")
                // For example, "image:42" gives type "image" and row id "42", which is bound to
                // the _id selection below.
                val type = split[0]
                console.log(Build.VERSION.SDK_INT,Build.VERSION_CODES.Q,)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { //android 10及其以上版本
                    return saveFileFromUri(context,uri)
                }
                var contentUri: Uri? = null
                if ("image" == type) {
                    console.log("文件选择器：【媒体-图片目录】image",)
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                } else if ("video" == type) {
                    console.log("文件选择器：【媒体-视频目录】video",)
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                } else if ("audio" == type) {
                    console.log("文件选择器：【媒体-音频目录】audio",)
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                } else if ("document" == type) {
                    // Types not listed here leave contentUri null and reach the final empty
                    // return.
                    console.log("文件选择器：【媒体-文档目录】暂未支持",)
                    // 文档类型暂时无法获取
                    return ""
                }
                val selection = "_id=?"
                // split[1] requires the document id to contain a colon.
                val selectionArgs = mutableListOf(
                    split[1]
                )
                if(contentUri != null) {
                    return getDataColumn(context, contentUri, selection, selectionArgs)
                }
            }
        } else if ("content" == uri.getScheme()) { // MediaStore (and general)
            console.log("第三方应用：content",)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { //android 10及其以上版本
                return saveFileFromUri(context,uri)
            }
            return getDataColumn(context, uri, null, null)
        } else if ("file" == uri.getScheme()) { // File
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { //android 10及其以上版本
                return saveFileFromUri(context,uri)
            }
            console.log("第三方应用：file",)
            return uri.getPath() ?: ""
        }
    }
    return ""
}

/**
 * 是否为外部存储
 */
fun isExternalStorageDocument(uri: Uri): Boolean {
    return "com.android.externalstorage.documents" == uri.getAuthority()
}

/**
 * 是否为下载目录
 */
fun isDownloadsDocument(uri: Uri): Boolean {
    return "com.android.providers.downloads.documents" == uri.getAuthority()
}

/**
 * 是否为媒体文件
 */
fun isMediaDocument(uri: Uri): Boolean {
    return "com.android.providers.media.documents" == uri.getAuthority()
}


/**
 * 获取文件路径
 */
fun getDataColumn(context: Context, uri: Uri, selection: String?, selectionArgs: List<String>?): String {
    // Only the first row is read. Any exception, including a missing column from
    // getColumnIndexOrThrow, is logged, the method returns an empty string, and the finally block
    // closes the cursor on every path.
    val column = "_data"
    val projection = arrayOf(column)
    var cursor: Cursor? = null
    try {
        var args:Array<String>? = null
        if(selectionArgs != null) {
            args= selectionArgs.toTypedArray()
        } 
        cursor = context.getContentResolver()
            .query(uri, projection, selection, args, null)
        if (cursor != null && cursor.moveToFirst()) {
            val index = cursor.getColumnIndexOrThrow(column)
            return cursor.getString(index)
        }
    } catch (e: Throwable) {
        console.log(e,)
        //忽略
    } finally {
        cursor?.close()
    }
    return ""
}

/**
 * 获取文件名称
 */
fun getFileName(context: Context, uri: Uri): String {
    // Returns an empty string when there is no cursor or no row.
    var result = ""
    val projection = arrayOf(MediaStore.MediaColumns.DISPLAY_NAME)
    val cursor: Cursor? = context.getContentResolver().query(uri, projection, null, null, null)
    if (cursor != null) {
      try {
        if (cursor.moveToFirst()) {
          val column = projection[0]
          // If DISPLAY_NAME is absent, getColumnIndex gives -1. getString then throws, and the
          // catch leaves result empty.
          val columnIndex = cursor.getColumnIndex(column)
          result = cursor.getString(columnIndex)
        } 
      } catch (e: Throwable) {
        console.log(e,)
        //忽略
      } finally {
        cursor.close()
      }
    }
    return result
}


/**
 * android 10（Q） 版本处理方式1，将文件转为绝对路径
 */
fun saveFileFromUri(context: Context,uri: Uri):String {
    val contentResolver = context.getContentResolver()
    // This query only checks that the URI yields a row before any copying starts.
    val cursor = contentResolver.query(uri, null, null, null, null)
    val hasRow = cursor != null && cursor.moveToFirst()
    cursor?.close()
    if (hasRow) {
        // The millisecond timestamp becomes the folder name, so copies from separate picks land in
        // separate folders.
        val createTime = System.currentTimeMillis()
        //文件名

        val displayName = getFileName(context, uri)
        try {
            //复制文件到沙盒目录
            val inputStream = contentResolver.openInputStream(uri)
            if (inputStream != null) {
                val folder = File(context.getExternalCacheDir()?.getAbsolutePath() + "/" + createTime)
                if (!folder.exists()) {
                    // mkdir creates only this last folder level, under the cache directory.
                    folder.mkdir()
                }
                // 只取名称部分，防止名称中的路径跳出缓存目录
                val newFile = File(folder.getPath(), File(displayName).getName())
                // FileUtils.copy exists only from API 29, and every caller invokes this method
                // only when SDK_INT is at least Q. The nested use blocks close both streams even
                // when the copy throws.
                inputStream.use { FileOutputStream(newFile).use { fos -> FileUtils.copy(inputStream, fos) } }
                return newFile.getAbsolutePath()
            }
        } catch (e: Throwable) {
            console.log(e,)
        }
    } 
    // An empty result means there was no row, no input stream, or the copy failed.
    return ""
}

/**
 * 基础文件选择器
 */
fun fileSlectByJs(options:InfoOptionsJSONObject) {
    // Each lambda forwards its result unchanged to the matching UTSCallback, if one is set.
    val infoOptions:InfoOptions = InfoOptions(
        success = fun(res:Any){options.success?.invoke(res) },
        fail = fun(res:Any){options.fail?.invoke(res) },
        complete = fun(res:Any){options.complete?.invoke(res)}
    )
    fileSlect(infoOptions)
}
