/*
 * Runs each `*.journey` file as one JUnit Platform test by starting an agent process on it.
 * discover builds a TEST descriptor per file under the engine root, and execute walks those
 * children in order. Both methods read their inputs only from the configuration parameters
 * journeys.dir and journeys.agent. A journey passes only when the agent exits with 0.
 */
package io.github.obvodor.journeys.engine

import java.io.File
import java.io.IOException
import org.junit.platform.engine.EngineDiscoveryRequest
import org.junit.platform.engine.ExecutionRequest
import org.junit.platform.engine.TestDescriptor
import org.junit.platform.engine.TestEngine
import org.junit.platform.engine.TestExecutionResult.failed
import org.junit.platform.engine.TestExecutionResult.successful
import org.junit.platform.engine.UniqueId
import org.junit.platform.engine.discovery.UniqueIdSelector
import org.junit.platform.engine.support.descriptor.AbstractTestDescriptor
import org.junit.platform.engine.support.descriptor.EngineDescriptor
import org.junit.platform.engine.support.descriptor.FileSource

/** Has the agent walk each `*.journey` file of the journeys directory. */
class JourneyTestEngine : TestEngine {
    override fun getId() = "journeys-test"

    override fun discover(
        request: EngineDiscoveryRequest,
        uniqueId: UniqueId,
    ): TestDescriptor {
        val root = EngineDescriptor(uniqueId, "Journeys")
        // run(config, name) selects one journey by its unique id.
        val selected = request.getSelectorsByType(UniqueIdSelector::class.java).map { it.uniqueId }
        // Optional.get throws NoSuchElementException when journeys.dir is unset; listFiles returns
        // null for a missing directory, and the ?. then leaves the root with no children.
        val dir = File(request.configurationParameters.get("journeys.dir").get())
        dir.listFiles { file -> file.name.endsWith(".journey") }?.forEach { file ->
            val name = file.name.removeSuffix(".journey")
            // For example, passes.journey gets the segment journey:passes appended to the engine
            // id, and a UniqueIdSelector must match that whole id.
            val id = uniqueId.append("journey", name)
            val journey = object : AbstractTestDescriptor(id, name, FileSource.from(file)) {
                override fun getType() = TestDescriptor.Type.TEST
            }
            if (selected.isEmpty() || id in selected) root.addChild(journey)
        }
        return root
    }

    override fun execute(request: ExecutionRequest) {
        val root = request.rootTestDescriptor
        val listener = request.engineExecutionListener
        val agent = request.configurationParameters.get("journeys.agent").get()
        listener.executionStarted(root)
        for (journey in root.children) {
            listener.executionStarted(journey)
            // The cast holds because discover gives every journey a FileSource.
            val file = (journey.source.get() as FileSource).file
            val result =
                try {
                    // The journey's path is the agent's only argument, and stderr is merged into
                    // stdout so the failure message carries both streams.
                    val process = ProcessBuilder(agent, file.path).redirectErrorStream(true).start()
                    // Read first: an agent that fills the pipe would never end.
                    val output = process.inputReader().readText()
                    // A nonzero exit fails the journey with the agent's whole output as the
                    // message.
                    if (process.waitFor() == 0) successful() else failed(AssertionError(output))
                } catch (e: IOException) {
                    // An agent that can't start fails only this journey.
                    failed(e)
                }
            listener.executionFinished(journey, result)
        }
        // The root always reports success, so failures show only on the journeys.
        listener.executionFinished(root, successful())
    }
}
