package io.github.obvodor.journeys.engine

import java.io.File

/** Where the journeys and reports live, and the agent command that walks each journey. */
data class JourneyConfig(
    val journeysDir: File,
    val reportsDir: File,
    val agent: String,
) {
    // The engine reads these keys back: the launcher hands it nothing else.
    fun toParameters() = mapOf("journeys.dir" to journeysDir.path, "journeys.agent" to agent)
}
