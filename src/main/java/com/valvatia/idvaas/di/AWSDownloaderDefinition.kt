/*
 * Builds a fresh AWSDownloaderImplementation each time Koin runs this definition, with no injected
 * dependencies.
 */
package com.valvatia.idvaas.di

import com.valvatia.aws.AWSDownloader
import com.valvatia.aws.AWSDownloaderImplementation
import org.koin.core.definition.Definition

internal val AWSDownloaderDefinition: Definition<AWSDownloader> = {
    AWSDownloaderImplementation()
}
