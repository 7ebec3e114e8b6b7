/*
 * Copies an input stream into a file at the given path in 1 KB chunks. It returns true on success
 * and false after printing any exception.
 */
package com.caldezo.onlinemedicine.utils

import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

object FileUtil {
    fun saveFile(input: InputStream, path: String):Boolean{
        val file = File(path)
        var out: FileOutputStream? = null
        var bytes = ByteArray(1024)
        return try {
            out = FileOutputStream(file)
            var c = input.read(bytes)
            while (c > -1) {
                out.write(bytes, 0, c)
                c = input.read(bytes)
            }
            true
        }catch (e: Exception){
            e.printStackTrace()
            false
        }finally {
            out?.close()
            // Both streams are closed here, so the caller's input is used up and closed whatever
            // the outcome.
            input.close()
        }
    }
}
