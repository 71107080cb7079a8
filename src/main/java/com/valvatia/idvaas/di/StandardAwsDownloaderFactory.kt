/*
 * Koin definition that builds a new DemoAWSDownloader on every call; it uses neither the scope nor
 * the parameters.
 */
package com.valvatia.idvaas.di

import com.valvatia.aws.AWSDownloader
import com.valvatia.aws.DemoAWSDownloader
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object StandardAwsDownloaderFactory : (Scope, ParametersHolder) -> AWSDownloader {
    override fun invoke(scope: Scope, params: ParametersHolder): AWSDownloader {
        return DemoAWSDownloader()
    }
}
