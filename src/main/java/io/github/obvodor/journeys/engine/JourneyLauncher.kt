/*
 * Runs the configured journeys through a JUnit Platform launcher whose only engine is
 * JourneyTestEngine, since engine auto-registration is turned off. Stale XML reports are cleared
 * first, then each run writes legacy XML reports and a text summary. The returned total failure
 * count lets callers treat zero as success.
 */
package io.github.obvodor.journeys.engine

import java.io.PrintWriter
import org.junit.platform.engine.UniqueId
import org.junit.platform.engine.discovery.DiscoverySelectors
import org.junit.platform.launcher.core.LauncherConfig
import org.junit.platform.launcher.core.LauncherDiscoveryRequestBuilder
import org.junit.platform.launcher.core.LauncherFactory
import org.junit.platform.launcher.listeners.SummaryGeneratingListener
import org.junit.platform.reporting.legacy.xml.LegacyXmlReportGeneratingListener

/** Runs the configured journeys through the JUnit Platform launcher. */
object JourneyLauncher {
    fun run(
        config: JourneyConfig,
        journeyFilter: String? = null,
    ): Long {
        val out = PrintWriter(System.out)
        val summaryListener = SummaryGeneratingListener()
        val launcher =
            LauncherFactory.create(
                LauncherConfig.builder()
                    .enableTestEngineAutoRegistration(false)
                    .addTestEngines(JourneyTestEngine())
                    .build(),
            )

        // listFiles returns null when the directory is missing, so cleanup is skipped and mkdirs
        // then creates it; only top-level .xml files are deleted.
        config.reportsDir.listFiles()?.forEach { file ->
            if (file.name.endsWith(".xml")) file.delete()
        }
        config.reportsDir.mkdirs()

        launcher.registerTestExecutionListeners(
            LegacyXmlReportGeneratingListener(config.reportsDir.toPath(), out),
            summaryListener,
        )

        val requestBuilder =
            LauncherDiscoveryRequestBuilder.request()
                .configurationParameters(config.toParameters())

        // The filter becomes the journey segment of a unique id, so "login" selects
        // [engine:journeys-test]/[journey:login].
        journeyFilter?.let {
            requestBuilder.selectors(
                DiscoverySelectors.selectUniqueId(
                    UniqueId.forEngine("journeys-test").append("journey", it),
                ),
            )
        }

        launcher.execute(requestBuilder.build())

        val summary = summaryListener.summary
        summary.printTo(out)
        summary.printFailuresTo(out)

        // An empty run is only reported on stderr; it still returns zero failures.
        if (summary.testsFoundCount == 0L) {
            System.err.println("No journeys found in ${config.journeysDir}")
        }

        return summary.totalFailureCount
    }
}
