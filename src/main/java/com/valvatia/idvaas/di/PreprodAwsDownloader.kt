/*
 * Koin definition that builds the Preprod AWSDownloader as a new AWSDownloaderImplementation
 * created without arguments, using neither scope nor parameters.
 */
package com.valvatia.idvaas.di

import com.valvatia.aws.AWSDownloader
import com.valvatia.aws.AWSDownloaderImplementation
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object PreprodAwsDownloader : (Scope, ParametersHolder) -> AWSDownloader {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): AWSDownloader =
            AWSDownloaderImplementation()
}
