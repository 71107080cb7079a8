package com.valvatia.idvaas.shared

import java.io.BufferedReader
import java.io.InputStream

object FileReader {

    /**
     * Reads the content of a file from the resources folder and returns it as a string with new line characters.
     *
     * @param fileName The name of the file located in the resources folder.
     * @return A string containing the content of the file with new line characters.
     */
    fun readFileWithNewLineFromResources(fileName: String): String {
        // A missing resource gives an empty string rather than an exception.
        val inputStream = getInputStreamFromResource(fileName)
        // use closes the reader even if readText throws.
        return inputStream
            ?.bufferedReader()
            ?.use(BufferedReader::readText)
            .orEmpty()
    }

    /**
     * Retrieves the input stream of a file from the resources folder.
     *
     * @param fileName The name of the file located in the resources folder.
     * @return An input stream of the file or null if the file is not found.
     */
    private fun getInputStreamFromResource(fileName: String): InputStream? {
        // classLoader can be null, which is treated the same as resource not found.
        return javaClass.classLoader?.getResourceAsStream(fileName)
    }
}
