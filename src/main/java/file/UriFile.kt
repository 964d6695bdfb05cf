package file

import android.content.Context
import android.net.Uri
import java.io.File

/**
 * A [File] standing for the content [uri]: its path is [fileName] in the app's cache directory.
 */
class UriFile(context: Context, val uri: Uri, fileName: String) : File(context.cacheDir, fileName)
