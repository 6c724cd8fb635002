/*
 * Checks the launcher end to end in a temporary directory holding two journeys, whose contents sh
 * runs as scripts: passes exits 0 and fails exits 1. Each expected result equals the number of
 * journeys that should fail in that case.
 */
package io.github.obvodor.journeys.engine

import java.io.File
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

/** Runs the journeys `true` and `false` with `sh` as the agent. */
class JourneyLauncherTest {
    @TempDir
    lateinit var dir: File

    /**
     * Each test calls this, so every test starts from the same two journey files.
     */
    private fun config(agent: String = "sh"): JourneyConfig {
        File(dir, "journeys").mkdirs()
        File(dir, "journeys/passes.journey").writeText("true")
        File(dir, "journeys/fails.journey").writeText("false")
        return JourneyConfig(File(dir, "journeys"), File(dir, "reports"), agent)
    }

    @Test
    fun `runs every journey and replaces old reports`() {
        File(dir, "reports").mkdirs()
        // This stale report must be gone after the run, leaving only the one report file.
        File(dir, "reports/old.xml").writeText("")
        assertEquals(1L, JourneyLauncher.run(config()))
        assertEquals(listOf("TEST-journeys-test.xml"), File(dir, "reports").list()?.toList())
    }

    @Test
    fun `runs one journey by name`() {
        assertEquals(0L, JourneyLauncher.run(config(), "passes"))
    }

    @Test
    fun `fails each journey when the agent does not exist`() {
        // ProcessBuilder.start throws IOException for a missing command, so both journeys fail.
        assertEquals(2L, JourneyLauncher.run(config("no-such-agent")))
    }
}
